package com.nornezo.application;

import android.content.Context;
import android.util.Log;

/**
 * Stores the three display options in default shared preferences through AppUtils. Speed info and
 * speed units are cached in static ints where -1 means not yet loaded, 0 false and 1 true. The
 * setters update the cache and the preference together, while the getters read the preference only
 * the first time.
 */
public final class DisplaySettings {
  
  private static int speedInfo = -1;
  private static int speedMiles = -1;
  
  /**
   * Runs on first start from AppUtils.init. It turns the map overlay on and picks miles only for
   * US, the United Kingdom (country code GB) and JP. All other countries get km/h.
   */
  public static void applyLocaleDefaults(final Context context) {
    AppUtils.putBooleanPref("map_overlay_key", true);
    
    // The country comes from the resource locale, e.g. a device set to GB stores miles as 1, while
    // DE stores 0.
    final String countryCode = context.getResources().
        getConfiguration().locale.getCountry();
    countryCode.toUpperCase();
    Log.d("Mettings", "coco: " + countryCode);
    
    if (!countryCode.equals("US") &&
        !countryCode.equals("GB") &&
        !countryCode.equals("JP")) {
      DisplaySettings.setSpeedMiles(false);
    } else {
      DisplaySettings.setSpeedMiles(true);
    } /* if */
  }
  
  public static void setMapOverlay(final boolean mapOverlay) {
    AppUtils.putBooleanPref("map_overlay_key", mapOverlay);
  }
  
  /**
   * Not cached, so each call reads the preference again.
   */
  public static boolean isMapOverlay() {
    final boolean mapOverlay = AppUtils.getBooleanPref("map_overlay_key");
    return mapOverlay;
  }
  
  public static void setSpeedInfo(final boolean speedInfo) {
    if (speedInfo) {
      DisplaySettings.speedInfo = 1;
    } else {
      DisplaySettings.speedInfo = 0;
    }
    AppUtils.putIntPref("speed_info_key", DisplaySettings.speedInfo);
  }
  
  /**
   * A preference that was never written reads as 0, so speed info starts off until it is set.
   */
  public static boolean isSpeedInfo() {
    if (DisplaySettings.speedInfo < 0) {
      DisplaySettings.speedInfo = AppUtils.getIntPref("speed_info_key");
    }
    return 1 == DisplaySettings.speedInfo;
  }
  
  public static void setSpeedMiles(final boolean speedMiles) {
    if (speedMiles) {
      DisplaySettings.speedMiles = 1;
    } else {
      DisplaySettings.speedMiles = 0;
    }
    AppUtils.putIntPref("speed_miles_key", DisplaySettings.speedMiles);
  }
  
  public static boolean isSpeedMiles() {
    if (DisplaySettings.speedMiles < 0) {
      DisplaySettings.speedMiles = AppUtils.getIntPref("speed_miles_key");
    }
    return 1 == DisplaySettings.speedMiles;
  }
}
