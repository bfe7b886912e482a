/*
 * Defers loadData until the fragment's view exists and it is visible to the user. Both
 * onViewCreated and a visibility change to true go through one check. loaded starts false and only
 * subclasses change it, through setLoaded or directly, so loadData runs again on each of those
 * events until a subclass marks the data as loaded.
 */
package com.solravia.app.market;

import android.os.Bundle;
import android.view.View;

public abstract class BaseLazyFragment extends HiddenStateFragment {

    private boolean viewCreated;
    protected boolean loaded;

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            loadIfVisible();
        }
    }

    // Loads only after the view exists and while nothing has been loaded yet
    private void loadIfVisible() {
        // All three must hold. A fragment that becomes visible before its view exists waits until
        // onViewCreated.
        if(super.getUserVisibleHint() && viewCreated && !loaded) {
            loadData();
        }
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    protected abstract void loadData();

}
