/*
 * Fetches comment pages one at a time on an IO thread and sorts each page's users into an all list
 * and three per-type lists. It then hands the list for the current tab to the view on the main
 * thread. loadPage builds the paged call on first use and reuses it afterwards, so each later call
 * requests the next page of the same id, and the id passed later is ignored. handleData chooses
 * between the empty, error, retry and finished states, and updates hasMore and the stored page
 * bean that the next loadPage reads. The show methods only switch tabType and redisplay lists that
 * keep growing across pages and are never cleared here.
 */
package com.solravia.app.market.comment.presenter;

import com.solravia.app.market.comment.view.CommentView;
import com.solravia.app.market.http.AbsPageCall;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.AbsPageListResponse;
import com.solravia.app.market.http.bean.PageBean;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.AllTypeComment;
import com.solravia.app.market.http.request.model.CommentData;
import com.solravia.app.market.http.request.model.UserInfo;
import com.solravia.app.market.http.request.model.WordsOnlyComment;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implementation for {@link CommentPresenter}.
 */
public class CommentPresenterImpl implements CommentPresenter {

    private CommentView view;
    private AbsPageCall<CommentData> commentCall;

    /**
     * Tab numbers are one above the user types they show: 1 shows all users, 2 shows type 1, 3
     * shows type 2 and 4 shows type 3. Starting at 2 means the first page shows type-1 users until
     * a show method is called.
     */
    private int tabType = 2;
    /**
     * Starts true so the first loadPage goes ahead. Once it is false, later loadPage calls only
     * report finished and send no request.
     */
    private boolean hasMore = true;
    /**
     * Set by showCommentStats when either count object was missing. While it is true, later pages
     * show the stats again if they carry both objects.
     */
    private boolean countUnavailable;
    /**
     * Last non-null page bean received. When a later page comes back with no list, it decides
     * whether more pages exist.
     */
    private PageBean page;

    private List<UserInfo> allUsers = new ArrayList<UserInfo>();

    private List<UserInfo> positiveUsers = new ArrayList<UserInfo>();
    private List<UserInfo> neutralUsers = new ArrayList<UserInfo>();
    private List<UserInfo> negativeUsers = new ArrayList<UserInfo>();

    public CommentPresenterImpl(CommentView view) {
        this.view = view;
    }

