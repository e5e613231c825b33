/*
 * Shows the signed-in account name, builds the drawer menu from a list of entries, and hands every
 * button and menu row to a listener holding this activity. A timer posted on resume and removed on
 * pause runs the authorization check. Results of started activities come back through
 * onActivityResult, which stores a chosen account name or sets a pending start in AppStatus.
 * refreshStreamList asks TubeApi for the live stream, and the go methods open share, review and
 * social links for the app's store page.
 */
package com.nornezo.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.shared.app.core.util.FileUtils;
import com.nornezo.common.AccountStatus;
import com.nornezo.common.AppStatus;
import com.nornezo.tube.TubeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nornezo.live.dashcam.youtube.R;

/**
 * The main screen: sign in and out, stream now, and the drawer menu.
 */
public final class MainActivity extends Activity {

    /**
     * Created on the main thread, so posted runnables run where views may be touched.
     */
    final Handler handler = new Handler();
    View.OnClickListener openPanelListener;
    SlidingDrawer drawerPanel;
    ListView panelList;
    /**
     * Entries in display order; a row's position in the list is the position of its entry here.
     */
    final List<MenuEntry> menuItems = new ArrayList<>();
    private TextView accountText;
    private View clearButton;
    private MainTimerRunnable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        accountText = findViewById(R.id.main_account);
        clearButton = findViewById(R.id.main_clear);
        drawerPanel = findViewById(R.id.main_drawer);
        panelList = findViewById(R.id.main_panel_list);

        findViewById(R.id.main_sign_in).setOnClickListener(new MainAccessClickListener(this));
        clearButton.setOnClickListener(new MainClearClickListener(this));
        // After a granted consent the authorization check presses stream now by itself.
        openPanelListener = new MainRefreshClickListener(this);
        findViewById(R.id.main_refresh).setOnClickListener(openPanelListener);
        findViewById(R.id.main_start).setOnClickListener(new MainStartClickListener(this));

        // The number given to each entry is its own code and does not follow the row order; the
        // seven rows show in the order added.
        menuItems.add(new MenuEntry(this, 1, R.drawable.menu_settings, "Settings"));
        menuItems.add(new MenuEntry(this, 6, R.drawable.menu_custom, "Custom channel"));
        menuItems.add(new MenuEntry(this, 4, R.drawable.menu_share, "Share the app"));
        menuItems.add(new MenuEntry(this, 5, R.drawable.menu_review, "Review"));
        menuItems.add(new MenuEntry(this, 3, R.drawable.menu_fb, "Facebook"));
        menuItems.add(new MenuEntry(this, 2, R.drawable.menu_plus, "Google+"));
        menuItems.add(new MenuEntry(this, 88, R.drawable.menu_tech, "Tech"));
        // SimpleAdapter reads each row from a map; the icon and title keys must match the from
        // array below.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (MenuEntry entry : menuItems) {
            Map<String, Object> row = new HashMap<>();
            row.put("icon", entry.iconId);
            row.put("title", entry.title);
            rows.add(row);
        }
        panelList.setAdapter(new SimpleAdapter(this, rows, R.layout.menu_row,
                new String[] {"icon", "title"}, new int[] {R.id.menu_row_icon, R.id.menu_row_title}));
        panelList.setOnItemClickListener(new MainMenuClickListener(this));
        // Fills the account label before the screen first shows.
        updateSignInState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new MainTimerRunnable(this);
        // A fresh runnable on each resume, first run a second later; onPause removes it by that
        // same reference.
        handler.postDelayed(timer, 999L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) return;
        // A result with request code 54322 that carries an account name stores it in TubeApi and
        // updates the label and clear button; no data or no name leaves things as they were.
        if (requestCode == 54322 && data != null) {
            String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (name != null) {
                TubeApi.getInstance().setAccountName(name);
                updateSignInState();
            }
        } else if (requestCode == 54323) {
            // An OK result for request code 54323 only sets the shared status to PENDING_START.
            AppStatus.current = AccountStatus.PENDING_START;
        }
    }

    void log(String message) {
        Log.d("MainActivity", message);
    }

    /**
     * Run by the one-second timer: the authorization check, which shows the first-run notice once.
     */
    void markShown() {
        // Runs the check directly on the calling thread rather than posting it.
        new MainAuthorizationCheckRunnable(this).run();
    }

    void onLoginClick() {
        TubeApi.getInstance().startAccountPicker(this);
    }

    void refreshStreamList() {
        // Resets the shared status to NONE before the request, so a PENDING_START left from before
        // is cleared.
        AppStatus.current = AccountStatus.NONE;
        FileUtils.showMessage(this, "Fetching the stream...");
        TubeApi.getInstance().requestLiveStream(new MainAuthCallback(this));
    }

    void updateSignInState() {
        String name = TubeApi.getInstance().getAccountName();
        // An empty name means signed out: the label says so and the clear button is hidden;
        // getAccountName must not return null.
        accountText.setText(name.isEmpty() ? "Not signed in" : name);
        clearButton.setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String storeUrl() {
        // Built from the installed package name, so the link points to this app's store page.
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    void goShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeUrl());
        startActivity(Intent.createChooser(intent, "Share the app"));
    }

    void goReview() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    void goFb() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storeUrl()))));
    }

    void goPlus() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://plus.google.com/share?url=" + Uri.encode(storeUrl()))));
    }
}
