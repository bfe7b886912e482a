package com.solravia.app.market.game.presenter;

import com.solravia.app.market.AppRow;
import com.solravia.app.market.applist.presenter.ListPresenterImpl;
import com.solravia.app.market.applist.view.ListView;
import com.solravia.app.market.game.view.GameListView;
import com.solravia.app.market.http.PageCall;
import com.solravia.app.market.http.request.AppApiFactory;
import com.solravia.app.market.http.request.model.App;

import java.util.List;

/**
 * Pages a category's games the way the soft list pages its apps.
 */
public class GameListPresenterImpl extends ListPresenterImpl implements GameListPresenter {

    private int cateId;

    public GameListPresenterImpl(final GameListView view) {
        super(new ListView() {
            @Override
            public void showEmpty() {
                view.showErrorState();
            }

            @Override
            public void showPage(List<AppRow> rows) {
                view.showApps(rows);
            }

            @Override
            public void appendPage(List<AppRow> rows) {
                view.appendApps(rows);
            }

            @Override
            public void replacePage(List<AppRow> rows) {
                view.refreshApps(rows);
            }

            @Override
            public void onLoadStarted() {
                view.onLoadFailed();
            }

            @Override
            public void onLoadFinished() {
                view.onLoadFinished();
            }
        });
    }

    @Override
    public void loadApps(int cateId) {
        this.cateId = cateId;
        load();
    }

    @Override
    protected PageCall<App> createCall() {
        return AppApiFactory.getInstance().getApi().getGameList(cateId, 45);
    }
}
