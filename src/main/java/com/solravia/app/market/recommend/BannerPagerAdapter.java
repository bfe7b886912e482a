/*
 * Presents a finite list of banner pages as an effectively endless pager: it reports
 * Integer.MAX_VALUE pages and reduces each pager position modulo the real page count before
 * passing it to the ViewPagerItemAdapter base. Each page it creates gets the computed image width,
 * an image loaded from its page key, and, when an app map is supplied, a click handler that opens
 * the app mapped to that key and records a statistics event. The fragment uses the public
 * getRealPosition to keep its indicator tabs in step with the pager.
 */
package com.solravia.app.market.recommend;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.R;
import com.solravia.app.market.detail.DetailDialogFragment;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;
import com.milevio.upload.StatisticsAgent;

public class BannerPagerAdapter extends ViewPagerItemAdapter {

    /**
     * Number of real pages, captured once at construction; it is the modulus for every position
     * mapping.
     */
    private int itemCount;
    private ArrayMap<String, App> appMap;
    private FragmentActivity activity;
    private int imageWidth;

    BannerPagerAdapter(FragmentActivity activity, ViewPagerItems pageItems, ArrayMap<String, App> appMap, int imageWidth) {
        super(pageItems);
        itemCount = pageItems.size();
        this.appMap = appMap;
        this.activity = activity;
        this.imageWidth = imageWidth;
    }

    @Override
    public int getCount() {
        // Every other override maps positions back through getRealPosition, so this huge count
        // only widens the scroll range.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = getRealPosition(position);
        // The base class receives the reduced position, so with 3 pages, pager position 30001
        // inflates page 2.
        Object itemView = super.instantiateItem(container, realPosition);
        if (itemView instanceof View) {
            SimpleDraweeView imageView = (SimpleDraweeView) ((View) itemView).findViewById(R.id.banner_img);

            //由于banner的宽度根据屏幕宽度计算，所以banner的宽度设置为计算结果值，高度和之前设置的相同
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            imageView.setLayoutParams(layoutParams);

            // The title is given the raw position; the overridden getPagerItem(int) below reduces it, so it
            // returns the page key, which is the image URI or the index.
            final CharSequence title = getPageTitle(position);
            if (title != null) {
                imageView.setImageURI(Uri.parse(title.toString()));
                // With a null map the page shows its image but gets no click handler.
                if (appMap != null) {
                    ((View) itemView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DetailDialogFragment.show(activity, appMap.get(title.toString()));
                            // The event suffix is 1-based: real position 0 records "Bannerdj1".
                            StatisticsAgent.recordEvent(AppContext.getContext(), "Bannerdj" + (realPosition + 1));
                        }
                    });
                }
            }
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Destroy must use the same reduced index that instantiateItem passed to the base class.
        super.destroyItem(container, getRealPosition(position), object);
    }

    @Override
    protected ViewPagerItem getPagerItem(int position) {
        return super.getPagerItem(getRealPosition(position));
    }

    public int getRealPosition(int position) {
        // With 3 pages, 30000 maps to 0 and 30004 to 1; with no pages the position is returned
        // unchanged, which avoids a modulo by zero.
        return itemCount > 0 ? position % itemCount : position;
    }
}
