/*
 * Presents one App in a dialog with its icon, title, size, download count and download button,
 * then adds a detail tab and a comments tab once the presenter returns the full details. show
 * wraps the App in the arguments, and onCreate checks it and registers with AppManager.
 * onViewCreated binds the basic fields, and onActivityCreated sizes the window and requests the
 * details. Loading covers the pager area until showApp builds the tabs or showLoadError offers
 * retry. A QR code overlay shows an image the presenter supplies for the app's url, and while the
 * dialog is resumed a new-download event rebinds the button to an existing download task.
 */
package com.solravia.app.market.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravia.app.market.AppListAdapter;
import com.solravia.app.market.LoadingStateFragment;
import com.solravia.app.market.R;
import com.solravia.app.market.comment.presenter.DetailPresenter;
import com.solravia.app.market.comment.presenter.DetailPresenterImpl;
import com.solravia.app.market.comment.view.DetailView;
import com.solravia.app.market.download.DownloadController;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.log.Logger;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppEvent;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.os.EventListener;
import com.solravia.app.market.util.ApplicationUtils;
import com.solravia.app.market.widget.download.DownloadStatusBtn;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.io.Serializable;

public class DetailDialogFragment extends LoadingStateFragment implements View.OnClickListener, DetailView, EventListener {

    private App app;
    private DetailPresenter presenter;
    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView sizeView;
    private TextView userVolumeView;
    private DownloadStatusBtn downloadBtn;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private SimpleDraweeView qrCodeView;
    private View qrDialogView;
    private RelativeLayout pagerContainer;

    public static DetailDialogFragment newInstance(App app) {
        DetailDialogFragment f = new DetailDialogFragment();

        Bundle args = new Bundle();
        // The App travels as a Serializable argument, and onCreate reads it back under the same
        // key.
        args.putSerializable("app", app);
        f.setArguments(args);

        return f;
    }

