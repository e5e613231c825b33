/*
 * Receives the comment-fetch status and hands it to the chat activity's UI thread through a
 * ChatUpdateRunnable, which updates the views.
 */
package com.nornezo.activity;

import com.nornezo.tube.ChatCallback;

/*package*/ final class ChatCommentCallback implements ChatCallback {
    @Override
    public final void onCommentsFetched(int status) {
        chatActivity.runOnUiThread(new ChatUpdateRunnable(this, status));
    }

    ChatCommentCallback(ChatActivity activity) {
        chatActivity = activity;
    }

    /**
     * Package-visible so ChatUpdateRunnable can reach the activity through this callback.
     */
    final ChatActivity chatActivity;
}
