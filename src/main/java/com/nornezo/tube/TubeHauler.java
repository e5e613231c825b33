/*
 * Looks up the signed-in user's persistent live broadcast on a background thread and saves its
 * chat ID and watch URL. It then fetches the ingestion info of the stream bound to that broadcast
 * and saves the combined RTMP publish link. The outcome becomes a status on the shared TubeApi,
 * reported once through its result callback. When authorization needs user action, the recovery
 * intent is passed along.
 */
package com.nornezo.tube;

import android.content.Intent;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.nornezo.application.AppUtils;

import java.io.IOException;
import java.util.List;

final class TubeHauler extends Thread {
	private Intent intent = null;
	private TubeApi owner;

	TubeHauler(TubeApi owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		// Set before the callback check, so a request without a listener leaves status -1.
		owner.tubeStatus = -1;
		if (owner.tubeCallback == null) return;

		try {
			Log.d("TubeApi", "work_1");
			owner.tubeStatus = 0;
			try {
				fetchLiveStream();
			} catch (UserRecoverableAuthIOException r) {
				owner.tubeStatus = 1;
				// This intent lets the caller show the consent screen; it stays null for every
				// other outcome.
				intent = r.getIntent();
			} catch (GoogleJsonResponseException r) {
				// Error responses from the API become status 2. Any other exception keeps status 0
				// and is only logged.
				owner.tubeStatus = 2;
			} catch (Exception e) {
				Log.d("TubeApi", " ***_ex TubeHauler: " + e.getMessage());
			}


			if (owner.tubeCallback != null) {
				owner.tubeCallback.onAuthResult(owner.tubeStatus, intent);
				// One-shot: cleared so a later requestLiveStream must supply a fresh listener.
				owner.tubeCallback = null;
			}
			Log.d("TubeApi", "work_9");
		} catch (Exception ex) {
			Log.d("TubeApi", " ***_ex TubeHauler: " + ex.getMessage());
		}
	}

	private void fetchLiveStream() throws IOException {

		Log.d("TubeApi", "Requesting live events.");
		try {

			YouTube YouTubeService = new YouTube.Builder(owner.transport, owner.jsonFactory, owner.credential)
					.setApplicationName("LiViStYu").build();

			YouTube.LiveBroadcasts.List broadcastRequest = YouTubeService.liveBroadcasts()
					.list("id,status,snippet,contentDetails");

			// Requests only persistent broadcasts owned by the signed-in user; below, only the
			// first returned item is used.
			broadcastRequest.setBroadcastType("persistent");
			broadcastRequest.setMine(true);
			LiveBroadcastListResponse titledResponse = broadcastRequest.execute();
			List<LiveBroadcast> broadcasts = titledResponse.getItems();
			if (!broadcasts.isEmpty()) {
				LiveBroadcast broadcast = broadcasts.get(0);

				LiveBroadcastContentDetails details = broadcast.getContentDetails();
				String streamID = details.getBoundStreamId();
				// If no stream is bound, nothing is saved, so the preferences cleared by
				// requestLiveStream stay empty.
				if (streamID != null) {

					String chatId = broadcast.getSnippet().getLiveChatId();
					AppUtils.putStringPref("prefs_chat_id", chatId);
					String chan = broadcast.getSnippet().getChannelId();
					String pStatus = broadcast.getStatus().getPrivacyStatus();
					String watch = "https://www.youtube.com/watch?v=" + broadcast.getId();
					AppUtils.putStringPref("prefs_watch_url", watch);

					// Only the cdn part is requested, looked up by the bound stream's ID.
					final YouTube.LiveStreams.List livestream = YouTubeService.liveStreams().list("cdn");
					livestream.setId(streamID);
					LiveStreamListResponse streamList = livestream.execute();
					List<LiveStream> streams = streamList.getItems();
					if (!streams.isEmpty()) {
						LiveStream st = streams.get(0);
						IngestionInfo iInfo = st.getCdn().getIngestionInfo();

						String rtmpAddr = iInfo.getIngestionAddress();
						String streamName = iInfo.getStreamName();
						if (rtmpAddr == null) rtmpAddr = "";
						if (streamName == null) streamName = "";
						if (!rtmpAddr.isEmpty() && !streamName.isEmpty()) {
							if (!rtmpAddr.endsWith("/")) rtmpAddr += '/';
							rtmpAddr += streamName;
							if (rtmpAddr.indexOf("rtmp://") != 0) rtmpAddr = "rtmp://" + rtmpAddr;
							AppUtils.putStringPref("prefs_tube_link", rtmpAddr);
						}
					}
				}
			}
		} catch (UserRecoverableAuthIOException | GoogleJsonResponseException e) {
			// handled by run(), which reports them to the listener
			throw e;
		} catch (IOException e) {
			// Other IO failures are only logged and the method returns normally, so run() reports
			// status 0.
			Log.d("TubeApi", "  ***  ex haulData:" + e.getMessage());
		}

	}

}
