/*
 * Opens the chat screen from the recording screen on each click by starting ChatActivity with an
 * explicit intent, using the recording activity as context.
 */
package com.nornezo.activity;

import android.content.Intent;
import android.view.View;

/*package*/ final class RecordChatClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(recordActivity, ChatActivity.class);
        recordActivity.startActivity(intent);
    }

    RecordChatClickListener(RecordActivity recordactivity) {
        recordActivity = recordactivity;
    }

    private RecordActivity recordActivity;
}
