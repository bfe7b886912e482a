/*
 * Lets a list adapter show fixed header and footer views around its items. RecyclerAdapter is not
 * itself a RecyclerView adapter; it owns an inner wrapper, which is what the view actually gets.
 * The wrapper puts headers first and footers last, and shifts the remaining positions down to the
 * subclass's own item positions. Header and footer view types encode their list index in two
 * reserved negative ranges, so a subclass's view types must stay outside them. Subclasses supply
 * the count, creation and binding, and refresh through notifyDataSetChanged here.
 */
package com.solravia.app.market.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose adapter lists its own items between header and footer views. Adapters
 * work in their own positions; the headers come first.
 */
public class RecyclerViewPlus extends RecyclerView {

    public RecyclerViewPlus(Context context) {
        super(context);
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hands the view the wrapper, so headers and footers are counted; null clears the adapter.
     */
    public void setAdapter(RecyclerAdapter adapter) {
        super.setAdapter(adapter == null ? null : adapter.wrapper);
    }

    public abstract static class RecyclerAdapter {
        /**
         * Header i gets type Integer.MIN_VALUE + i.
         */
        private static final int HEADER_TYPE = Integer.MIN_VALUE;
        /**
         * Footer j gets type MIN_VALUE / 2 + j, that is -1073741824 + j, a range apart from the
         * headers while they number fewer than 2^30.
         */
        private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

        private final List<ViewCreator> headers = new ArrayList<>();
        private final List<ViewCreator> footers = new ArrayList<>();
        private final Adapter<ViewHolder> wrapper = new Adapter<ViewHolder>() {
            @Override
            public int getItemCount() {
                // For example, 2 headers, 5 items and 1 footer give 8 rows.
                return headers.size() + RecyclerAdapter.this.getItemCount() + footers.size();
            }

            @Override
            public int getItemViewType(int position) {
                int items = RecyclerAdapter.this.getItemCount();
                if (position < headers.size()) {
                    // With 2 headers and 5 items, position 1 gives HEADER_TYPE + 1, the second
                    // header.
                    return HEADER_TYPE + position;
                } else if (position >= headers.size() + items) {
                    // Position 7 gives FOOTER_TYPE + 7 - 2 - 5, that is FOOTER_TYPE + 0, the first
                    // footer; position 3 asks the subclass for item 1's type.
                    return FOOTER_TYPE + position - headers.size() - items;
                }
                return RecyclerAdapter.this.getItemViewType(position - headers.size());
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Decodes the type back into an index into headers or footers, so the creator
                // makes a new view for each holder the view asks for.
                if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
                    return new ViewHolder(headers.get(viewType - HEADER_TYPE).createView(parent));
                } else if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
                    return new ViewHolder(footers.get(viewType - FOOTER_TYPE).createView(parent));
                }
                // Every other type belongs to the subclass.
                return RecyclerAdapter.this.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                int item = position - headers.size();
                // Header and footer rows have nothing to bind, so only item positions reach the
                // subclass, shifted down by the header count.
                if (item >= 0 && item < RecyclerAdapter.this.getItemCount()) {
                    RecyclerAdapter.this.onBindViewHolder(holder, item);
                }
            }
        };

        public abstract int getItemCount();

        protected int getItemViewType(int position) {
            return 0;
        }

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        protected abstract void onBindViewHolder(ViewHolder holder, int position);

        /**
         * A new header shifts every item's position, so the whole list is refreshed.
         */
        public void addHeader(ViewCreator creator) {
            headers.add(creator);
            notifyDataSetChanged();
        }

        public void addFooter(ViewCreator creator) {
            footers.add(creator);
            notifyDataSetChanged();
        }

        /**
         * Subclasses must notify through here, because only the wrapper is attached to the view.
         */
        public void notifyDataSetChanged() {
            wrapper.notifyDataSetChanged();
        }

        /**
         * Makes a header's or a footer's view.
         */
        public abstract static class ViewCreator {
            protected abstract View createView(ViewGroup parent);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
