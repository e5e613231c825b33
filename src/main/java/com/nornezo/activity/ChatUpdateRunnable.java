/*
 * Updates the chat screen on the UI thread after a fetch. Status 2 shows an error alert. Any other
 * status shows the list or the empty view, depending on whether TubeApi holds any messages.
 */
package com.nornezo.activity;

import android.view.View;

import com.shared.app.core.util.FileUtils;
import com.nornezo.application.AppUtils;
import com.nornezo.tube.TubeApi;

/*package*/ final class ChatUpdateRunnable implements Runnable {
    @Override
    public final void run() {
        // Hides the progress message in every case before the result is shown.
        FileUtils.hideMessage();
        if (status == 2)
            AppUtils.showAlert(owner.chatActivity,
                    "Error", "Cannot fetch the comments.");
        else if (TubeApi.getInstance().getMessages().size() == 0) {
            owner.chatActivity.commentList.setVisibility(View.GONE);
            owner.chatActivity.emptyView.setVisibility(View.VISIBLE);
        } else {
            owner.chatActivity.commentList.setVisibility(View.VISIBLE);
            owner.chatActivity.emptyView.setVisibility(View.GONE);
            // Only the non-empty case scrolls, so the newest message is visible.
            owner.chatActivity.scrollToBottom();
        }
    }

    ChatUpdateRunnable(ChatCommentCallback chatcommentcallback, int status) {
        owner = chatcommentcallback;
        this.status = status;
    }

    private ChatCommentCallback owner;
    private int status;
}
