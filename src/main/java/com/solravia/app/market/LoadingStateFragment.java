/*
 * Adds a loading overlay to the ViewGroup a subclass returns from getLoadingParent, and switches
 * it between a spinner, a retry panel and hidden. The retry button calls onRetry. When
 * getLoadingParent returns null, no overlay is created, and showLoading, showRetry and hideLoading
 * do nothing.
 */
package com.solravia.app.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadingStateFragment extends BaseFragment {

	private View loadingLayout;
	private View retryContainer;
	private View loadingContainer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The overlay must be added before super.onViewCreated runs, so loading methods called from there can
		// find it.
		showLoadError();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Inflates the overlay, wires its retry button and adds it as the last child of the parent.
	 */
	private void showLoadError() {
        ViewGroup loadingParent = getLoadingParent();
        if(loadingParent != null) {
            loadingLayout = LayoutInflater.from(super.getHostActivity()).inflate(R.layout.loading_layout, loadingParent, false);
            View retryBtn = loadingLayout.findViewById(R.id.retry);
            retryContainer = loadingLayout.findViewById(R.id.retry_container);
            loadingContainer = loadingLayout.findViewById(R.id.loading_container);
            
            retryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRetry();
                }
                    
            });
            loadingParent.addView(loadingLayout);
        }
	}

    /**
     * Makes the whole overlay visible with the spinner shown and the retry panel hidden.
     */
    protected void showLoading() {
        if(loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            retryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps the inner panels and leaves the overlay's own visibility as it was, so it shows
     * the retry panel only while the overlay is visible.
     */
    protected void showRetry() {
        if(loadingLayout != null) {
            loadingContainer.setVisibility(View.GONE);
            retryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole overlay and leaves the inner panels as they were; showLoading resets both of
     * them.
     */
    protected void hideLoading() {
        if(loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    protected abstract void onRetry();

    protected abstract ViewGroup getLoadingParent();

}
