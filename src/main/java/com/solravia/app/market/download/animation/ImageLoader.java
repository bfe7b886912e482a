package com.solravia.app.market.download.animation;

import android.widget.ImageView;

/**
 * Lets callers plug in their own way to put an image from a URL into a view.
 */
public interface ImageLoader {
    void load(ImageView imageView, String url);
}
