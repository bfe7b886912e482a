package com.solravia.app.market.download.animation;

import android.widget.ImageView;

/**
 * Lets callers fly the image at a URL from a view to the download tab.
 */
public interface ImageLoader {
    void animateImageToTab(ImageView imageView, String url);
}
