/*
 * Looks up a comment row's avatar and text views once by id when the row is created, so
 * CommentAdapter.bindComment can fill them on every bind without searching the layout again.
 */
package com.solravia.app.market.detail;

import android.view.View;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.facebook.drawee.view.SimpleDraweeView;

class CommentViewHolder extends RecyclerViewPlus.RecyclerAdapter.ViewHolder {

    SimpleDraweeView avatar;
    TextView nickname;
    TextView time;
    TextView content;

    CommentViewHolder(View v) {
        super(v);

        avatar = (SimpleDraweeView) v.findViewById(R.id.user_portrait);
        nickname = (TextView) v.findViewById(R.id.user_nickname);
        time = (TextView) v.findViewById(R.id.comment_time);
        content = (TextView) v.findViewById(R.id.comment_content);
    }
}
