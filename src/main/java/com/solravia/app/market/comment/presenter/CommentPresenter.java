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
     * Show the positive comments (user type 1).
     */
    void showPositiveUsers();

    /**
     * Show the neutral comments (user type 2).
     */
    void showNeutralUsers();

    /**
     * Show the negative comments (user type 3).
     */
    void showNegativeUsers();

}
