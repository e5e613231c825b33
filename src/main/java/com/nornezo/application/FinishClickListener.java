/*
 * Dialog button listener that finishes the activity it was given; showFinishDialog attaches it to
 * OK so confirming closes that screen.
 */
package com.nornezo.application;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
  
  private Activity activity;
  
  FinishClickListener(final Activity activity) {
    this.activity = activity;
  }

  public final void onClick(final DialogInterface dialog, final int which) {
    this.activity.finish();
  }
}
