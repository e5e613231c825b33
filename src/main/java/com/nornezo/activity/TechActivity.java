/*
 * Loads the whole log text from LogBuffer once at creation; the close button gets a listener and a
 * posted runnable moves the scroll view.
 */
package com.nornezo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nornezo.application.LogBuffer;

import nornezo.live.dashcam.youtube.R;

/**
 * Shows the app's log, scrolled to its newest line.
 */
public final class TechActivity extends Activity {

    ScrollView logScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech);
        logScroll = findViewById(R.id.tech_scroll);
        ((TextView) findViewById(R.id.tech_log)).setText(LogBuffer.getLog());
        findViewById(R.id.tech_close).setOnClickListener(new TechCloseListener(this));
        // Posted so it runs after the text has been laid out and the scroll range is known.
        logScroll.post(new TechScrollRunnable(this));
    }
}
