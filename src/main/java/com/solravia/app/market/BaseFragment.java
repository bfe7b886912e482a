/*
 * DialogFragment base that keeps the activity it is attached to and, once its view exists, adds
 * full-screen sticky immersive flags to that view. getHostActivity hands that activity to
 * subclasses.
 */
package com.solravia.app.market;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class BaseFragment extends DialogFragment {
    private Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws.
        hostActivity = (Activity)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            // fullscreen with sticky immersive mode
            int flags = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // The new flags are OR'ed into the current ones, so flags the view already had stay
            // set.
            view.setSystemUiVisibility(flags);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MarketApplication.getComponent(hostActivity).inject(this);
    }
}
