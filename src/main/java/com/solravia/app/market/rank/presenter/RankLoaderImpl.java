/*
 * Fetches the rankings with RxJava. The request runs on an IO thread, the response is checked, and
 * the three ranking lists are reshaped into rows of up to three apps. The rows, or an error, are
 * then delivered to the RankView on the main thread. An exception or an invalid response becomes
 * onError, which ends in showError. Each load call starts a new subscription.
 */
package com.solravia.app.market.rank.presenter;

import android.util.SparseArray;

import com.solravia.app.market.rank.view.RankView;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.http.request.model.RankData;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RankLoaderImpl implements RankLoader {
    private RankView view;

    public RankLoaderImpl(RankView view){
        this.view = view;
    }

    @Override
    public void load() {
        Observable.create(new Observable.OnSubscribe<List<SparseArray<App>>>() {
            @Override
            public void call(Subscriber<? super List<SparseArray<App>>> subscriber) {
                try {
                    // execute() blocks until the response arrives, which is why the work is moved
                    // to Schedulers.io().
                    Response<RankData> resp = AppApiFactory.getInstance().getApi().getRankList().execute();
                    if (isResponseValid(resp)) {
                        RankData.RankListData rankLists = resp.getData().list;
                        // rank2 fills column 0, rank0 column 1 and rank1 column 2.
                        List<SparseArray<App>> models = buildRows(rankLists.rank2, rankLists.rank0, rankLists.rank1);
                        subscriber.onNext(models);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new HttpException());
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer(){
            @Override
            public void onCompleted(){
            }

            @Override
            public void onNext(Object data) {
                // The raw Observer delivers Object, so the value is cast back to the row list that
                // the OnSubscribe emitted.
                showResult((List<SparseArray<App>>)data);
            }

            @Override
            public void onError(Throwable throwable) {
                // Network, parsing and validation failures all end in the same retry screen.
                view.showError();
            }

            public void showResult(List<SparseArray<App>> result) {
                view.showRanks(result);
            }
        });
    }

    /**
     * A response is valid only when it succeeded, data and list are non-null, and at least one of
     * the three lists is non-empty. If all three are empty or null, the view shows retry rather
     * than an empty list.
     */
    private boolean isResponseValid(Response<RankData> response) {
        if (!HttpProxyFactory.isSuccess(response) || response.getData() == null
                || response.getData().list == null) {
            return false;
        }
        RankData.RankListData rankListData = response.getData().list;
        return (rankListData.rank0 != null && !rankListData.rank0.isEmpty()) ||
                (rankListData.rank1 != null && !rankListData.rank1.isEmpty()) ||
                (rankListData.rank2 != null && !rankListData.rank2.isEmpty());
    }

    // One row per index up to the longest of the three lists
    private List<SparseArray<App>> buildRows(List<App> listLeft, List<App> listCenter, List<App> listRight) {
        // With lengths 5, 3 and 0, five rows are built.
        int rowCount = 0;
        if (listLeft != null && listLeft.size() > 0) {
            rowCount = listLeft.size();
        }
        if (listCenter != null && listCenter.size() > rowCount) {
            rowCount = listCenter.size();
        }
        if (listRight != null && listRight.size() > rowCount) {
            rowCount = listRight.size();
        }
        List<SparseArray<App>> rows = new ArrayList();
        for (int i = 0; i < rowCount; i ++) {
            App leftApp = itemAt(i, listLeft);
            App centerApp = itemAt(i, listCenter);
            App rightApp = itemAt(i, listRight);
            // rowCount is the longest list's length, so a row is skipped only when all three lists
            // hold a null element at this index.
            if (leftApp != null || centerApp != null || rightApp != null) {
                // Null apps are still put under their keys. RankAdapter's get returns null either
                // way and hides that cell.
                SparseArray<App> row = new SparseArray(3);
                row.put(0, leftApp);
                row.put(1, centerApp);
                row.put(2, rightApp);
                rows.add(row);
            }
        }
        return rows;
    }

    private App itemAt(int index, List<App> data) {
        // A null list or an index past the end yields null. For example, a 3-long list gives null
        // at index 4.
        return data == null || index >= data.size() ? null : (App) data.get(index);
    }
}
