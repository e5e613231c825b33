/*
 * Static helpers bound to the context passed to init: preference getters and setters over the
 * default SharedPreferences, pixel scaling, alert dialogs, toasts, asset reading and the capture
 * directory under public DCIM. init must run before the preference, scaling and asset helpers,
 * because each of them dereferences the stored context or the cached metrics; App.onCreate calls
 * it first. init also records the first-run time and applies the locale display defaults just once
 * per install.
 */
package com.nornezo.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.util.io.files.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import nornezo.live.dashcam.youtube.R;

public final class AppUtils {

  /**
   * Set only by init; every helper except toast uses it without a null check.
   */
  private static Context context;
  
  private static DisplayMetrics metrics;
  
  /**
   * True only in the process run that first stored first_run_secs.
   */
  public static boolean firstRun = false;
  
  /**
   * True only when the capture directory already existed at init; if init has to create it, this
   * stays false for that run.
   */
  public static boolean storageReady = false;

  /**
   * Reads fresh metrics rather than the cached field and truncates toward zero, e.g. 3 at
   * scaledDensity 2.0 gives 6, and 5 at 1.5 gives 7.
   */
  public final static int toScaledPixels(final int dpiPixels) {
          final Resources resources = context.getResources();
          final DisplayMetrics metrics = resources.getDisplayMetrics();
          final float scaledPixels = dpiPixels * metrics.scaledDensity;
          return (int) scaledPixels;
  }
  
  public static WindowManager getWindowManager() {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }
  
  public static void showFinishDialog(final Activity activity,
      final String title,
      final String message) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setIcon(R.drawable.app_icon_96);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.setPositiveButton("OK", new FinishClickListener(activity));
    builder.show();
  }

  public final static void init(final Context context) {
    AppUtils.context = context;
    
    // A missing directory is created with mkdirs instead, whose outcome is not checked.
    if (FileUtils.exists(AppUtils.getCaptureDir())) {
      AppUtils.storageReady = true;
    } else {
      AppUtils.getDataDir();
    } /* if */

    final long lastSecs = AppUtils.getLongPref("first_run_secs");
    // getLongPref returns 0 for a missing key, so zero or less means the first start; the current
    // epoch seconds are then stored so later starts skip this branch.
    if (lastSecs <= 0) {
      final long nowSecs = System.currentTimeMillis() / 1000;
      putLongPref("first_run_secs", nowSecs);
      AppUtils.firstRun = true;
      DisplaySettings.applyLocaleDefaults(context);
      Log.d("Global", " * doFirstRun");
    } /* if */

    // Cached for scaleView, which fails if called before this point.
    AppUtils.metrics = AppUtils.context.getResources().getDisplayMetrics();

    AppUtils.getTargetSdk(AppUtils.context);
  }

  public static void showAlert(final Context context, final String title, final String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setIcon(R.drawable.app_icon_96);
    builder.setPositiveButton("Ok", null);
    builder.setMessage(message);
    builder.setTitle(title);
    builder.show();
  }

  public final static void scaleView(final View view, final int width) {
    // Sizes the view as a square scaled by the shorter screen side over 1000, e.g. shorter side
    // 720 and width 100 gives ratio 0.72 and 72 by 72. Screens under 400 pixels keep their layout
    // unchanged.
    final int screenSize = Math.min(AppUtils.metrics.heightPixels, AppUtils.metrics.widthPixels);
    if (screenSize >= 400) {
      final float ratio = screenSize * 1.0f / 1000.f;
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.width = (int) (width * ratio);
      params.height = (int) (width * ratio);
      view.setLayoutParams(params);
    } /* if */
  }

  public static void toast(final String text) {
    if (AppUtils.context != null) {
      Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    } /* if */
  }

  /**
   * Each put method commits synchronously, so the value is on disk when it returns.
   */
  public static void putIntPref(final String key, final int value) {
    PreferenceManager.getDefaultSharedPreferences(AppUtils.context).
    	edit().
    	putInt(key, value).
    	commit();
  }

  public static void putLongPref(final String key, final long value) {
    PreferenceManager.getDefaultSharedPreferences(AppUtils.context).
    	edit().
    	putLong(key, value).
    	commit();
  }

  public static void putStringPref(final String key, final String value) {
    PreferenceManager.getDefaultSharedPreferences(AppUtils.context).
    	edit().
    	putString(key, value).
    	commit();
  }
  
  public static void putBooleanPref(final String key, final boolean value) {
    PreferenceManager.getDefaultSharedPreferences(AppUtils.context).
      edit().
      putBoolean(key, value).
      commit();
  }

  /**
   * Falls back to 18 when the package lookup fails.
   */
  private static int getTargetSdk(final Context context) {
    int result = 18;
    try {
      result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
    } catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns the capture path even if mkdirs could not create it.
   */
  public static String getDataDir() {
    final String dataDirName = AppUtils.getCaptureDir();
    final File file = new File(dataDirName);
    file.mkdirs();
    return dataDirName;
  }

  /**
   * Missing keys read as "", 0, 0L or false, so a stored zero or false cannot be told apart from
   * an absent key.
   */
  public final static String getStringPref(final String key) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.context);
    final String value = prefs.getString(key, "");
    return value;
  }

  public static int getIntPref(final String key) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.context);
    final int value = prefs.getInt(key, 0);
    return value;
  }

  public static String getCaptureDir() {
    final String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    final String captureSubDir = "live_dashcam_youtube";
    return root + "/" + captureSubDir;
  }

  public static long getLongPref(final String key) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.context);
    final long value = prefs.getLong(key, 0L);
    return value;
  }
  
  public static boolean getBooleanPref(final String key) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.context);
    final boolean value = prefs.getBoolean(key, false);
    return value;
  }
  
  /**
   * Line terminators are dropped, so lines are joined with no separator; any exception yields ""
   * because result is set only after a full read.
   */
  public static String readAsset(final String assetName) {
    String result = "";
    try {
      final BufferedReader reader = new BufferedReader(
          new InputStreamReader(AppUtils.context.getAssets().open(assetName)));
      final StringBuilder stringBuilder = new StringBuilder();
      String line = reader.readLine();
      while (line != null){
        stringBuilder.append(line);
        line = reader.readLine();
      }
      reader.close();
      result = stringBuilder.toString();
    } catch (final Exception ex) {
    
    }
    return result;
  }
}
