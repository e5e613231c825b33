/*
 * Finishes the TechActivity passed to the constructor when its view is clicked, closing the Tech
 * screen.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class TechCloseListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    TechCloseListener(TechActivity activity) {
        this.activity = activity;
    }

    private TechActivity activity;
}
