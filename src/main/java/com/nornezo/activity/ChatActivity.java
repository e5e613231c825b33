/*
 * Shows chat rows built on the message list from TubeApi, shows a loading message, then asks
 * TubeApi for the comments with a callback that holds this activity; scrollToBottom redraws the
 * rows and moves to the newest one.
 */
package com.nornezo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.shared.app.core.util.FileUtils;
import com.nornezo.tube.TubeApi;

import nornezo.live.dashcam.youtube.R;

/**
 * The live chat of the current broadcast, loaded once as the screen opens.
 */
public final class ChatActivity extends Activity {

    ListView commentList;
    ChatAdapter adapter;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        commentList = findViewById(R.id.chat_list);
        emptyView = findViewById(R.id.chat_empty);
        findViewById(R.id.chat_close).setOnClickListener(new ChatCloseListener(this));
        // The adapter is built on the list TubeApi returns, and the rows only redraw after
        // notifyDataSetChanged.
        adapter = new ChatAdapter(this, this, R.layout.chat_row, TubeApi.getInstance().getMessages());
        commentList.setAdapter(adapter);
        FileUtils.showMessage(this, "Loading the comments...");
        TubeApi.getInstance().requestChatComments(new ChatCommentCallback(this));
    }

    /**
     * The list is refilled by the fetch, so the adapter is told before the newest row is selected.
     */
    void scrollToBottom() {
        adapter.notifyDataSetChanged();
        // Posting the selection defers it until the list view has taken in the data change.
        commentList.post(new ChatScrollRunnable(this));
    }
}
