/*
 * Shows the app list in a vertical RecyclerView and opens a PrivacyDialog for a tapped app. The
 * fragment acts as the view for an InstallListPresenter and as a PrivacyShortcutManager listener.
 * onViewCreated creates the presenter, builds the views, starts loading and registers the
 * listener, and onDestroy unregisters it. The presenter calls back into showApps, which sorts the
 * list by sort index before handing it to the adapter.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapters.PrivacyAppAdapter;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.home.adapters.decoration.ColorDividerDecoration;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.statistics.ReportService;

import java.util.Collections;
import java.util.List;

public class PrivacyInstallFragment extends BaseFragment<HomeContract.Presenter> implements HomeContract.View, PrivacyShortcutManager.ShortcutListener {
    private RecyclerView recyclerView;
    private HomeContract.Presenter presenter;
    private PrivacyAppAdapter adapter;
    private CommonLoadingView loadingView;
    private String logTag = "PrivacyInstallFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout attributes on the layout's root view are not applied.
        return inflater.inflate(R.layout.fragment_privacy_install, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener in onViewCreated so the manager stops calling this fragment.
        PrivacyShortcutManager.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated( View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The constructor calls setPresenter, so presenter is set by the time start runs.
        // initViews runs before start so the adapter exists when showApps is called.
        new InstallListPresenter(this);
        initViews(v);
        presenter.start();
        PrivacyShortcutManager.getInstance().addListener(this);
        ReportService.reportEvent("privacy_list_show");
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_privacy_install);
        loadingView = (CommonLoadingView) v.findViewById(R.id.fragment_privacy_progressbar);
        adapter = new PrivacyAppAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new ColorDividerDecoration(getActivity(), RecyclerView.VERTICAL, 1,
                        getResources().getColor(R.color.color_cccccc)));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new PrivacyAppAdapter.PrivacyClickListener() {
            @Override
            public void onItemClick(int position, AppInfo appInfo) {
                // The dialog opens only when isRapidClick returns true.
                if (AppUiUtils.isRapidClick()) {
                    if (appInfo == null) {
                        return ;
                    }
                    PrivacyDialog privacyDialog = new PrivacyDialog();
                    Bundle args = new Bundle();
                    args.putString(AppConstants.PACKAGE_EXTRA, appInfo.getPackageName());
                    args.putString(AppConstants.APPNAME_EXTRA, appInfo.getName());
                    int resId = PrivacyShortcutManager.getInstance().getIconResId(appInfo.getPackageName());
                    // Zero means there is no icon resource, so the key is left out of the
                    // arguments.
                    if (resId != 0) {
                        args.putInt(AppConstants.ICON_ID_EXTRA, resId);
                    }
                    privacyDialog.setArguments(args);
                    privacyDialog.show(getFragmentManager(), "dialog");
                }
            }
        });
    }

    @Override
    public void showApps( List<AppInfo> apps, int externalApps) {
        // A null or empty list leaves the adapter's current items unchanged.
        if (apps != null && apps.size() > 0) {
            // Sorts in place by ascending sort index, e.g. 3, 1, 2 become 1, 2, 3.
            // Collections.sort is stable, so entries with equal indexes keep the presenter's
            // order: recommended, then installed, then loaded apps.
            Collections.sort(apps, (o1, o2) -> {
                if (o1.getSortIndex() - o2.getSortIndex() > 0) {
                    return 1;
                }
                if (o1.getSortIndex() == o2.getSortIndex()) {
                    return 0;
                }
                return -1;
            });
            adapter.setItems(apps);
        }
    }

    @Override
    public void showBanners() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void showError(Throwable error) {
        // Errors are only logged, and the loading view stays visible.
        EsLog.d(logTag, "error is == " + error);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        if (extras == null) {
            return;
        }
        // A missing action defaults to an empty string, so only the privacy event redraws the
        // rows.
        String action = extras.getString(AppConstants.EVENT_ACTION_KEY, "");
        if (action.equals(AppConstants.EVENT_PRIVACY_KEY)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
