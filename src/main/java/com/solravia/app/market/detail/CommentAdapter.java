/*
 * Backs the comment list by keeping its own copy of the comments, inflating one row layout for
 * every item and filling each row from a UserInfo when it is bound. Binding the last comment fires
 * the load-more listener, so reaching the end of the list is what asks the owner for another page.
 * Every view in a row is written on every bind, including resets, because RecyclerView reuses
 * holders and any view left unset would keep an earlier comment's value.
 */
package com.solravia.app.market.detail;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.UserInfo;
import com.solravia.app.market.util.DateUtils;
import com.solravia.app.market.widget.RecyclerViewPlus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends RecyclerViewPlus.RecyclerAdapter {

    private Context context;

    /**
     * The adapter owns this list, and setComments replaces its contents rather than keeping the
     * caller's list.
     */
    private List<UserInfo> comments = new ArrayList<>();

    private AppListAdapter.LoadMoreListener listener;

    CommentAdapter(Context context, AppListAdapter.LoadMoreListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the old rows are dropped and
     * the whole list is redrawn.
     */
    void setComments(List<UserInfo> comments) {
        if (comments != null) {
            this.comments.clear();
            this.comments.addAll(comments);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    protected int getItemViewType(int position) {
        // Every row has the same type, and onCreateViewHolder ignores the type it is given.
        return 1;
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
        // Binding the final comment means the list has reached its end, so the listener starts
        // loading the next page before the row is filled.
        if (listener != null && position == getItemCount() - 1) {
            listener.onReachEnd();
        }

        if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        }
    }

    private void bindComment(CommentViewHolder holder, int position) {
        UserInfo userInfo = comments.get(position);
        // A null entry still takes a position, but its row is hidden rather than removed.
        if (userInfo == null) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                holder.avatar.setImageURI(Uri.parse(userInfo.avatar));
            } else {
                // Clears the image so a reused row does not keep the previous user's avatar.
                holder.avatar.setImageURI((String) null);
            }
            // Prefers uname and falls back to name when uname is empty.
            if (TextUtils.isEmpty(userInfo.uname)) {
                holder.nickname.setText(userInfo.name);
            } else {
                holder.nickname.setText(userInfo.uname);
            }
            if (userInfo.isTop()) {
                holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.appdetail_wonderful, 0);
            } else {
                holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (TextUtils.isEmpty(userInfo.comment)) {
                holder.content.setText("");
            } else {
                holder.content.setText(userInfo.comment);
            }

            // Today's comments show only the zero-padded time, so 9:05 becomes "09:05". Older
            // comments show the first ten characters of the string, its yyyy-MM-dd part. A date
            // that fails to parse, or is shorter than ten characters, lands in the catch and
            // leaves the time blank.
            try {
                if (!TextUtils.isEmpty(userInfo.date)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    Date date = sdf.parse(userInfo.date);

                    if (DateUtils.isSameDay(date, new Date())) {
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        c.setTime(date);
                        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                        if (hour.length() < 2) {
                            hour = "0" + hour;
                        }
                        String minute = String.valueOf(c.get(Calendar.MINUTE));
                        if (minute.length() < 2) {
                            minute = "0" + minute;
                        }
                        String time = hour + ":" + minute;

                        holder.time.setText(time);
                    } else {
                        holder.time.setText(userInfo.date.substring(0, 10));
                    }
                } else {
                    holder.time.setText("");
                }
            } catch (Throwable e) {
                holder.time.setText("");
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.detail_comment_item, parent, false));
    }
}
