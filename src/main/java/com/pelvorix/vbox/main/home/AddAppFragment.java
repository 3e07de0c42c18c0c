/*
 * Shows a grid of installed apps that the user checks and hands back to the calling activity as
 * its result. onViewCreated reports the show, registers a receiver for system-dialog closes, wires
 * the adapter's selection and load-more callbacks, and starts an AppListPresenter scan (after a
 * 2000 ms delay for the new-user source). The scanner calls back into showAppList and updateItem,
 * which fill the adapter and maintain three lists: pinnedApps (filled through updateSelectedApps
 * and headed by a title item), selectedApps and recommendedApps. The add button turns the checked
 * apps into ApkDataLite entries, sets them as the result and finishes the activity; onDestroyView
 * stops the scan and unregisters the receiver.
 */
package com.pelvorix.vbox.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tracking.events.EventTracker;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapters.AppListAdapter;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.HomeItem;
import com.pelvorix.vbox.main.home.models.TextItem;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAppFragment
    extends BaseFragment<VipMemberContracts.InstalledAppsView>
    implements VipMemberContracts.InstalledAppsPresenter
{
    /**
     * REASON_KEY and HOME_KEY are the extra name and the value that homeKeyReceiver matches in a
     * close-system-dialogs broadcast.
     */
    private static final String REASON_KEY = "reason";

    private static final String HOME_KEY = "homekey";

    private static final int INITIAL_FLAG = 1;

    private CommonLoadingView loadingView;

    private Handler handler;

    /**
     * Set true when the adapter asks for another page; while it is true, showAppList does not
     * preselect the first app, so later pages add no picks of their own.
     */
    private boolean loadingInProgress;

    /**
     * True from reloadApps until the next showAppList, which then replaces recommendedApps instead
     * of appending, skips preselection and rebuilds the list with pinnedApps on top.
     */
    private boolean refreshing;

    /**
     * Posted with a 2000 ms delay for the new-user source and removed in onDestroyView, so the
     * scan cannot start after the view is gone.
     */
    private Runnable loadRunnable;

    /**
     * Posted 500 ms after goToAppPicker hides this fragment, to hand pinnedApps to the host
     * activity.
     */
    private Runnable notifyRunnable;

    /**
     * Every item delivered by showAppList, minus pinned ones, kept so updateSelectedApps can
     * rebuild the adapter as pinned apps followed by these.
     */
    private List<HomeItem> recommendedApps;

    private RecyclerView  recyclerView;

    private AppListAdapter adapter;

    private TextView addButton;

    /**
     * The attached activity when it implements AppSelectionHost; otherwise it stays null.
     */
    private AppSelectionHost host;

    /**
     * Created in onViewCreated, and lazily in reloadApps and in the reset action of onAppChecked;
     * its results come back through showAppList and updateItem.
     */
    private AppListPresenter scanner;

    /**
     * Number of grid columns; also the maximum number of recommended apps that are precheckd for
     * new users.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * After the first updateSelectedApps call, element 0 is a TextItem title and the apps follow;
     * showAppList strips these apps from later scan results so each one appears only once.
     */
    List <HomeItem> pinnedApps;

    /**
     * Apps checked by the user or preselected, excluding apps that are already pinned;
     * onAppChecked adds an app on its first check and removes it on the next.
     */
    List <HomeItem> selectedApps;

    /**
     * Read from the fragment arguments in onAttach, so each instance keeps its own value, also
     * when the framework recreates it.
     */
    private String source;

    /**
     * The pulse currently running on addButton; it is cancelled and nulled when the count drops to
     * zero, when the button is clicked, or when the guide is shown.
     */
    private AnimatorSet animatorSet;

    private RecommendListener recommendListener;

    /**
     * A/B test mode read in onViewCreated and passed to every AppListPresenter; it is empty before
     * then.
     */
    private String testModule = "";

    /**
     * Only reports events, and only when the reason extra equals HOME_KEY; it changes no UI state.
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(REASON_KEY);
                if(reason != null) {
                    if(reason.equals(HOME_KEY)) {
                        ReportService.reportEvent("addapp_dialog_home_pressed");
                        TraceHelper.logEvent("addapp_dialog_home_pressed");
                    }
                }
            }
        }
    };


    /**
     * Implemented by the host activity to receive the pinned list from notifyRunnable.
     */
    public interface AppSelectionHost{
        void onSelectedAppsUpdated(List<HomeItem> selectInfo);
    }

    /**
     * The source is kept in the fragment arguments; see the note on source.
     */
    public static AddAppFragment newInstance(String source) {
        AddAppFragment fragment = new AddAppFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Sets RESULT_OK carrying only the back_from marker and no app list; the activity is not
     * finished here.
     */
    private void returnToCaller() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("back_from", "ListAppFragment");
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
    }

    public AddAppFragment() {
        // The no-argument Handler binds to the looper of the thread that builds the fragment; all
        // lists are created here so the callbacks never see a null list.
        handler = new Handler();
        loadingInProgress = false;
        refreshing = false;
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        };

        notifyRunnable = new Runnable() {
            @Override
            public void run() {
                host.onSelectedAppsUpdated(pinnedApps);
            }
        };
        recommendedApps = new ArrayList<>();
        pinnedApps = new ArrayList<>();
        selectedApps = new ArrayList<>();
    }

    /**
     * Requires scanner to be set, which is why loadRunnable is posted only after onViewCreated has
     * created it.
     */
    private void startScan() {
        EsLog.e("cms", "TestModule = " + testModule);
        scanner.start();
        getPresenter().showLoading();
    }

    private void registerHomeKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getActivity().registerReceiver(homeKeyReceiver, intentFilter);
    }

    /**
     * Reports the number of checked apps from the adapter; for example, 5 checked apps report
     * "add_num_5", and 25 report "add_num_20+".
     */
    private void reportAddClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            int addCount = adapter.getCheckedCount();
            if("addapp_dialog_from_newuser".equals(source)) {
                jsonObject.put("appNum", addCount);
                jsonObject.put("source", "first");
            } else {
                jsonObject.put("appNum", addCount);
                jsonObject.put("source", "home");
            }
            ReportService.reportEvent("addapp_dialog_click", jsonObject);

            if(addCount <= 20) {
                ReportService.reportEvent("add_num_" + addCount, jsonObject);
                TraceHelper.logEvent("add_num");
            } else {
                ReportService.reportEvent("add_num_20+", jsonObject);
                TraceHelper.logEvent("add_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the start time stored by reportShowStart, reports the elapsed milliseconds and resets
     * the stored value to -1, so only the first delivery after each show is timed. For example,
     * stored 1000 and now 1850 gives ls_time 850; a clock that moved backwards reports nothing.
     */
    private void reportLoadingTime() {
        long showing = PrefsManager.getInstance().getLong("addapp_dialog_show_start", -1L);
        long showEnded = System.currentTimeMillis();
        if(showing != -1L && showEnded > showing) {
            PrefsManager.getInstance().putLong("addapp_dialog_show_start", -1L);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ls_time", showEnded - showing);
                ReportService.reportEvent("addapp_dialog_loading_time", jsonObject);
                TraceHelper.logEvent("addapp_dialog_loading_time");
                if(UserStateUtils.isLaunchedToday()) {
                    ReportService.reportEvent("addapp_dialog_loading_time_new", jsonObject);
                    TraceHelper.logEvent("addapp_dialog_loading_time_new");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportShowStart() {
        long showStart = System.currentTimeMillis();
        // The start time is stored for every source, including an empty one, so reportLoadingTime
        // can still measure it.
        PrefsManager.getInstance().putLong("addapp_dialog_show_start", showStart);
        if(!TextUtils.isEmpty(source)) {
            if("addapp_dialog_from_newuser".equals(source)) {
                ReportService.reportEvent("addapp_dialog_newuser");
                TraceHelper.logEvent("addapp_dialog_newuser");
                CommonUtils.saveFeedback(false, "adpn");
            } else if("addapp_dialog_from_add".equals(source)) {
                TraceHelper.logEvent("addapp_dialog_add");
                CommonUtils.saveFeedback(false, "adpa");
            }
            // Sent for every non-empty source, including the new-user source.
            ReportService.reportEvent("addapp_dialog_add");
        }
    }

    /**
     * The flag is set before branching, so only the first call ever tries to choose a default app;
     * every later call returns only the back_from marker. Neither path finishes the activity.
     */
    public void finishWithInstalled() {
        boolean shownBefore = EventTracker.hasFlag("FirstShowInstallAppList");
        EventTracker.setFlag("FirstShowInstallAppList");
        if(shownBefore) {
            returnToCaller();
        } else {
            if(scanner != null) {
                ArrayList<PackageInfo> packages = scanner.getPackages();
                ArrayList<ApkDataLite> selected = new ArrayList<>();
                // At most one app is chosen, the first match from findChatApp's list.
                ApkDataLite chatApp = findChatApp(packages);
                if(chatApp != null) {
                    selected.add(chatApp);
                }
                if(selected.size() != 0) {
                    ApkDataLite defaultApp = selected.get(0);
                    if(defaultApp != null) {
                        reportDefaultApp(defaultApp.path);
                    }
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", selected);
                    // Uses the same preference key and default as the add button, so both result
                    // paths carry the same install mode.
                    int installMode = PrefsManager.getInstance().getInt("installMode", 0x00000020);
                    intent.putExtra("installMode", installMode);
                    intent.putExtra("back_from", "ListAppFragment");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().sendBroadcast(new Intent("com.vbox.default.app.launch.guide.should.show"));
                } else {
                    returnToCaller();
                    // The add-plus guide broadcast is sent only when a scanner exists but no
                    // listed app is installed.
                    getActivity().sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                }
            } else {
                returnToCaller();
            }
        }
    }

    /**
     * Clears the adapter and restarts the scan; refreshing makes the next showAppList re-merge
     * pinnedApps, and clearing loadingInProgress lets preselection logic run again.
     */
    public void reloadApps() {
        if(scanner == null) {
            scanner = new AppListPresenter(getActivity(), this, "addapp_dialog_from_newuser".equals(source), testModule);
        }
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        scanner.start();
        refreshList();
        refreshing = true;
        loadingInProgress = false;
    }

    /**
     * Builds the package list for the search screen without any app that is already selected or
     * pinned, matching each one through its packageInfo by List.remove, then hides this fragment
     * and adds the search fragment on the back stack, so Back returns here.
     */
    public void goToAppPicker() {
        ((ListAppActivity)getActivity()).setTitleVisible(false);
        ArrayList<PackageInfo> mPackages = ((VipMemberContracts.InstalledAppsView)presenter).getPackages();
        for(int p = 0; p <  selectedApps.size(); p++) {
            if(selectedApps.get(p) instanceof ApkData) {
                mPackages.remove(((ApkData)selectedApps.get(p)).packageInfo);
            }
        }
        for(int p = 0; p < pinnedApps.size(); p++) {
            if(pinnedApps.get(p) instanceof ApkData) {
                mPackages.remove(((ApkData)pinnedApps.get(p)).packageInfo);
            }
        }
        mPackages.removeAll(pinnedApps);
        mPackages.removeAll(selectedApps);
        EsLog.d("searchback", "selectInfo is == " + selectedApps.toString());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .hide(AddAppFragment.this)
                .add(R.id.activity_list_app_container, SearchAppFragment.newInstance(mPackages, source))
                .addToBackStack(null)
                .commit();
        // Delayed until after the transaction commits; it calls host, which is null if the
        // activity is not an AppSelectionHost.
        handler.postDelayed(notifyRunnable, 500);
    }

    public void performAddClick() {
        addButton.performClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments survive recreation, so source is restored here before onViewCreated uses it.
        if(getArguments() != null) {
            source = getArguments().getString("source");
        }
        try{
            // A failed cast is only logged, leaving host null.
            host = (AppSelectionHost) ((Activity)context);
        }catch (ClassCastException e){
            EsLog.d("searchBack", "CastException == " + e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_app, container, false);
    }

    /**
     * Cleanup order: pending delayed scan, spinner animation, presenter cleanup, a destroy report
     * read from the adapter and scanner before the scanner stops, the first-show flag, and finally
     * the receiver registered in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            handler.removeCallbacks(loadRunnable);
        }

        if(loadingView != null) {
            loadingView.stopAnim();
        }

        if(getPresenter() != null) {
            getPresenter().onDestroyView();
        }

        if(scanner != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("selected", adapter.getCheckedCount());
                jsonObject.put("total", scanner.getPackages().size());
                ReportService.reportEvent("addapp_dialog_destroy", jsonObject);
                TraceHelper.logEvent("addapp_dialog_destroy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanner.stop();
        }

        // Setting the flag here means a later finishWithInstalled treats the visit as already
        // shown and does not choose a default app.
        if(!EventTracker.hasFlag("FirstShowInstallAppList")) {
            EventTracker.setFlag("FirstShowInstallAppList");
        }

        if(homeKeyReceiver != null) {
            getActivity().unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            JSONObject jsonObject = new JSONObject();
            // Reports how many rows the adapter holds at the moment the fragment is paused.
            jsonObject.put("adapter_total", adapter.getItemCount());
            ReportService.reportEvent("addapp_dialog_pause", jsonObject);
            TraceHelper.logEvent("addapp_dialog_pause");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reporting comes first so the stored start time covers the view setup and the scan.
        reportShowStart();

        registerHomeKeyReceiver();

        recyclerView = view.findViewById(R.id.layout_list_app_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // View type 2 takes one column and every other type spans all SPAN_COUNT columns; for
        // example, a title row fills a whole row and apps sit three to a row. The position check
        // covers lookups past the adapter's end.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // app items take one column, everything else spans the full row
                if(position < adapter.getItemCount() && adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return AddAppFragment.SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppListAdapter(getActivity());
        adapter.setLoadMoreListener(new AppListAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before loadMore so the page it delivers is not preselected by showAppList.
                loadingInProgress = true;
                scanner.loadMore();
            }
        });
        recyclerView.setAdapter(adapter);
        addButton = view.findViewById(R.id.fragment_list_app_add);
        loadingView = view.findViewById(R.id.fragment_list_app_progressbar);

        adapter.setSelectionListener(new AppListAdapter.AppListSelectionListener() {
            @Override
            public void onAppChecked(HomeItem appData, int position) {
                if(appData instanceof ApkData) {
                    // The adapter check flips without notifying, and selectedApps is toggled in
                    // step unless the app is already pinned.
                    adapter.toggleSelectionSilently(appData);
                    if(!pinnedApps.contains(appData)) {
                        if(!selectedApps.contains(appData)) {
                            selectedApps.add(appData);
                        } else {
                            selectedApps.remove(appData);
                        }
                    }
                } else if(appData instanceof TextItem) {
                    // The TextItem's count acts as an action code: 100 opens the search screen
                    // with all packages, and the other matched code resets all selections and
                    // rescans.
                    int list = (int)((TextItem)appData).count;
                    if(list == 100) {
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .hide(AddAppFragment.this)
                                .add(R.id.activity_list_app_container, SearchAppFragment.newInstance(presenter.getPackages(), source))
                                .addToBackStack(null)
                                .commit();
                    } else if(list == 0x00000065){
                        if(scanner == null) {
                            scanner = new AppListPresenter(getActivity(), AddAppFragment.this, "addapp_dialog_from_newuser".equals(source), testModule);
                        }
                        // Unlike reloadApps, this also clears the checks, selectedApps and
                        // recommendedApps and leaves refreshing false, so the next showAppList may
                        // preselect the first app again.
                        adapter.clearItems();
                        adapter.clearChecked();
                        selectedApps.clear();
                        recommendedApps.clear();
                        loadingInProgress = false;
                        adapter.notifyDataSetChanged();
                        scanner.start();
                        refreshList();
                    }
                }
            }

            @Override
            public void onCountChanged(int count) {
                // The button and the choose-one alert follow the checked count: any count above
                // zero enables the button and hides the alert.
                addButton.setEnabled(count > 0);
                ((ListAppActivity)getActivity()).showChooseAlert(count > 0 ? false : true);
                if(count == 0) {
                    addButton.setText(R.string.alert_choose_one_app);
                    addButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
                    if(animatorSet != null) {
                        addButton.clearAnimation();
                        animatorSet.cancel();
                        animatorSet = null;
                    }
                } else {
                    // The English locale keeps the count in ASCII digits regardless of the device
                    // language.
                    addButton.setText(String.format(Locale.ENGLISH, getString(R.string.list_app_add_count), count));
                    addButton.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
                    // The pulse keeps starting on each change until the first click sets the guide
                    // flag.
                    if(!EventTracker.hasFlag("guide_addapps_btn")) {
                        startPulseAnimation(addButton);
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report and the guide flag are written even when nothing is checked; an empty
                // selection then returns before any result is set.
                reportAddClick();
                EventTracker.setFlag("guide_addapps_btn");
                if(animatorSet != null) {
                    animatorSet.cancel();
                    animatorSet = null;
                }
                Map<String, HomeItem> checkApps = adapter.getCheckedApps();
                if(checkApps.isEmpty()) {
                    return;
                }

                ArrayList<ApkDataLite> infos = new ArrayList<>(checkApps.size());
                for(Map.Entry<String, HomeItem>  entry : checkApps.entrySet()) {
                    // The cast requires every checked item to be an ApkData; TextItems are never
                    // checked here.
                    ApkData value = (ApkData)entry.getValue();
                    ApkDataLite data = new ApkDataLite(value.packageName,
                            value.apkPath, value.selected);
                    infos.add(data);
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", infos);
                int installMode = PrefsManager.getInstance().getInt("installMode", 0x00000020);
                intent.putExtra("installMode", installMode);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

                // An install mode of 256 is reported as "ghost" and any other value as "clone".
                String installStyle = installMode == 256 ? "ghost" : "clone";
                reportInstallStyle(infos, installStyle);
            }
        });
        // Read before the presenter is built, because the presenter takes the mode at
        // construction.
        testModule = AbTestUtils.getCurrentTestMode();
        scanner = new AppListPresenter(getActivity(), this, "addapp_dialog_from_newuser".equals(source), testModule);
        // Other sources scan at once; the new-user source shows the spinner first and starts the
        // scan 2000 ms later through loadRunnable.
        if(!"addapp_dialog_from_newuser".equals(source)) {
            startScan();
        } else {
            EsLog.e("cms", "loading");
            refreshList();
            handler.postDelayed(loadRunnable, 2000);
        }
    }

    /**
     * Returns up to SPAN_COUNT leading apps, or an empty list when the input is null or something
     * is already checked. For example, 5 frequent apps give the first 3, and 2 give both.
     */
    private List<ApkData> getTopRecommendations(List<ApkData> freqApps) {
        List<ApkData> topApps = new ArrayList<>();
        if(freqApps != null) {
            if(adapter.getCheckedCount() > 0) {
                return topApps;
            }
            for(int i = 0; i < SPAN_COUNT; i++) {
                if(i < freqApps.size()) {
                    topApps.add(freqApps.get(i));
                } else {
                    break;
                }
            }
        }
        return topApps;
    }

    private void addToAdapter(List<ApkData> topApps) {
        // A null or empty list checks nothing.
        if(topApps == null || topApps.isEmpty()) {
            return ;
        }
        for(ApkData data : topApps) {
            adapter.toggleSelection(data);
        }
    }

    /**
     * Merges the given apps into pinnedApps; on the first call it inserts a title whose order is
     * the number of incoming apps, so [A, B] becomes [title(2), A, B], while later calls add only
     * apps not already pinned. The adapter is then rebuilt as pinnedApps followed by
     * recommendedApps minus the pinned ones.
     */
    public void updateSelectedApps(List<HomeItem> selectedApps) {
        if(selectedApps.size() == 0 && pinnedApps.size() == 0) {
            return ;
        }
        List<HomeItem> newList = new ArrayList<>();
        newList.clear();
        if(pinnedApps.size() == 0) {
            TextItem title = new TextItem();
            title.title = getActivity().getResources().getString(R.string.search_menu_title);
            title.selected = false;
            title.order = selectedApps.size();
            pinnedApps.add(0, title);
            pinnedApps.addAll(selectedApps);
        } else {
            for(int i = 0; i < selectedApps.size(); i++) {
                if(!pinnedApps.contains(selectedApps.get(i))) {
                    pinnedApps.add(selectedApps.get(i));
                }
            }
        }
        newList.addAll(pinnedApps);
        for(int i = 0; i < pinnedApps.size(); i++) {
            if(recommendedApps.contains(pinnedApps.get(i))) {
                recommendedApps.remove(pinnedApps.get(i));
            }
        }
        newList.addAll(recommendedApps);
        adapter.clearItems();
        adapter.addItems(newList);
        // When showAppList passes pinnedApps itself during a refresh, nothing new is merged and no
        // checks are toggled, because refreshing is still true at that point.
        if(!refreshing) {
            for(int i = 0; i < selectedApps.size(); i++) {
                if(selectedApps.get(i) instanceof ApkData) {
                    adapter.toggleSelectionSilently(selectedApps.get(i));
                }
            }
        }
    }

    @Override
    public void refreshList() {
        // The spinner stays visible until showAppList hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    // Returns the first installed app from a fixed preference list as the default app to add.
    private ApkDataLite findChatApp(List<PackageInfo> list) {
        if(list == null) {
            return null;
        }
        // Indexing by package name makes each lookup direct; if a package name appears twice, the
        // later entry is kept.
        Map<String, PackageInfo> maps = new HashMap<>();
        for(PackageInfo item : list) {
            maps.put(item.packageName, item);
        }
        String[] chatApps = new String[] {
            "com.whatsapp", // Whatsapp
            "com.facebook.katana", //facebook
            "com.facebook.orca", // Messenger
            "com.instagram.android", //instagram
            "com.supercell.clashofclans", // Clash Of Clans
            "com.facebook.lite", // Facebook lite
            "org.telegram.messenger", // Telegram
            "com.tencent.mm", //We Chat
            "com.imo.android.imoim", //Imo
            "com.supercell.clashroyale", // Clash Royale
            "jp.naver.line.android", // Line
            "com.mobile.legends", //mobile legends
            "com.viber.voip", // Viber
            "com.hanista.mobogram", //Mobogram
            "com.snapchat.android", //Snapchat
            "com.gbwhatsapp",
            "com.facebook.mlite",
            "com.bbm",
            "com.skype.raider",
        };
        PackageInfo matchApp = null;
        // Array order decides the winner, with the first installed entry returned as selected
        // along with its sourceDir path.
        for(int i = 0; i < chatApps.length; i++) {
            matchApp = maps.get(chatApps[i]);
            if(matchApp != null) {
                ApkDataLite data = new ApkDataLite(matchApp.packageName,
                        matchApp.applicationInfo.sourceDir, true);
                return data;
            }
        }
        return null;
    }

    @Override
    public void showAppList(List<HomeItem> items, List<ApkData> freqApps) {
        // Results that arrive after the fragment is detached are dropped.
        if(!isAdded()) {
            return ;
        }
        reportLoadingTime();
        // Removes pinned apps from the caller's list so they are not shown twice.
        if(pinnedApps.size() > 0) {
            for(int i = 0; i < pinnedApps.size(); i++) {
                if(items.contains(pinnedApps.get(i))) {
                    items.remove(pinnedApps.get(i));
                }
            }
        }
        adapter.addItems(items);
        // A refresh replaces the recommendations; otherwise each delivered page is appended.
        if(refreshing) {
            recommendedApps.clear();
        }
        recommendedApps.addAll(items);
        // New users get up to SPAN_COUNT frequent apps checked; other sources check the first
        // ApkData unless a page is loading or a refresh is running. The value 1000 means no
        // ApkData was found.
        if("addapp_dialog_from_newuser".equals(source)) {
            List<ApkData> topList = getTopRecommendations(freqApps);
            addToAdapter(topList);
            selectedApps.addAll(topList);
        } else {
            if(items.size() != 0 && !loadingInProgress) {
                // preselect the first app entry of the list
                int position = 1000;
                for(int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof ApkData) {
                        position = i;
                        break;
                    }
                }

                if(position != 1000 && !refreshing) {
                    adapter.toggleSelection(items.get(position));
                    selectedApps.add(items.get(position));
                }
            }
        }
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
        if(refreshing) {
            updateSelectedApps(pinnedApps);
            refreshing = false;
        }

        int freqSize = freqApps != null ? freqApps.size() : 0;
        // The guide is shown only when recommendations exist, the button guide flag is unset and a
        // listener is present; selection callbacks are removed, the list is frozen and the pulse
        // is stopped, so nothing changes while the guide is showing.
        if(freqSize > 0 && !EventTracker.hasFlag("guide_addapps_btn")) {
            if(recommendListener != null) {
                recommendListener.onShowGuide();
                adapter.clearSelectionListener();
                recyclerView.setLayoutFrozen(true);
                if(animatorSet != null) {
                    addButton.clearAnimation();
                    animatorSet.cancel();
                    animatorSet = null;
                }
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recommend_num", freqSize);
            // userapp_num is sent as a string, while recommend_num is sent as a number.
            jsonObject.put("userapp_num", getPresenter().getPackages().size()+"");
            if("addapp_dialog_from_newuser".equals(source)) {
                jsonObject.put("source", "first");
            } else {
                jsonObject.put("source", "home");
            }
            ReportService.reportEvent("addapp_dialog_show", jsonObject);
            CommonUtils.saveFeedback(false, "adad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportDefaultApp(String packageName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", packageName);
            ReportService.reportEvent("default_addapp", jsonObject);
            TraceHelper.logEvent("default_addapp");
            CommonUtils.saveFeedback(false, "dfap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateItem(int operation, HomeItem appData) {
        // Code 1000 adds the item and 1001 removes it; any other code is ignored.
        if(1000 == operation) {
            adapter.addItem(appData);
        } else if(1001 == operation) {
            adapter.removeItem(appData);
        }
    }
    /**
     * Cancels any earlier set so only one pulse runs, then scales both axes together from 1.0 to
     * 1.1 and back over 1500 ms, repeated 10 more times.
     */
    private void startPulseAnimation(View view) {
        view.clearAnimation();
        if(animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
        animatorSet.setDuration(1500);
        animatorX.setRepeatCount(10);
        animatorY.setRepeatCount(10);
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();

    }

    /**
     * Joins the path of every app with a trailing ';' (for example "a;b;"), leaves empty fields
     * out, and saves the result as "adpc|" followed by the JSON.
     */
    private void reportInstallStyle(ArrayList<ApkDataLite> infos, String installStyle) {
        JSONObject json = new JSONObject();
        String pkgName = "";
        try {
            int size = 0;
            if(infos != null && infos.size() > 0) {
                size = infos.size();
                for(ApkDataLite data : infos) {
                    pkgName = pkgName.concat(data.path).concat(";");
                }
            }
            json.put("app_num", size);
            if(!TextUtils.isEmpty(installStyle)) {
                json.put("installstyle", installStyle);
            }
            if(!TextUtils.isEmpty(pkgName)) {
                json.put("pkgname", pkgName);
            }
            CommonUtils.saveFeedback(false, "adpc".concat("|").concat(json.toString()));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be set before showAppList runs, or the guide is never shown.
     */
    public void setRecommendListener(RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    public interface RecommendListener {
        public void onShowGuide();
    }
}
