/*
 * Finishes the ChatActivity passed to the constructor whenever its attached view is clicked,
 * closing the chat screen.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class ChatCloseListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        chatActivity.finish();
    }

    ChatCloseListener(ChatActivity chatactivity) {
        chatActivity = chatactivity;
    }

    private ChatActivity chatActivity;
}
