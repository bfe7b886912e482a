/*
 * Shows the comments for one app, chosen by the soft_id argument, as a paged list under a summary
 * header with a support percentage, per-kind counts and filter buttons. The presenter drives it:
 * loadData and each reach-end call ask it for a page, and it answers through the CommentView
 * callbacks with comments, stats, an empty or error state, or paging state. The adapter is
 * attached to the RecyclerView from the stats callback, which also hides the full-screen loading.
 * Summary values are kept in fields so the header can be filled whenever it is built.
 * selectedIndex records the selected filter button by its child index in the header.
 */
package com.solravia.app.market.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.PagedLoadingFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.comment.presenter.CommentPresenter;
import com.solravia.app.market.comment.presenter.CommentPresenterImpl;
import com.solravia.app.market.comment.view.CommentView;
import com.solravia.app.market.http.request.model.UserInfo;
import com.solravia.app.market.widget.RecyclerViewPlus;

import java.util.List;

public class CommentsFragment extends PagedLoadingFragment implements CommentView, AppListAdapter.LoadMoreListener {

    private int softId;
    private CommentPresenter presenter;
    private ViewGroup container;
    private RecyclerViewPlus recyclerView;
    private CommentAdapter adapter;
    private LinearLayout headerLayout;
    private TextView percentView;
    private TextView supportRateView;
    private TextView positiveView;
    private TextView neutralView;
    private TextView negativeView;
    /**
     * Child index of the selected filter button in headerLayout. MIN_VALUE means no button is
     * selected yet, and initHeader then selects the positive button.
     */
    private int selectedIndex = Integer.MIN_VALUE;

