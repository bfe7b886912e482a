/*
 * Fetches the recommendation data off the main thread and reports the outcome to a SearchCallback
 * view. A response counts only if the HTTP layer reports success, the data is non-null, and the
 * tuijian, banana and appList collections are all non-empty. Anything else, including any thrown
 * error, ends in showEmptyState. On success the view first gets showResults with the flattened
 * list and then showBanners with the banner list and the first tuijian entry, in that order.
 */
package com.solravia.app.market.recommend.presenter;

import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.RecommendData;
import com.solravia.app.market.http.request.model.RecommendListData;
import com.solravia.app.market.search.callback.SearchCallback;
import com.solravia.app.market.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendPresenterImpl implements RecommendPresenter {

    /**
     * The view is held for the presenter's lifetime and called back on the main thread.
     */
    private SearchCallback view;

    public RecommendPresenterImpl(SearchCallback view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // The request runs on the io scheduler and results are delivered on the main thread. Any
        // thrown error or rejected response reaches the view as showEmptyState.
        Observable.create(new Observable.OnSubscribe<RecommendData>() {
            @Override
            public void call(Subscriber<? super RecommendData> subscriber) {
                try {
                    // execute() blocks, which is acceptable only because subscribeOn moves this
                    // call onto the io scheduler.
                    final Response<RecommendData> response = AppApiFactory.getInstance().getApi().getRecommendData().execute();
                    if (isValidResponse(response)) {
                        subscriber.onNext(response.getData());
                        subscriber.onCompleted();
                    } else {
                        // A response that fails validation is reported as an HttpException, so the
                        // view treats it like a network failure.
                        subscriber.onError(new HttpException());
                    }
                } catch (Throwable e) {
                    // Catching Throwable routes network, parsing and runtime failures to the same
                    // onError path.
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RecommendData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.showEmptyState();
            }

            @Override
            public void onNext(RecommendData recommends) {
                handleData(recommends);
            }

            public void handleData(RecommendData recommends) {
                view.showResults(buildItemList(recommends));
                // get(0) cannot fail here, because isValidResponse has already rejected an empty
                // tuijian list.
                view.showBanners(recommends.banana, recommends.tuijian.get(0));
            }
        });
    }

    /**
     * Each group with a non-empty softList adds its title (an empty string when null) followed by
     * the paginated apps; groups with a null or empty softList are left out entirely. Example:
     * groups A with 3 apps and B with none yield ["A", then paginate(A's apps)].
     */
    private List<Object> buildItemList(RecommendData result) {
        List<RecommendListData> appList = result.appList;
        List<Object> list = new ArrayList<>();
        for (RecommendListData item : appList) {
            if (item.softList != null && !item.softList.isEmpty()) {
                list.add(item.title == null ? "" : item.title);
                list.addAll(ApplicationUtils.paginate(item.softList));
            }
        }

        return list;
    }

    private boolean isValidResponse(Response<RecommendData> response) {
        boolean isValid = HttpProxyFactory.isSuccess(response) && response.getData() != null;
        if (isValid) {
            RecommendData result = response.getData();
            boolean hasTuijian = result.tuijian != null && !result.tuijian.isEmpty();
            boolean hasBanana = result.banana != null && !result.banana.isEmpty();
            boolean hasAppList = result.appList != null && !result.appList.isEmpty();

            // All three collections must be present, because handleData reads each of them.
            if (!(hasTuijian && hasBanana && hasAppList)) {
                isValid = false;
            }
        }

        return isValid;
    }
}
