/*
 * Runs the recording service. Begin and cease intents from start and stop reach doBeginService and
 * doCeaseService. While running, a one-second tick does several things: it reposts the
 * notification when the status text changes, and it renders a date, position and speed strip into
 * a bitmap for BroadcastEngine. It also moves the map camera and marker and requests a snapshot,
 * which SnapshotCallback hands to the engine as the front bitmap. The static instance, map and
 * listener fields are shared with setMap, setListener and the helper classes.
 */
package com.nornezo.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nornezo.activity.RecordActivity;
import com.nornezo.broadcast.BroadcastEngine;
import com.nornezo.broadcast.LocationTracker;
import com.nornezo.broadcast.RecorderCallback;
import com.nornezo.broadcast.RecordingInfo;
import com.nornezo.media.Resolution;
import com.common.util.io.files.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import nornezo.live.dashcam.youtube.R;

/**
 * Foreground service driven by begin and cease intents. Once begun, refresh reschedules itself
 * every second on the handler until ceased.
 */
public class Mervice extends Service {
  
  /**
   * Read by ForwardingRecordingListener at each event; may be null.
   */
  static ServiceListener listener;
  
  private final static String beginAction = "nornezo.livedashcam.begin.service";
  private final static String ceaseAction = "nornezo.livedashcam.cease.service";
  
  /**
   * Both start and stop go through startService, so one onStartCommand handles them and tells them
   * apart by the intent action.
   */
  public final static void start() {
    final Intent intent = new Intent(App.instance, Mervice.class);
    intent.setAction(beginAction);
    App.instance.startService(intent);
  }

  public final static void stop() {
    final Intent intent = new Intent(App.instance, Mervice.class);
    intent.setAction(ceaseAction);
    App.instance.startService(intent);
  }
  
  public static void setListener(final ServiceListener listener) { Mervice.listener = listener; }
  
  /**
   * Shared by startForeground and notify, so each update replaces the foreground notification
   * instead of adding one.
   */
  private final static int notificationId = 7937;
  
  /**
   * Set at the end of doBeginService and cleared by doCeaseService, which uses it as the running
   * flag, so a cease before any begin does nothing.
   */
  private static Mervice instance;
  
  private Handler handler;
  
  private String statusTitle = "Standby";
  private String statusText = "";
  
  /**
   * Hold the last posted status; both start empty, so the first tick always posts.
   */
  private String lastTitle = "";
  private String lastText = "";
  
  private static GoogleMap map;
  private Marker marker;
  public static void setMap(final GoogleMap map) {
    Mervice.map = map;
    // A new map gets its own marker on the next tick.
    if (Mervice.instance != null) { Mervice.instance.marker = null; }
  }
  
  private Location lastLocation;

  private GoogleMap.SnapshotReadyCallback snapshotCallback;
  {
    this.snapshotCallback = new SnapshotCallback(this);
  }
  