    @Override
    public void loadPage(final int id) {
        // The first call builds the request for this id. Later calls reuse it whatever id they
        // pass, and stop early if the last response said there were no more pages.
        if (commentCall == null) {
            commentCall = AppApiFactory.getInstance().getApi().getComments(id);
        } else {
            if (!hasMore) {
                view.onLoadFinished();
                return;
            }
        }
        Observable.OnSubscribe<CommentData> s = new Observable.OnSubscribe<CommentData>() {
            @Override
            public void call(Subscriber<? super CommentData> subscriber) {
                try {
                    // Runs synchronously on the io scheduler thread. A failed status or null data
                    // is turned into an HttpException, so every failure reaches onError.
                    AbsPageListResponse<CommentData> response = commentCall.executeNextPage();
                    if (HttpProxyFactory.isSuccess(response) && response.getData() != null) {
                        subscriber.onNext(response.getData());
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new HttpException());
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        };
        Observable.create(s).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommentData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure on the first page replaces the screen with the error view. A failure
                // on a later page calls onLoadStarted instead.
                if (commentCall.getRequestPage() == 1) {
                    view.showErrorView();
                } else {
                    view.onLoadStarted();
                }
            }

            @Override
            public void onNext(CommentData t) {
                handleData(t);
            }

            private void handleData(CommentData data) {
                PageBean p = data.getPage();

                // With commentCount present, the page is empty only when the three counts sum to
                // zero, for example 0 + 0 + 0. Without it, the page is empty only when both count
                // and the page bean are missing.
                if (data.commentCount != null) {
                    int commentCount = data.commentCount.commentCount_1 
                            + data.commentCount.commentCount_2 
                            + data.commentCount.commentCount_3;
                    if (commentCount == 0) {
                        view.showEmptyView();
                        return;
                    }
                } else {
                    if (data.count == null && p == null) {
                        view.showEmptyView();
                        return;
                    }
                }

                // A first page with no list steps the call's current page back by one, for example
                // from 1 to 0. It keeps hasMore true so the next loadPage is not cut off before it
                // asks again.
                if (commentCall.getRequestPage() == 1) {
                    if (data.getList() == null) {
                        hasMore = true;
                        commentCall.setNowPage(commentCall.getNowPage() - 1);
                        view.showErrorView();
                    } else {
                        // A missing page bean counts as no more pages.
                        hasMore = p != null && p.hasMore();

                        dispatchUsers(data.getList());
                        // Stats are shown from the first page. countUnavailable then records
                        // whether they were incomplete.
                        showCommentStats(data.count, data.commentCount);
                    }

                } else {
                    // A later page with no list falls back on the previously stored page bean. If
                    // more pages remain, the page counter is rolled back and the view is told to
                    // load again; otherwise control reaches onLoadFinished below.
                    if (data.getList() == null) {
                        hasMore = page != null && page.hasMore();

                        if (hasMore) {
                            commentCall.setNowPage(commentCall.getNowPage() - 1);
                            view.onLoadStarted();
                        }
                    } else {
                        hasMore = p != null && p.hasMore();

                        dispatchUsers(data.getList());
                        // Stats are shown again on later pages only when the first attempt lacked
                        // a count object and this page has both.
                        if (countUnavailable) {
                            if (data.count != null && data.commentCount != null) {
                                showCommentStats(data.count, data.commentCount);
                            }
                        }
                    }
                }

                if (!hasMore) {
                    view.onLoadFinished();
                }

                // The bean is kept only when non-null, so a page without one does not erase the
                // earlier bean that the no-list branch relies on.
                if (p != null) {
                    page = p;
                }
            }
        });
    }

    /**
     * percent is (dataCount_1 + dataCount_2) * 100 / total, with one decimal rounded half up, in
     * the default locale's number format. For counts 3, 1 and 1 it gives 4 * 100 / 5 = 80.0, shown
     * as "80.0%". It stays "0.0%" when count is null.
     */
    private void showCommentStats(AllTypeComment count, WordsOnlyComment commentCount) {
        countUnavailable = commentCount == null || count == null;

        String percent = "0.0%";
        int totalCount = 0;
        if (count != null) {
            int favourableCount = count.dataCount_1 + count.dataCount_2;
            int allCount = favourableCount + count.dataCount_3;
            totalCount = allCount;
            // The cast makes this a double division. For 2 favourable out of 3 it gives 66.666…,
            // which the formatter turns into "66.7".
            double p = ((double) favourableCount * 100 / allCount);
            try {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                nf.setRoundingMode(RoundingMode.HALF_UP);
                nf.setMaximumFractionDigits(1);
                nf.setMinimumFractionDigits(1);
                // Three integer digits is enough for the largest ratio, 100.0.
                nf.setMaximumIntegerDigits(3);
                percent = nf.format(p) + "%";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The three per-type counts stay 0 when commentCount is null.
        int positiveCount = 0;
        int neutralCount = 0;
        int negativeCount = 0;
        if (commentCount != null) {
            positiveCount = commentCount.commentCount_1;
            neutralCount = commentCount.commentCount_2;
            negativeCount = commentCount.commentCount_3;
        }

        view.showCommentStats(percent, totalCount, positiveCount, neutralCount, negativeCount);
    }

    /**
     * Null entries are skipped. Each user goes into its type list and into allUsers, and users of
     * any other type go only into allUsers. Top users are inserted at index 0, so when one page
     * has several top users, the last one ends up first.
     */
    private void dispatchUsers(List<UserInfo> users) {
        for (UserInfo user : users) {
            if (user == null) {
                continue;
            }

            if (user.type == 1) {
                if (user.isTop()) {
                    positiveUsers.add(0, user);
                } else {
                    positiveUsers.add(user);
                }
            }

            if (user.type == 2) {
                if (user.isTop()) {
                    neutralUsers.add(0, user);
                } else {
                    neutralUsers.add(user);
                }
            }

            if (user.type == 3) {
                if (user.isTop()) {
                    negativeUsers.add(0, user);
                } else {
                    negativeUsers.add(user);
                }
            }

            if (user.isTop()) {
                allUsers.add(0, user);
            } else {
                allUsers.add(user);
            }
        }

        // Redisplays the current tab's list now that it has grown.
        if (tabType == 1) {
            view.showUsers(allUsers);
        } else if (tabType == 2) {
            view.showUsers(positiveUsers);
        } else if (tabType == 3) {
            view.showUsers(neutralUsers);
        } else if (tabType == 4) {
            view.showUsers(negativeUsers);
        }
    }

    @Override
    public void showAllUsers() {
        // Only switches the tab and shows users already gathered. Nothing is fetched.
        tabType = 1;
        view.showUsers(allUsers);
    }

    @Override
    public void showPositiveUsers() {
        tabType = 2;
        view.showUsers(positiveUsers);
    }

    @Override
    public void showNeutralUsers() {
        tabType = 3;
        view.showUsers(neutralUsers);
    }

    @Override
    public void showNegativeUsers() {
        tabType = 4;
        view.showUsers(negativeUsers);
    }

}