    /**
     * Latest summary values, kept so refreshHeaderText can apply them once the header views exist.
     */
    private CharSequence percentText;
    private int totalCount;
    private int positiveCount;
    private int neutralCount;
    private int negativeCount;
    private View nonCommentsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments softId stays 0 and is still sent to the presenter.
            softId = bundle.getInt("soft_id");
        }

        presenter = new CommentPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_comments, container, false);

        this.container = (ViewGroup) view.findViewById(R.id.comment_list_container);
        recyclerView = (RecyclerViewPlus) view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Created here but attached to recyclerView only in showCommentStats.
        adapter = new CommentAdapter(getHostActivity(), this);
        // no comments layout.
        nonCommentsView = LayoutInflater.from(getHostActivity()).inflate(R.layout.non_comments_layout, this.container, false);
        // Stays hidden until showEmptyView. It goes into the same container that getContainer
        // hands to the base class.
        nonCommentsView.setVisibility(View.GONE);
        this.container.addView(nonCommentsView);

        return view;
    }

    @Override
    protected void loadData() {
        // Marked loaded before the request, and showErrorView clears the flag again on failure.
        setLoaded(true);
        showLoading();

        presenter.loadPage(softId);
    }

    @Override
    public void showUsers(List<UserInfo> users) {
        if (isAdded()) {
            adapter.setComments(users);

            // An empty page switches the list to its no-more-page state.
            if (users.isEmpty()) {
                showNoMorePage();
            }
        }
    }

    @Override
    public void showCommentStats(String percent, int totalCount, int positiveCount, int neutralCount, int negativeCount) {
        if (isAdded()) {
            updateSummary(percent, totalCount, positiveCount, neutralCount, negativeCount);

            // headerLayout is set only when the adapter calls the header creator. While it is
            // null, this branch registers the header, adds the footer if getFooterView returns
            // one, attaches the adapter and hides the loading view. Once the header exists,
            // updateSummary alone refreshes the numbers.
            if (headerLayout == null) {
                adapter.addHeader(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {

                    @Override
                    protected View createView(ViewGroup parent) {
                        // Builds the header inside the adapter's parent and fills it from the
                        // stored summary fields.
                        initHeader(parent);
                        return headerLayout;
                    }
                });
                final View footerView = getFooterView(recyclerView);
                if (footerView != null) {
                    adapter.addFooter(new RecyclerViewPlus.RecyclerAdapter.ViewCreator() {

                        @Override
                        protected View createView(ViewGroup parent) {
                            return footerView;
                        }
                    });
                }
                recyclerView.setAdapter(adapter);

                hideLoading();
            }
        }
    }

    private void updateSummary(String percent, int totalCount, int positiveCount, int neutralCount, int negativeCount) {
        if (isAdded()) {
            int textSize = getHostActivity().getResources().getDimensionPixelSize(R.dimen.text_size_12);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
            // An empty percent falls back to "0.0%", so percent is never empty below and length()
            // - 1 is at least 0.
            if (TextUtils.isEmpty(percent)) {
                percent = "0.0%";
            }
            SpannableString spannableString = new SpannableString(percent);
            // Shrinks only the last character to text_size_12. For "85.3%" the span covers index 4
            // to 5, the "%".
            spannableString.setSpan(sizeSpan, percent.length() - 1, percent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            this.percentText = spannableString;
            this.totalCount = totalCount;
            this.positiveCount = positiveCount;
            this.neutralCount = neutralCount;
            this.negativeCount = negativeCount;

            refreshHeaderText();
        }
    }

    private void refreshHeaderText() {
        // Does nothing until initHeader has found the header views, and initHeader calls it again
        // after building them.
        if (headerLayout != null) {
            percentView.setText(percentText);
            supportRateView.setText(getHostActivity().getString(R.string.support_rate, totalCount));
            positiveView.setText(getHostActivity().getString(R.string.comment_positive, positiveCount));
            neutralView.setText(getHostActivity().getString(R.string.comment_neutral, neutralCount));
            negativeView.setText(getHostActivity().getString(R.string.comment_negative, negativeCount));
        }
    }

    private void initHeader(ViewGroup parent) {
        if (headerLayout == null) {
            headerLayout = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.comment_list_header, parent, false);
            percentView = (TextView) headerLayout.findViewById(R.id.percent);
            supportRateView = (TextView) headerLayout.findViewById(R.id.support_rate);
            TextView allView = (TextView) headerLayout.findViewById(R.id.all_comments);
            positiveView = (TextView) headerLayout.findViewById(R.id.positive_comments);
            neutralView = (TextView) headerLayout.findViewById(R.id.neutral_comments);
            negativeView = (TextView) headerLayout.findViewById(R.id.negative_comments);
            refreshHeaderText();
            // A new header selects the positive button by default. Otherwise a recorded index is
            // marked again if it is within the header's children and not already selected.
            if (selectedIndex == Integer.MIN_VALUE) {
                positiveView.setSelected(true);
                selectedIndex = headerLayout.indexOfChild(positiveView);
            } else if (selectedIndex < headerLayout.getChildCount() && selectedIndex >= 0 && !headerLayout.getChildAt(selectedIndex).isSelected()) {
                headerLayout.getChildAt(selectedIndex).setSelected(true);
            }

            // All four buttons follow the same pattern. A click on a button other than the
            // selected one selects it and deselects the previous child, but only if selectedIndex
            // is a valid child index, since it may still be the sentinel or -1 from indexOfChild.
            // It then records the new index and asks the presenter for that subset. Clicking the
            // already selected button does nothing.
            allView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = headerLayout.indexOfChild(v);
                    if (index != selectedIndex) {
                        v.setSelected(true);
                        if (selectedIndex < headerLayout.getChildCount() && selectedIndex >= 0) {
                            headerLayout.getChildAt(selectedIndex).setSelected(false);
                        }
                        selectedIndex = index;

                        presenter.showAllUsers();
                    }
                }
            });

            positiveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = headerLayout.indexOfChild(v);
                    if (index != selectedIndex) {
                        v.setSelected(true);
                        if (selectedIndex < headerLayout.getChildCount() && selectedIndex >= 0) {
                            headerLayout.getChildAt(selectedIndex).setSelected(false);
                        }
                        selectedIndex = index;

                        presenter.showPositiveUsers();
                    }
                }
            });

            neutralView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = headerLayout.indexOfChild(v);
                    if (index != selectedIndex) {
                        v.setSelected(true);
                        if (selectedIndex < headerLayout.getChildCount() && selectedIndex >= 0) {
                            headerLayout.getChildAt(selectedIndex).setSelected(false);
                        }
                        selectedIndex = index;

                        presenter.showNeutralUsers();
                    }
                }
            });

            negativeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = headerLayout.indexOfChild(v);
                    if (index != selectedIndex) {
                        v.setSelected(true);
                        if (selectedIndex < headerLayout.getChildCount() && selectedIndex >= 0) {
                            headerLayout.getChildAt(selectedIndex).setSelected(false);
                        }
                        selectedIndex = index;

                        presenter.showNegativeUsers();
                    }
                }
            });
        }
    }

    @Override
    public void onReachEnd() {
        // Shows the footer spinner, then requests more with the same softId-only call used for the
        // first load; no page number is passed from here.
        showFooterLoading();

        presenter.loadPage(softId);
    }

    @Override
    protected void onLoadNextPage() {
        // The base class's next-page request takes the same path as reaching the end of the list.
        onReachEnd();
    }

    @Override
    public void showErrorView() {
        // Clears the flag that loadData set, then offers retry. onRetry runs loadData again, which
        // sets the flag back.
        setLoaded(false);

        showRetry();
    }

    @Override
    public void showEmptyView() {
        // nonCommentsView exists only after onCreateView, so an earlier call does nothing.
        if (nonCommentsView != null) {
            nonCommentsView.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    @Override
    protected void onRetry() {
        loadData();
    }

    @Override
    protected ViewGroup getContainer() {
        // The list container, which also holds nonCommentsView.
        return container;
    }

    @Override
    public void onLoadStarted() {
        // A load start shows the footer's retry state, and onLoadFinished shows the no-more-page
        // state.
        showFooterRetry();
    }

    @Override
    public void onLoadFinished() {
        showNoMorePage();
    }
}
