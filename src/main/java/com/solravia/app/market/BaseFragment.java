package com.solravia.app.market;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.g;
import android.view.View;

/**
 * Base fragment that records the host activity on attach and applies immersive fullscreen to its
 * view.
 */
public class BaseFragment extends g {
    private Activity hostActivity;

    @Override
    public void a(Context context) {
        super.a(context);
        // The context is cast to Activity; attaching to a non-activity context would throw here.
        hostActivity = (Activity)context;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        hostActivity = activity;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        if (view != null) {
            // fullscreen with sticky immersive mode
            int flags = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(flags);
        }
        super.a(view, savedInstanceState);
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void u() {
        super.u();
        // Injection uses the application component through the host, so the host must already be
        // attached at this point.
        MarketApplication.getComponent(hostActivity).inject(this);
    }
}
