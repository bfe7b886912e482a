/*
 * Drives the market search screen: it shows a loading state, lays out hot-search entries as
 * wrapped rows of icon-and-title views, and switches to a paged result list when the presenter
 * calls back through the SearchView methods. Every way of searching (editor action, search button,
 * tapping a hot entry) goes through performSearch, which hides the cursor and keyboard around the
 * presenter request. Paging runs from the adapter's end-of-list callback to presenter.loadMore,
 * and the load callbacks swap the footer between spinner, retry and no-more-pages. searchMode
 * records which failure was reported last so onRetry repeats the matching request, and AppManager
 * events redraw the visible rows.
 */
package com.solravia.app.market.search;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.AppRow;
import com.solravia.app.market.PagedLoadingFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.search.presenter.SearchPresenter;
import com.solravia.app.market.search.presenter.SearchPresenterImpl;
import com.solravia.app.market.search.view.SearchView;
import com.solravia.app.market.widget.RecyclerViewPlus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.milevio.upload.StatisticsAgent;

import java.util.List;

public class SearchFragment extends PagedLoadingFragment implements View.OnClickListener, AppListAdapter.LoadMoreListener, SearchView, EventListener {
    private static final int MODE_ITEMS = 1;
    private static final int MODE_HOT_WORD = 2;
    private LinearLayout hotContainer;
    private View listContainer;
    private EditText searchInput;
    private SearchResultAdapter adapter;
    private RecyclerViewPlus listView;
    private SearchPresenter presenter;
    /**
     * Set by showLoadError and showEmpty and read only by onRetry; MODE_ITEMS, the default,
     * retries loadApps and MODE_HOT_WORD retries presenter.retry().
     */
    private int searchMode = MODE_ITEMS;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated calls loadApps on it, with this fragment as its
        // SearchView.
        presenter = new SearchPresenterImpl(this);
        // Paired with removeListener in onDestroy, so onChanged can fire for the whole fragment
        // lifetime, including while no view exists.
        AppManager.getInstance(AppContext.getContext()).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(AppContext.getContext()).removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.search_btn).setOnClickListener(this);
        this.hotContainer = (LinearLayout) view.findViewById(R.id.hot_container);
        this.listContainer = view.findViewById(R.id.list_container);
        RecyclerViewPlus listView = (RecyclerViewPlus) view.findViewById(R.id.list_view);
        this.listView = listView;
        LinearLayoutManager lm = new LinearLayoutManager(AppContext.getContext());
        lm.setReverseLayout(false);
        listView.setLayoutManager(lm);
        searchInput = (EditText) view.findViewById(R.id.search_content);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true; a non-empty field is trimmed
                // and searched, and an empty one does nothing.
                if (!TextUtils.isEmpty(view.getText())) {
                    String keyWord = view.getText().toString().trim();
                    SearchFragment.this.performSearch(keyWord);
                }
                return true;
            }
        });
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performSearch hides the cursor, and touching or typing brings it back; returning
                // false lets the EditText still handle the touch itself.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    searchInput.setCursorVisible(true);
                }

                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchInput.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The loading state shown here stays until a view callback calls hideLoading or showRetry.
        this.presenter.loadApps();
        showLoading();
        showKeyboard();
    }

    @Override
    protected ViewGroup getContainer() {
        // Returns null once the fragment has no view, because findContentContainer checks
        // getView().
        return findContentContainer();
    }

    @Override
    protected void onRetry() {
        showLoading();
        // Repeats the request whose failure set searchMode: loadApps after showLoadError,
        // presenter.retry() after showEmpty.
        if (searchMode == MODE_ITEMS) {
            this.presenter.loadApps();
        } else if (searchMode == MODE_HOT_WORD) {
            this.presenter.retry();
        }
    }

    protected FrameLayout findContentContainer() {
        View rootView = super.getView();
        return rootView == null ? null : (FrameLayout) rootView.findViewById(R.id.content_container);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses searchInput's window token, so it runs while that view still exists.
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            super.getActivity().finish();
        } else if (id == R.id.search_btn) {
            // Unlike the editor action, this text is passed on untrimmed; only a zero-length field
            // gets the toast.
            String keyWord = searchInput.getText().toString();
            if (TextUtils.isEmpty(keyWord)) {
                Toast.makeText(AppContext.getContext(), "请输入搜索内容", 0).show();
            } else {
                performSearch(keyWord);
            }
        }
    }

    /**
     * Shows loading first, hides the cursor until the field is touched or edited, sends the
     * request, then hides the keyboard.
     */
    private void performSearch(String keyWord) {
        showLoading();
        this.searchInput.setCursorVisible(false);
        this.presenter.search(keyWord);
        hideKeyboard();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) super.getActivity().getSystemService("input_method");
        if (imm != null) {
            // toggleSoftInput toggles, so calling it while the keyboard is already shown hides it
            // instead.
            imm.toggleSoftInput(2, 2);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) super.getActivity().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Shows the footer spinner before asking for the next page. onLoadFinished or onLoadStarted
     * later swaps the footer.
     */
    @Override
    public void onReachEnd() {
        super.showFooterLoading();
        this.presenter.loadMore();
    }

    @Override
    protected void onLoadNextPage() {
        // Sends the base class's next-page request through the same path as the adapter's
        // end-of-list callback.
        onReachEnd();
    }

    @Override
    public void onLoadFinished() {
        // Called when no further pages exist: clears any full-screen loading and switches the
        // footer to its no-more-pages state.
        super.hideLoading();
        super.showNoMorePage();
    }

    @Override
    public void onLoadStarted() {
        // Replaces the footer spinner set in onReachEnd with the retry footer.
        super.showFooterRetry();
    }

    @Override
    public void showItems(List<?> items) {
        // Results can come back after the view is gone, so nothing is touched unless isAdded()
        // allows it.
        if (super.isAdded()) {
            this.hotContainer.setVisibility(View.GONE);
            this.listContainer.setVisibility(View.VISIBLE);
            // Each call builds a new adapter, so earlier results and paging progress are
            // discarded; appendItems and replaceItems work on the adapter made here.
            this.adapter = new SearchResultAdapter(super.getActivity(), this);
            this.adapter.setItems(items);
            View footerView = super.getFooterView(this.listView);
            // No footer is added when the base class returns no footer view.
            if (footerView != null) {
                this.adapter.addFooter(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {
                    @Override
                    protected View createView(ViewGroup parent) {
                        return footerView;
                    }
                });
            }

            this.listView.setAdapter(this.adapter);
            super.hideLoading();
        }
    }

    @Override
    public void appendItems(List<AppRow> rows) {
        if (super.isAdded()) {
            // Requires showItems to have created the adapter first.
            this.adapter.appendItems(rows);
        }
    }

    @Override
    public void replaceItems(List<?> items) {
        if (super.isAdded()) {
            this.adapter.setItems(items);
        }
    }

    @Override
    public void showLoadError() {
        // Marks the full item load as the request to repeat on retry.
        this.searchMode = MODE_ITEMS;
        super.showRetry();
    }

    @Override
    public void showEmpty() {
        // An empty result marks presenter.retry() as the retry action; both failure cases show the
        // same retry view.
        this.searchMode = MODE_HOT_WORD;
        super.showRetry();
    }

    @Override
    public void showApps(List<App> apps) {
        if (super.isAdded()) {
            // Entries are packed left to right into rows whose usable width is the screen width
            // minus two dp_22 side margins.
            Point screenSize = new Point();
            Window window = super.getActivity().getWindow();
            if (window != null) {
                WindowManager wm = window.getWindowManager();
                wm.getDefaultDisplay().getSize(screenSize);
                Resources resource = super.getActivity().getResources();
                int width = screenSize.x - resource.getDimensionPixelSize(R.dimen.dp_22) * 2;
                // offset is the fixed width of one entry apart from its title: two dividers, two
                // dp_9 paddings, the icon and dp_13; an entry's full width adds the measured title
                // and the dp_14 gap.
                int offset = resource.getDimensionPixelSize(R.dimen.divider_width) * 2 +
                        resource.getDimensionPixelSize(R.dimen.dp_9) * 2 +
                        resource.getDimensionPixelSize(R.dimen.hot_search_icon_width) +
                        resource.getDimensionPixelSize(R.dimen.dp_13);
                // When even the fixed part cannot fit, no rows are built and the loading state is
                // left showing.
                if (width > offset) {
                    int rightMargin = resource.getDimensionPixelSize(R.dimen.dp_14);
                    int topMargin = resource.getDimensionPixelSize(R.dimen.dp_11);
                    LinearLayout row = createRowLayout();

                    for (int i = 0; i < apps.size(); ++i) {
                        App app = apps.get(i);
                        // Null entries and entries without a title are skipped and get no view.
                        if (app != null && !TextUtils.isEmpty(app.title)) {
                            boolean firstInRow = row.getChildCount() == 0;
                            Paint paint = new Paint();
                            paint.setTextSize(super.getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_12));
                            float textWidth = paint.measureText(app.title);
                            int itemWidth = offset + (int) textWidth + rightMargin;
                            // The first entry of a row is always placed, even when wider than the
                            // remaining width, which can push width below zero; the row joins
                            // hotContainer only here, so a row without entries is never added.
                            if (firstInRow) {
                                // add top margin
                                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
                                p.topMargin = topMargin;
                                this.hotContainer.addView(row);
                                View itemView = createHotWordView(app, row);

                                // The tag is the 1-based index in apps, appended to the statistics
                                // event name when the entry is tapped.
                                itemView.setTag(i + 1);
                                row.addView(itemView);
                                width -= itemWidth;
                            } else if (itemWidth <= width) {
                                View itemView = createHotWordView(app, row);

                                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                                p.leftMargin = rightMargin;
                                itemView.setLayoutParams(p);
                                itemView.setTag(i + 1);
                                row.addView(itemView);
                                width -= itemWidth;
                            } else {
                                // create next row
                                row = createRowLayout();
                                // Decrementing i retries the same entry on the new row, where it
                                // is first and so always placed, which keeps the loop from
                                // stalling; width resets to the full usable width.
                                --i;
                                width = screenSize.x - resource.getDimensionPixelSize(R.dimen.dp_22) * 2;
                            }
                        }
                    }

                    // Loading is hidden only after every row has been built.
                    super.hideLoading();
                    this.hotContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View createHotWordView(final App app, ViewGroup parent) {
        View item = LayoutInflater.from(super.getActivity()).inflate(R.layout.hot_search_item, parent, false);
        if (!TextUtils.isEmpty(app.icon)) {
            SimpleDraweeView icon = (SimpleDraweeView) item.findViewById(R.id.search_icon);
            icon.setImageURI(Uri.parse(app.icon));
        }
        TextView title = (TextView) item.findViewById(R.id.search_title);
        title.setText(app.title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with the entry's title, then puts that title in the field; setting the
                // text fires the TextWatcher, which makes the cursor visible again.
                performSearch(app.title);
                SearchFragment.this.searchInput.setText(app.title);
                if (v.getTag() instanceof Integer) {
                    StatisticsAgent.recordEvent(AppContext.getContext(), "Sstj" + v.getTag());
                }
            }
        });
        return item;
    }

    private LinearLayout createRowLayout() {
        // Each call returns a new, unattached row whose LinearLayout.LayoutParams are
        // MarginLayoutParams, which the top-margin cast in showApps depends on.
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(0);
        row.setGravity(3);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    @Override
    public void onChanged(AppEvent event, Object data) {
        // Redraws only once showItems has made an adapter and while the list view's visibility is
        // not 8; every recognised key, as a Pair's first value or a bare String, triggers the same
        // full redraw, and anything else is ignored.
        if (this.adapter != null && this.listView.getVisibility() != 8) {
            if (data instanceof Pair) {
                Pair<String, String> changeEvent = (Pair) data;
                if (changeEvent.first.equals("pref.app.install") || changeEvent.first.equals("pref.app.remove")) {
                    this.adapter.notifyDataSetChanged();
                } else if (changeEvent.first.equals("pref.upgrade.num")) {
                    this.adapter.notifyDataSetChanged();
                }
            } else if (data instanceof String) {
                if ("pref.download.load.completed".equals(data)) {
                    this.adapter.notifyDataSetChanged();
                } else if ("pref.add.new.download".equals(data)) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
