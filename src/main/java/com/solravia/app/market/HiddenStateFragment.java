/*
 * Fragment base that keeps its host activity, turns on full-screen sticky immersive mode for its
 * view, and forwards user-visibility changes to its added children of the same type. The
 * hiddenByParent flag marks a child that this fragment hid, so showing the parent again restores
 * only those children and leaves ones that were already hidden alone. Each child runs the same
 * override, so one change travels down the whole nested tree.
 */
package com.solravia.app.market;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

public class HiddenStateFragment extends Fragment {
    /**
     * Set in onAttach; while it is null, setUserVisibleHint passes nothing to the children.
     */
    private Activity hostActivity;
    private boolean hiddenByParent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
            view.setSystemUiVisibility(flags);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }

    // Passes the visibility change on to child fragments, remembering which ones this fragment hid
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: the parent is hidden while child A is visible and child B is already hidden, so
        // A is hidden and flagged while B is untouched. When the parent is shown again, A is shown
        // and unflagged and B stays hidden.
        if (hostActivity != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    // Children that are not added, or are not HiddenStateFragment, are skipped.
                    if (f.isAdded()) {
                        if (f instanceof HiddenStateFragment) {
                            if (isVisibleToUser) {
                                if (((HiddenStateFragment)f).getHiddenByParent()) {
                                    f.setUserVisibleHint(true);
                                    ((HiddenStateFragment)f).setHiddenByParent(false);
                                }
                            } else {
                                if (f.getUserVisibleHint()) {
                                    f.setUserVisibleHint(false);
                                    ((HiddenStateFragment)f).setHiddenByParent(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean getHiddenByParent() {
        return hiddenByParent;
    }

    public void setHiddenByParent(boolean hiddenByParent) {
        this.hiddenByParent = hiddenByParent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MarketApplication.getComponent(hostActivity).inject(this);
    }
}
