/*
 * Drives MainActivity through Google sign-in, the stream-now flow and ChatActivity, then checks
 * what the screens and the TubeApi singleton hold afterwards. Every test starts from
 * TestHost.newProcess() and a freshly set-up MainActivity. The helpers build on one another.
 * signIn answers the account chooser. streamNow signs in, presses refresh and waits for either a
 * started screen or an alert. openChat streams first, then waits for the chat screen to reach one
 * of its end states. The account name alone selects the case, so each test names the account that
 * leads to the outcome it checks.
 */
package com.nornezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nornezo.TestHost;
import com.nornezo.broadcast.BroadcastEngine;
import com.nornezo.tube.TubeApi;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import nornezo.live.dashcam.youtube.R;

/**
 * Sign-in, stream now and chat against the YouTube Data API stand-in (stubs/youtube_api.py).
 */
@RunWith(RobolectricTestRunner.class)
public class TubeTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Adds the account to the device, presses sign-in and answers the chooser that press started
     * with RESULT_OK and the account name. This is the same extra AccountManager's chooser
     * returns.
     */
    private void signIn(String account) {
        TestHost.addGoogleAccount(account);
        main.findViewById(R.id.main_sign_in).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser must be started under this request code, and receiveResult below delivers
        // the answer under the same code.
        assertEquals(54322, chooser.requestCode);
        // Empties the started-activity queue so that streamNow's later getNextStartedActivity sees
        // only what the refresh starts, not the chooser.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    private Intent streamNow(String account) throws Exception {
        signIn(account);
        main.findViewById(R.id.main_refresh).performClick();
        // The refresh works in the background, so this waits until a screen is started or an error
        // dialog shows. In the dialog case nothing was started, and the method returns null.
        TestHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private ChatActivity openChat(String account) throws Exception {
        streamNow(account);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // These are the three ways the chat screen can settle: a filled list, the empty view, or
        // an alert when fetching fails.
        TestHost.waitFor(() -> chat.commentList.getVisibility() == View.VISIBLE
                || chat.emptyView.getVisibility() == View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return chat;
    }

    @Test
    public void signInAndOut() {
        signIn("driver@example.com");
        TextView account = main.findViewById(R.id.main_account);
        assertEquals("driver@example.com", account.getText().toString());
        assertEquals("driver@example.com", TubeApi.getInstance().getAccountName());

        // Clearing the account is expected to reset TubeApi to an empty name, not null.
        main.findViewById(R.id.main_clear).performClick();
        assertEquals("Not signed in", account.getText().toString());
        assertEquals("", TubeApi.getInstance().getAccountName());
    }

    @Test
    public void streamNowOpensTheRecordScreenWithTheIngestionLink() throws Exception {
        Intent next = streamNow("driver@example.com");
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(RecordActivity.pendingStart);
        // The link points at a local port with the account's key, which is where the record screen
        // will stream.
        assertEquals("rtmp://127.0.0.1:19350/live/driver-key", TubeApi.getInstance().getStreamLink());
        assertEquals("https://www.youtube.com/watch?v=dashLive01", TubeApi.getWatchUrl());

        // The record screen presses start by itself and streams to that link.
        TestHost.openRecordScreen(next);
        // One second on the main looper lets the record screen's own start run before the wait on
        // the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.waitFor(BroadcastEngine.getInstance()::isStreaming);
    }

    @Test
    public void streamNowErrors() throws Exception {
        // An account without live streaming: the API answers 403 and the account screen opens.
        Intent next = streamNow("unverified@example.com");
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        // A broadcast bound to no stream gives no link.
        next = streamNow("unbound@example.com");
        // No screen was started, so streamNow returned null; the alert carries the reason.
        assertEquals(null, next);
        assertEquals("Error fetching stream url",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chatListsTheBroadcastsMessages() throws Exception {
        ChatActivity chat = openChat("driver@example.com");
        assertEquals(View.VISIBLE, chat.commentList.getVisibility());
        // The broadcast holds two messages, and row 1 is the second one, Bob's.
        assertEquals(2, chat.adapter.getCount());
        View row = chat.adapter.getView(1, null, chat.commentList);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.chat_row_name)).getText().toString());
        assertEquals("Drive safe", ((TextView) row.findViewById(R.id.chat_row_text)).getText().toString());
        // Only minutes and seconds are fixed. The hour depends on the host's time zone, so it is
        // matched as any two digits.
        assertTrue(((TextView) row.findViewById(R.id.chat_row_time)).getText().toString()
                .matches("\\d\\d:01:10"));
    }

    @Test
    public void chatWithoutMessagesShowsTheEmptyView() throws Exception {
        ChatActivity chat = openChat("quiet@example.com");
        assertEquals(View.VISIBLE, chat.emptyView.getVisibility());
        // The list is hidden (GONE), not merely left empty.
        assertEquals(View.GONE, chat.commentList.getVisibility());
    }

    @Test
    public void failedChatFetchShowsItsAlert() throws Exception {
        openChat("nochat@example.com");
        assertEquals("Cannot fetch the comments.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
