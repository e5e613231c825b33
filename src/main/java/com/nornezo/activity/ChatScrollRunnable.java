/*
 * Moves the chat list to its last row by selecting index adapter count minus one.
 */
package com.nornezo.activity;

/*package*/ final class ChatScrollRunnable implements Runnable {

	@Override
	public final void run() {
		chatActivity.commentList.setSelection(chatActivity.adapter.getCount() - 1);
	}

	ChatScrollRunnable(ChatActivity chatactivity) {
		chatActivity = chatactivity;
	}

	private ChatActivity chatActivity;
}
