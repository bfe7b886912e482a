package com.solravia.app.market.comment.view;

import com.solravia.app.market.PageLoadCallback;
import com.solravia.app.market.http.request.model.UserInfo;

import java.util.List;

/**
 * The view for show user's comments.
 */
public interface CommentView extends PageLoadCallback {

    /**
     * Show the comments of the selected type. 
     * @param list comment list.
     */
    void showUsers(List<UserInfo> list);

    /**
     * Show comments statistics information.
     * @param ratio formatted percentage of the first two rating counts.
     * @param totalCount total count
     * @param positiveCount first comment count
     * @param neutralCount second comment count
     * @param negativeCount third comment count
     */
    void showCommentStats(String ratio, int totalCount, int positiveCount, int neutralCount, int negativeCount);

    /**
     * Show error view.
     */
    void showErrorView();

    /**
     * Show empty view.
     */
    void showEmptyView();

}
