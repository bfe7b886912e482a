package com.solravia.app.market.game.presenter;

import com.solravia.app.market.game.view.GameCategoryView;
import com.solravia.app.market.http.HttpException;
import com.solravia.app.market.http.HttpProxyFactory;
import com.solravia.app.market.http.bean.Response;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.GameCategoryData;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches the game categories on the io scheduler; an empty list counts as an error.
 */
public class CategoryPresenterImpl implements CategoryPresenter {

    private GameCategoryView view;

    public CategoryPresenterImpl(GameCategoryView view) {
        this.view = view;
    }

    @Override
    public void loadCategories() {
        Observable.create(new Observable.OnSubscribe<ArrayList<GameCategoryData.GameTitleInfo>>() {
            @Override
            public void call(Subscriber<? super ArrayList<GameCategoryData.GameTitleInfo>> subscriber) {
                try {
                    Response<GameCategoryData> response = AppApiFactory.getInstance().getApi().getGameCategories().execute();
                    if (HttpProxyFactory.isSuccess(response) && response.getData() != null
                            && response.getData().list != null && !response.getData().list.isEmpty()) {
                        subscriber.onNext(response.getData().list);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new HttpException());
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<GameCategoryData.GameTitleInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.showLoadError();
            }

            @Override
            public void onNext(ArrayList<GameCategoryData.GameTitleInfo> categories) {
                view.showCategories(categories);
            }
        });
    }
}
