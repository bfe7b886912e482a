/*
 * Adds the same loading overlay as LoadingStateFragment to getContainer, and also manages a footer
 * for paged lists. The footer is created lazily by getFooterView and switched between a spinner, a
 * retry text and a no-more-pages note. Tapping the retry text calls onLoadNextPage, and tapping
 * the overlay's retry button calls onRetry. With a null container there is no overlay and the
 * overlay methods do nothing. Until getFooterView has created the footer, the footer methods do
 * nothing.
 */
package com.solravia.app.market;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class PagedLoadingFragment extends BaseLazyFragment {

    private View loadingLayout;
    private View retryContainer;
    private View loadingContainer;
    
    private View footerView;
    private View footerLoadingContainer;
    private TextView pageRetryText;
    private View noMorePageView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Adds the overlay first, because super.onViewCreated can trigger loadData, which shows it.
    	addLoadingLayout();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inflates the overlay, wires its retry button to onRetry and adds it as the last child of the
     * container.
     */
    private void addLoadingLayout() {
        ViewGroup container = getContainer();
        if(container != null) {
            loadingLayout = LayoutInflater.from(super.getHostActivity()).inflate(R.layout.loading_layout, container, false);
            View retryBtn = loadingLayout.findViewById(R.id.retry);
            retryContainer = loadingLayout.findViewById(R.id.retry_container);
            loadingContainer = loadingLayout.findViewById(R.id.loading_container);
            
            retryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRetry();
                }
                    
            });
            
            container.addView(loadingLayout);
        }
    }

    @Override
    protected void loadData() {
    }

    protected void showLoading() {
        if(loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            retryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the overlay's own visibility unchanged, so it shows retry only while the overlay is
     * visible.
     */
    protected void showRetry() {
        if(loadingLayout != null) {
        	loadingContainer.setVisibility(View.GONE);
        	retryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole overlay and leaves the inner panels as they were.
     */
    protected void hideLoading() {
        if(loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The footer is created only once. Later calls return the same view and ignore parent, and a
     * null parent before creation returns null. The retry text comes from an HTML string resource.
     */
    protected View getFooterView(ViewGroup parent) {
        if(footerView == null && parent != null) {
            footerView = LayoutInflater.from(super.getHostActivity()).inflate(R.layout.list_footer_layout, parent, false);
            footerLoadingContainer = footerView.findViewById(R.id.loading_container);
            pageRetryText = (TextView)footerView.findViewById(R.id.page_retry);
            pageRetryText.setText(Html.fromHtml(super.getHostActivity().getString(R.string.load_next_page_failed)));
            pageRetryText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLoadNextPage();
                }
                
            });
            noMorePageView = footerView.findViewById(R.id.no_more_page);
        }
        return footerView;
    }

    /**
     * Called when the footer retry text is tapped. It does nothing unless a subclass overrides it.
     */
    protected void onLoadNextPage() {
    }

    /**
     * Of the footer methods, only this one makes the footer view itself visible.
     */
    protected void showFooterLoading() {
        if(footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            footerLoadingContainer.setVisibility(View.VISIBLE);
            pageRetryText.setVisibility(View.GONE);
            noMorePageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the no-more-pages note and leaves the footer view's own visibility unchanged.
     */
    protected void showNoMorePage() {
        if(footerView != null) {
            footerLoadingContainer.setVisibility(View.GONE);
            pageRetryText.setVisibility(View.GONE);
            noMorePageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the retry text and leaves the footer view's own visibility unchanged.
     */
    protected void showFooterRetry() {
        if(footerView != null) {
            footerLoadingContainer.setVisibility(View.GONE);
            pageRetryText.setVisibility(View.VISIBLE);
            noMorePageView.setVisibility(View.GONE);
        }
    }

    protected abstract ViewGroup getContainer();

    protected abstract void onRetry();

}