    public static void show(Activity activity, App app) {
        // Does nothing unless activity is a FragmentActivity and app is non-null, because the
        // support FragmentManager is needed.
        if (activity != null && app != null && activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            DetailDialogFragment fragment = DetailDialogFragment.newInstance(app);
            fragment.show(fm, "NoticeDialogFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("app");
            // A missing App, or one with an empty url, dismisses the dialog at once. The return
            // skips setting up the presenter and listener, so presenter stays null in that case.
            if (!(serializable instanceof App) || TextUtils.isEmpty(((App) serializable).url)) {
                dismiss();
                return;
            } else {
                app = (App) serializable;
            }
        } else {
            // Without arguments the dialog is dismissed, but the setup below still runs with app
            // left null.
            dismiss();
        }

        presenter = new DetailPresenterImpl(this);

        AppManager appManager = AppManager.getInstance(AppContext.getContext());
        // Registered here and removed in onDestroy, and events arrive in onChanged.
        appManager.addListener(this);
    }

    /**
     * Empty, with no superclass call, so nothing is saved for restoring this dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppManager appManager = AppManager.getInstance(AppContext.getContext());
        appManager.removeListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the dialog style; the window size is set later in onActivityCreated.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the superclass call so getLoadingParent already returns the pager area
        // if the superclass asks for it there.
        pagerContainer = (RelativeLayout) view.findViewById(R.id.pager_container);
        super.onViewCreated(view, savedInstanceState);

        // 显示内容
        iconView = (SimpleDraweeView) view.findViewById(R.id.detail_icon);
        titleView = (TextView) view.findViewById(R.id.title);
        sizeView = (TextView) view.findViewById(R.id.size);
        userVolumeView = (TextView) view.findViewById(R.id.user_volume);
        ImageView closeView = (ImageView) view.findViewById(R.id.close);
        downloadBtn = (DownloadStatusBtn) view.findViewById(R.id.download_btn);
        TextView qrCodeTextView = (TextView) view.findViewById(R.id.show_qr_code);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tab_container);
        viewPager = (ViewPager) view.findViewById(R.id.content_container);
        qrDialogView = view.findViewById(R.id.qr_dialog);

        // Fills the header from the App passed in, and showApp repeats this with the loaded
        // details.
        bindApp();

        closeView.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        qrCodeTextView.setOnClickListener(this);
        qrDialogView.setOnClickListener(this);
    }

    @Override
    protected void onRetry() {
        if (app != null) {
            showLoading();
            presenter.loadAppDetail(app.softId);
        }
    }

    @Override
    protected ViewGroup getLoadingParent() {
        return pagerContainer;
    }

    private void bindApp() {
        if (app != null) {
            if (!TextUtils.isEmpty(app.icon)) {
                iconView.setImageURI(Uri.parse(app.icon));
            }
            titleView.setText(app.title);
            sizeView.setText(app.fileLength);
            // totalDown is turned into a string first, then formatted by
            // ApplicationUtils.formatCount.
            userVolumeView.setText(ApplicationUtils.formatCount(String.valueOf(app.totalDown)));

            AppListAdapter.bindDownloadButton(downloadBtn, app, getActivity(), 5);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // A tap outside the dialog cancels it. The window takes the fixed detail_width by
            // detail_height size from dimens.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                Resources resources = AppContext.getContext().getResources();
                window.setLayout(resources.getDimensionPixelSize(R.dimen.detail_width), resources.getDimensionPixelSize(R.dimen.detail_height));
            }
        }

        // A dialog dismissed at creation, for a missing app or one without url, loads nothing.
        if (app != null) {
            showLoading();
            presenter.loadAppDetail(app.softId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear presenter cache
        if (presenter != null) {
            presenter.clearCache();
        }
    }

    @Override
    public void onClick(View v) {
        // show_qr_code reads app.url, which onCreate required to be non-empty.
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.download_btn) {
            DownloadController.getInstance().handleViewClick(v);
        } else if (id == R.id.show_qr_code) {
            showQrCode(app.url);
        } else if (id == R.id.qr_dialog) {
            // Closing the overlay drops qrCodeView, so showQrImage ignores a QR image that arrives
            // afterwards.
            qrDialogView.setVisibility(View.GONE);
            qrCodeView = null;
        }
    }

    private void showQrCode(String url) {
        if (getActivity() != null) {
            // The target view is set before the request so showQrImage has somewhere to put the
            // result.
            qrCodeView = (SimpleDraweeView) qrDialogView.findViewById(R.id.qr_code);
            qrDialogView.setVisibility(View.VISIBLE);

            presenter.showQrCode(url);
        }
    }

    @Override
    public void showQrImage(String url) {
        // Skips results for a closed overlay or a detached fragment.
        if (qrCodeView != null && isAdded()) {
            qrCodeView.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void showApp(App app) {
        // Ignores results after the fragment is detached. Otherwise it stores the loaded App,
        // binds the header again and builds the tabs.
        if (isAdded()) {
            this.app = app;
            bindApp();

            initViewPager();
        }
    }

    @Override
    public void showLoadError() {
        // Shows retry, and onRetry reloads the details with the same softId.
        showRetry();
    }

    private void initViewPager() {
        if (getActivity() != null && app != null) {
            Logger.log("detail", "initViewPager");

            // The tabs come in this order: index 0 is the detail page with the comma-separated
            // image list and summary, and index 1 is the comments for app.softId.
            final FragmentPagerItems.Creator tabCreator = FragmentPagerItems.with(getActivity());

            Bundle detail = new Bundle();
            detail.putString("img_info", app.smallImg);
            detail.putString("introduce", app.summary);
            tabCreator.add(getString(R.string.detail_title), SubDetailFragment.class, detail);

            Bundle comment = new Bundle();
            comment.putInt("soft_id", app.softId);
            tabCreator.add(getString(R.string.comment_title), CommentsFragment.class, comment);

            FragmentStatePagerItemAdapter pagerAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), tabCreator.create());

            viewPager.setAdapter(pagerAdapter);

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

                @Override
                public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                    View view = inflater.inflate(R.layout.game_tab, container, false);
                    TextView titleView = (TextView) view.findViewById(R.id.tab_title);
                    // Only the comments tab, position 1, gets a count title, and only when
                    // commentTotal is above zero; for example, 12 is formatted into
                    // comment_count_title. Otherwise the adapter's title is used.
                    if (position == 1 && app.commentTotal > 0) {
                        titleView.setText(DetailDialogFragment.super.getString(R.string.comment_count_title, new Object[]{app.commentTotal}));
                    } else {
                        titleView.setText(adapter.getPageTitle(position));
                    }

                    return view;
                }
            });
            tabLayout.setViewPager(viewPager);

            // The tabs replace the loading view started in onActivityCreated or onRetry.
            hideLoading();
        }
    }

    private void resumeDownloadStatus() {
        if (downloadBtn != null) {
            DownloadController controller = DownloadController.getInstance();
            // Reads the url stored on the button under R.id.download_url, and a missing or
            // non-string tag skips the lookup.
            Object obj = downloadBtn.getTag(R.id.download_url);
            if (obj instanceof String) {
                // Already exist a download task for this app.
                DownloadTask task = controller.findTask((String) obj);
                if (task != null) {
                    // Attaches the button as the existing task's view and hands the task the
                    // current activity.
                    task.bindViews(new DownloadItemView[]{downloadBtn});
                    task.setActivity(getActivity());
                }
            }
        }
    }

    @Override
    public void onChanged(AppEvent event, Object data) {
        // Reacts only while resumed, and only to the "pref.add.new.download" string; the event
        // type is not checked.
        if (isResumed()) {
            if (data instanceof String && "pref.add.new.download".equals(data)) {
                resumeDownloadStatus();
            }
        }
    }
}