  /**
   * Posting the next tick first keeps the one-second cadence whatever this run does; the handler
   * runs ticks on the thread that created it in doBeginService.
   */
  void refresh() {
    this.handler.postDelayed(new ServiceTickTask(this), 1000);
    
    this.lastLocation = LocationTracker.getInstance().getLocation();

    this.updateStatus();

    if (!this.lastTitle.equals(this.statusTitle) ||
        !this.lastText.equals(this.statusText)) {
      
      this.lastTitle = this.statusTitle;
      this.lastText = this.statusText;
      
      final Notification notification = this.buildNotification();
      final NotificationManager notificationManager =
          (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(notificationId, notification);
    } /* if */
    
    // The text strip is built only while the engine is started.
    if (BroadcastEngine.getInstance().isStarted()) {
      final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      final String nowText = format.format(new Date());
      String rawText = nowText;
      if (this.lastLocation != null) {
        rawText += "  " +
            this.lastLocation.getLatitude() + ", " +
            this.lastLocation.getLongitude();
        if (DisplaySettings.isSpeedInfo()) {
          final float speed = (float) LocationTracker.getInstance().getSpeed();
          if (DisplaySettings.isSpeedMiles()) {
            // With speed in metres per second, 10 gives 36000 / 1609.3, shown as "22.4 mph"; %4.1f
            // pads short values, e.g. " 5.0".
            final float speedMph = (speed * 3600) / 1609.3f;
            rawText += " " + String.format("%4.1f mph", speedMph);
          } else {
            // With speed in metres per second, 10 gives 36.0 km/h.
            final float speedKmh = (speed * 3600) / 1000;
            rawText += " " + String.format("%4.1f kmh", speedKmh);
          } /* if */
        } /* if */
      } /* if */

      Bitmap nearBitmap = null;
      final Resolution resolution = BroadcastEngine.getInstance().getVideoFormat();
      // Below 99 lines no strip is drawn, and the null bitmap clears the engine's back bitmap.
      if (resolution.height >= 99) {
        final int padding = AppUtils.toScaledPixels(3);
        float textSize = 8.0f;
        // Text size scales from 8 at 480 lines, e.g. 720 lines gives 12, which toScaledPixels then
        // converts to pixels.
        textSize *= (1.0f * resolution.height) / 480.0f;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(AppUtils.toScaledPixels((int) textSize));
        final int textColor = 0xffffbb44;
        paint.setColor(textColor);
        paint.setTypeface(Typeface.create("Droid Sans Mono", Typeface.NORMAL));
        final Rect textRect = new Rect();
        paint.getTextBounds(rawText, 0, rawText.length(), textRect);

        final int bmpWidth = resolution.width;
        // The strip spans the full video width and is the text height plus padding above and
        // below; posY places the baseline at the text height below the top padding.
        final int bmpHeight = padding * 2 + textRect.height();

        int posX = (bmpWidth - textRect.width()) / 2;
        // Rounds x down to a multiple of 8, e.g. width 1280 and text 500 gives 390, then 384.
        posX = posX / 8 * 8;

        final int posY = padding + textRect.height();

        final Bitmap.Config config = Bitmap.Config.ARGB_8888;
        nearBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, config);
        nearBitmap.setDensity(Bitmap.DENSITY_NONE);

        final int backgroundColor = 0xff334444;
        nearBitmap.eraseColor(backgroundColor);
        final Canvas canvas = new Canvas(nearBitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawText(rawText, posX, posY, paint);
      } /* if */

      BroadcastEngine.getInstance().setBackBitmap(nearBitmap);
    } /* if */

    this.lastLocation = LocationTracker.getInstance().getLocation();
    
    if (this.lastLocation != null) {
      final double latitude = this.lastLocation.getLatitude();
      final double longitude = this.lastLocation.getLongitude();
      final LatLng position = new LatLng(latitude, longitude);

      // With no map or the overlay off, the front bitmap is cleared so no stale map frame stays in
      // the stream.
      if (Mervice.map != null && DisplaySettings.isMapOverlay()) {
        Mervice.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0f));

        // One marker is made per map; setMap nulls it so the next tick adds it to the new map.
        if (this.marker == null) {
          final MarkerOptions markerOptions = new MarkerOptions().
              position(position).
              icon(BitmapDescriptorFactory.fromResource(R.drawable.topcar_24)).
              anchor(0.5f, 0.1f);
          this.marker = Mervice.map.addMarker(markerOptions);
        } /* if */

        this.marker.setPosition(position);
        this.marker.setRotation(LocationTracker.getInstance().getBearing());

        // The snapshot arrives asynchronously in SnapshotCallback; a failing request is only
        // logged.
        try {
          Mervice.map.snapshot(snapshotCallback);
        } catch (final Exception ex) {
          Log.d("Mervice", " * ex_snapshot: " + ex.getMessage());
        }
      } else {
        BroadcastEngine.getInstance().setFrontBitmap(null);
      } /* if */
    } /* if */
  }
  
  /**
   * Also appends the status to LogBuffer on every call, so once per tick while running.
   */
  private void updateStatus() {
    if (BroadcastEngine.getInstance().isStarted()) {
      final RecordingInfo info = BroadcastEngine.getInstance().getStats();
      this.statusTitle = "Recording ";
      this.statusText = FileUtils.formatDuration(info.duration);
      this.statusText += "  " + FileUtils.formatBytes(info.bytes);
      this.statusText += "  " + FileUtils.formatBitrate(info.bitrate);
      this.statusText += "  " + info.fps + "fps";
      if (info.cameraLocation != null) {
        this.statusText += "  " + info.cameraLocation.getText();
      } /* if */
    } else {
      this.statusTitle = "Standby";
      this.statusText = "Ready to record";
    } /* if */

    LogBuffer.append(this.statusTitle + " " + this.statusText);
  }
  
  /**
   * Tapping opens RecordActivity tagged with the notbar source; CLEAR_TOP removes any activities
   * above an existing RecordActivity instead of stacking a new one on top.
   */
  private Notification buildNotification() {
    final Intent notificationIntent = new Intent(this, RecordActivity.class);
    notificationIntent.putExtra("mysource", "notbar");
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    final PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0, notificationIntent, 0);
    
    final Notification notification = new Notification.Builder(this).
        setContentTitle(this.statusTitle).
        setContentText(this.statusText).
        setSmallIcon(R.drawable.app_icon_96).
        setContentIntent(pendingIntent).
        build();
    return notification;
  }

  // Service implementation ////////////////////////////////////////////////////

  @Override
  public IBinder onBind(final Intent intent) { return null; }
  
  private RecorderCallback trackerCallback;
  {
    this.trackerCallback = new ForwardingRecordingListener(this);
  }
  
  /**
   * Status is computed before startForeground so the first notification is current. The tracker
   * callback is set before the tracker starts. The instance is set last, after refresh has started
   * the tick loop.
   */
  private void doBeginService() {
    Log.d("Mervice", "doBeginService");
    BroadcastEngine.getInstance().attachListener(this.trackerCallback);
    this.updateStatus();
    this.startForeground(notificationId, this.buildNotification());
    this.lastLocation = null;
    LocationTracker.getInstance().setCallback(new ServiceTrackerCallback(this));
    LocationTracker.getInstance().start();
    // A repeated begin replaces the running tick loop rather than adding a second one.
    if (this.handler != null) { this.handler.removeCallbacksAndMessages(null); }
    this.handler = new Handler();
    this.refresh();
    Mervice.instance = this;
  }
  
  /**
   * Tears down in reverse: the tracker and ticks stop, the map is dropped and the engine is
   * detached before the service leaves the foreground and stops.
   */
  private void doCeaseService() {
    Log.d("Mervice", "doCeaseService");
    if (Mervice.instance != null) {
      Mervice.instance = null;
      LocationTracker.getInstance().stop();
      Mervice.map = null;
      if (this.handler != null) { this.handler.removeCallbacksAndMessages(null); }
      BroadcastEngine.getInstance().detach();
      this.stopForeground(true);
      this.stopSelf();
    } /* if */
  }
  
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // A null intent, as after a sticky restart, and unknown actions are ignored. START_STICKY asks
    // the system to recreate the service if it is killed.
    if (intent != null) {
      if (intent.getAction().equals(beginAction)) {
        this.doBeginService();
      } else if (intent.getAction().equals(ceaseAction)) {
        this.doCeaseService();
      } /* if */
    } /* if */
    return START_STICKY;
  }
}
