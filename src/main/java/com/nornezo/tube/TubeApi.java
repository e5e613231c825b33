/*
 * Holds the process-wide YouTube client state: an OAuth2 account credential, plus the HTTP
 * transport and JSON factory that both worker threads use to build their clients. The workers
 * write their status, and ChatHauler its messages, back into the package-private fields. Account,
 * RTMP, watch and chat values persist as app preferences through AppUtils. requestLiveStream and
 * requestChatComments each store a callback and start a thread that reports once and then clears
 * it. getStreamLink prefers a manually saved RTMP URL and key over the link TubeHauler discovers.
 */
package com.nornezo.tube;

import android.app.Activity;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.nornezo.application.App;
import com.nornezo.application.AppUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TubeApi {
	private static final String[] scopes = {"profile", "https://www.googleapis.com/auth/youtube",};

	private static TubeApi instance;

	/**
	 * Builds the single instance on the first call, adding exponential backoff to the credential
	 * and restoring the previously chosen account from preferences.
	 */
	public static TubeApi getInstance() {
		if (instance == null) {
			TubeApi api = new TubeApi();
			instance = api;
			api.credential = GoogleAccountCredential.usingOAuth2(App.instance, Arrays.asList(scopes));
			api.credential.setBackOff(new ExponentialBackOff());
			String accountName = AppUtils.getStringPref("prefs_account_name");
			api.credential.setSelectedAccountName(accountName);
		}
		return instance;
	}

	public static void saveRtmp(String url, String key) {
		AppUtils.putStringPref("rtmp_url", url);
		AppUtils.putStringPref("rtmp_key", key);
	}

	/**
	 * Stores empty strings rather than removing the keys, which hasRtmpConfig treats as unset.
	 */
	public static void clearRtmp() {
		AppUtils.putStringPref("rtmp_url", "");
		AppUtils.putStringPref("rtmp_key", "");
	}

	public static String getRtmpUrl() {
		return AppUtils.getStringPref("rtmp_url");
	}

	public static String getRtmpKey() {
		return AppUtils.getStringPref("rtmp_key");
	}

	public static void clearWatchAndChat() {
		AppUtils.putStringPref("prefs_watch_url", "");
		AppUtils.putStringPref("prefs_chat_id", "");
	}

	public static String getChatId() {
		return AppUtils.getStringPref("prefs_chat_id");
	}

	public static String getWatchUrl() {
		return AppUtils.getStringPref("prefs_watch_url");
	}


	/**
	 * TubeHauler sets this to -1 when no callback is set, 1 when authorization needs user action
	 * and 2 on an API error response; otherwise it stays 0.
	 */
	int tubeStatus;
	ResultListener tubeCallback;
	int chatStatus;
	ChatCallback chatCallback;
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	GoogleAccountCredential credential;
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

	public final void startAccountPicker(Activity activity) {
		// Zeroes the fetch timestamp that requestLiveStream sets to the current time.
		AppUtils.putLongPref("prefs_fetch_mils", 0L);
		// The chooser's result returns to the activity's onActivityResult under this request code.
		activity.startActivityForResult(credential.newChooseAccountIntent(), 54322);
	}

	public final void requestChatComments(ChatCallback listener) {
		this.chatCallback = listener;
		new ChatHauler(this).start();
	}

	public final void requestLiveStream(ResultListener listener) {
		tubeCallback = listener;

		// Old watch URL and chat ID are wiped first, so if the fetch finds no broadcast with a
		// bound stream they stay empty.
		clearWatchAndChat();
		AppUtils.putLongPref("prefs_fetch_mils", System.currentTimeMillis());
		new TubeHauler(this).start();
	}

	public final void setAccountName(String accountName) {
		AppUtils.putStringPref("prefs_account_name", accountName);
		credential.setSelectedAccountName(accountName);
	}

	public final boolean hasAccount() {
		return !getAccountName().isEmpty();
	}

	public final boolean hasRtmpConfig() {
		String url = AppUtils.getStringPref("rtmp_url");
		if (url.isEmpty()) return false;
		String key = AppUtils.getStringPref("rtmp_key");
		if (key.isEmpty()) return false;
		return true;
	}


	private String buildRtmpAddress() {
		String addr = AppUtils.getStringPref("rtmp_url");
		if (!addr.endsWith("/")) addr += '/';
		String key = AppUtils.getStringPref("rtmp_key");
		addr += key;
		if (addr.indexOf("rtmp://") != 0) addr = "rtmp://" + addr;
		return addr;
	}

	public final String getDomain() {
		String host = "";
		String addr = buildRtmpAddress();
		try {
			URI uri = new URI(addr);
			host = uri.getHost();
		} catch (URISyntaxException ignored) {
		}
		if (host == null) return "";

		String[] labels = host.split("\\.");
		if (labels.length < 2) return "";

		return labels[labels.length - 2] + "." + labels[labels.length - 1];
	}

	/**
	 * A complete manual config wins; otherwise the link TubeHauler saved from the bound stream is
	 * returned.
	 */
	public final String getStreamLink() {
		if (hasRtmpConfig()) return buildRtmpAddress();
		else return AppUtils.getStringPref("prefs_tube_link");
	}

	public final String getAccountName() {
		String accountName = credential.getSelectedAccountName();
		return accountName == null ? "" : accountName;
	}


	/**
	 * Returns the list itself, which ChatHauler clears and refills from its own thread.
	 */
	public final List<ChatMessage> getMessages() {
		return messages;
	}
}
