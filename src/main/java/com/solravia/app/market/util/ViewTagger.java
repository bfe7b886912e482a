/*
 * Lets a View carry many int-keyed values through its single tag slot by storing a ViewTagger
 * there, with the values kept in a SparseArray created on first put. setTag creates and installs
 * the tagger when the view has none, while getTag returns null without creating one. A view whose
 * tag is any other object makes both throw RuntimeException.
 */
package com.solravia.app.market.util;

import android.util.SparseArray;
import android.view.View;

public class ViewTagger {
    public Object tag = null;

    public SparseArray<Object> values = null;

    private static ViewTagger getOrCreateTagger(View view, boolean create) {
        Object t = view.getTag();
        ViewTagger tagger;
        if (t == null) {
            if (create) {
                tagger = new ViewTagger();
                view.setTag(tagger);
            } else {
                tagger = null;
            }
        } else if (t instanceof ViewTagger) {
            tagger = (ViewTagger) t;
        } else {
            throw new RuntimeException("View already has a tag that is not a ViewTagger");
        }
        return tagger;
    }

    public static Object getTag(View view, int key) {
        ViewTagger tagger = getOrCreateTagger(view, false);
        return tagger == null ? null : tagger.get(key);
    }

    public static void setTag(View view, int key, Object value) {
        ViewTagger tagger = getOrCreateTagger(view, true);
        tagger.put(key, value);
    }

    public void put(int key, Object value) {
        // put and get lock on the tagger so values is created once and read consistently.
        synchronized (this) {
            if (values == null) {
                values = new SparseArray<Object>();
            }
            values.put(key, value);
        }
    }

    public Object get(int key) {
        synchronized (this) {
            return values == null ? null : values.get(key);
        }
    }
}
