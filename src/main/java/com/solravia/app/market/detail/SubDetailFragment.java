/*
 * Shows an app's screenshots and description in the detail dialog's first tab, using the img_info
 * and introduce arguments. Nothing is filled in onCreateView; loadData adds a thumbnail for each
 * non-empty url and sets the summary text.
 */
package com.solravia.app.market.detail;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravia.app.market.BaseLazyFragment;
import com.solravia.app.market.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class SubDetailFragment extends BaseLazyFragment {

    private LinearLayout imgContainer;
    private TextView summaryView;
    private String introduce;
    private String imgInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            introduce = bundle.getString("introduce");
            imgInfo = bundle.getString("img_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_detail, container, false);

        imgContainer = (LinearLayout) view.findViewById(R.id.img_container);
        summaryView = (TextView) view.findViewById(R.id.summary);

        return view;
    }

    @Override
    protected void loadData() {
        // Marked loaded first. Each call adds thumbnails to imgContainer without removing earlier
        // ones.
        setLoaded(true);
        showImages();

        // An empty introduce leaves the layout's summary text unchanged.
        if (!TextUtils.isEmpty(introduce)) {
            summaryView.setText(introduce);
        }
    }

    private void showImages() {
        if (!TextUtils.isEmpty(imgInfo)) {
            // img_info is a comma-separated url list and empty entries are skipped, so "a,,b"
            // yields two thumbnails.
            String[] imgs = imgInfo.split(",");
            SimpleDraweeView draweeView;
            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            for (int i = 0; i < imgs.length; i++) {
                if (!TextUtils.isEmpty(imgs[i])) {
                    draweeView = (SimpleDraweeView) inflater.inflate(R.layout.detail_thumbnail_layout, imgContainer, false);
                    draweeView.setImageURI(Uri.parse(imgs[i]));
                    imgContainer.addView(draweeView);
                    // Only the entry at index 0 has its left margin cleared. If that entry is
                    // empty, every thumbnail keeps the layout's margin.
                    if (i == 0) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) draweeView.getLayoutParams();
                        params.leftMargin = 0;
                        draweeView.setLayoutParams(params);
                    }
                }
            }
        }
    }
}
