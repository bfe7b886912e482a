package com.solravia.app.market.comment.presenter;

/**
 * The presenter for {@link com.solravia.app.market.comment.view.CommentView}.
 */
public interface CommentPresenter {

    /**
     * Load comments page.
     * @param id id used to create the comment request
     */
    void loadPage(int id);

    /**
     * Show all users' comments.
     */
    void showAllUsers();

    /**
     * Show comments of type one users.
     */
    void showTypeOneUsers();

    /**
     * Show comments of type two users.
     */
    void showTypeTwoUsers();

    /**
     * Show comments of type three users.
     */
    void showTypeThreeUsers();

}
