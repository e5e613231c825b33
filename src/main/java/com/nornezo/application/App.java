/*
 * Android application class that stores itself in the static instance when created, then
 * initialises AppUtils, LocationTracker and the preference writer's list of three capture
 * resolutions, in that order. Other code reaches the application context through instance. For
 * example, Mervice.start and stop build their intents with it, so those calls depend on onCreate
 * having already run.
 */
package com.nornezo.application;

import android.app.Application;
import android.os.Environment;

import com.nornezo.broadcast.LocationTracker;
import com.nornezo.camera.PreferenceWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {
  
  public static App instance;
  
  private static boolean enabled = false;
  
  public static List<String> messages = new ArrayList<String>();
  
  private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
  private String fileName = Environment.
      getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
        getAbsolutePath() +
          "/diag_report.txt";
  
  public static boolean isDebugMode() {
    return false;
  }

  public static boolean isTrialExpired() {
    return false;
  }

  public static boolean isLegacyDevice() {
    return false;
  }

  public void onCreate() {
    super.onCreate();
    App.instance = App.this;
    AppUtils.init(App.instance);
    LocationTracker.init(App.instance);
    PreferenceWriter.setResolutions(new String[] { "640x480", "800x600", "1280x720" });
  }
}
