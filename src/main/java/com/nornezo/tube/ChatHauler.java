/*
 * Fetches one page of live-chat messages on a background thread, using the chat ID saved in
 * preferences and the owner's shared credential, transport and JSON factory. It replaces the
 * owner's message list with them and reports a status once to the owner's chat callback.
 */
package com.nornezo.tube;

import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;

import java.util.List;

final class ChatHauler extends Thread {
	private TubeApi owner;

	ChatHauler(TubeApi owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Without a callback there is nobody to report to, so no request is made.
		if (owner.chatCallback == null) return;
		try {
			Log.d("TubeApi", "work_1");
			owner.chatStatus = 0;
			try {
				String chatId = TubeApi.getChatId();
				Log.d("TubeApi", "Requesting comments for: " + chatId);
				YouTube YouTubeService = new YouTube.Builder(owner.transport, owner.jsonFactory, owner.credential)
						.setApplicationName("LiViStCh").build();

				YouTube.LiveChatMessages.List request = YouTubeService.liveChatMessages().list(chatId, "id,snippet,authorDetails");

				LiveChatMessageListResponse response = request.execute();
				List<LiveChatMessage> msgs = response.getItems();
				// Cleared before filling, so the list holds only this fetch's messages;
				// getMessages() hands out this same list while this thread writes it.
				owner.messages.clear();
				if (msgs.isEmpty()) {
					Log.d("TubeApi", "No comments yet");
				} else {
					for (LiveChatMessage m : msgs) {
						Log.d("TubeApi", "msg: " + m.getId());
						ChatMessage cm = new ChatMessage();
						cm.author = m.getAuthorDetails().getDisplayName();
						cm.text = m.getSnippet().getDisplayMessage();
						cm.publishedAt = m.getSnippet().getPublishedAt();
						owner.messages.add(cm);

					}
				}
			} catch (Exception e) {
				// Any failure maps to status 2; otherwise the 0 set above is reported.
				owner.chatStatus = 2;
				Log.d("TubeApi", " ***_ex ChatHauler: " + e.getMessage());
			}

			if (owner.chatCallback != null) {
				owner.chatCallback.onCommentsFetched(owner.chatStatus);
				// Cleared after reporting, so each requestChatComments call gets a single
				// callback.
				owner.chatCallback = null;
			}
			Log.d("TubeApi", "work_9");
		} catch (Exception ex) {
			Log.d("TubeApi", " ***_ex CommentsHauler: " + ex.getMessage());
		}
	}
}
