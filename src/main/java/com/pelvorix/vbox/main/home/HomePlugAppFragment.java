/*
 * Shows a four-column grid of plug entries grouped into titled sections and keeps it current.
 * onViewCreated calls initViews, which creates the adapter and registers a broadcast receiver and
 * an EventBus subscriber, then calls refreshList to build the rows. A PLUG_UPDATE_ACTION broadcast
 * rebuilds the whole list through refreshList. InviteInfo events only pass their status to the
 * adapter. Both registrations are undone in onDestroyView, so they last exactly as long as the
 * view.
 */
package com.pelvorix.vbox.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tracking.events.EventTracker;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.home.adapters.PlugAppAdapter;
import com.pelvorix.vbox.main.home.advert.HomeMyPlugManager;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.vpn.InviteInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePlugAppFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private String tag = "HomePlugAppFragment";

    public static HomePlugAppFragment newInstance() {
        Bundle args = new Bundle();
        HomePlugAppFragment fragment = new HomePlugAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_plug_app_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needs the same receiver instance that initViews registered; each view creation registers
        // once and each destruction unregisters once.
        getActivity().unregisterReceiver(receiver);
        EventBusUtils.unregister2(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Runs after initViews because refreshList writes into the adapter and the RecyclerView
        // that initViews creates.
        refreshList();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.plug_page_main_recy);
        adapter = new PlugAppAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.PLUG_UPDATE_ACTION);
        // From API 33 a receiver of app-defined actions takes an export flag; NOT_EXPORTED accepts
        // broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
        EventBusUtils.register2(this);
    }

    /**
     * Created when the fragment is constructed, so the same object can be registered and later
     * unregistered across view lifecycles.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getAction();
            EsLog.e(tag, "mReceiver onReceive action is == " + msg);
            if (!TextUtils.isEmpty(msg) && msg.equals(AppConstants.PLUG_UPDATE_ACTION)) {
                refreshList();
            }
        }
    };

    private PlugAppAdapter adapter;

    /**
     * Headers get type 4, which the span lookup in refreshList widens to a full row.
     */
    private void addSectionHeader(List<PendingAppItem> items, String title) {
        final PendingAppItem sectionHeader = new PendingAppItem();
        sectionHeader.type = 4;
        sectionHeader.name = title;
        items.add(sectionHeader);
    }

    private PendingAppItem createFooterItem() {
        final PendingAppItem footerItem = new PendingAppItem();
        footerItem.type = 5;
        return footerItem;
    }

    /**
     * Rebuilds every row from HomeMyPlugManager in this order: "My" header, sorted plugs, an add
     * entry, footer, then the privacy and individuality sections.
     */
    private void refreshList() {
        // Reload the plug list only the first time
        if(!EventTracker.isRecorded(AppConstants.INIT_PLUG_KEY)){
            EventTracker.record(AppConstants.INIT_PLUG_KEY);
            HomeMyPlugManager.getInstance().initDefaultIndexes();
        }
        List<PendingAppItem> items = new ArrayList<>();
        addSectionHeader(items, getString(R.string.widget_my));
        List<PendingAppItem> myList = HomeMyPlugManager.getInstance().getSortedItems();
        // The add entry is appended after the sorted plugs so it is always the last cell of the
        // "My" section.
        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.name = getString(R.string.btn_add);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.img_addapp);
        pendingAppItem.icon = drawable;
        myList.add(pendingAppItem);
        items.addAll(myList);
        items.add(createFooterItem());
        List<PendingAppItem> privacyList = HomeMyPlugManager.getInstance().getPendingItems();
        // A section with no items is dropped together with its header.
        if (privacyList.size() > 0) {
            addSectionHeader(items, getString(R.string.privacy));
            items.addAll(privacyList);
        }
        List<PendingAppItem> stickerList = HomeMyPlugManager.getInstance().getStickerAndColorItems();
        if (stickerList.size() > 0) {
            addSectionHeader(items, getString(R.string.individuality));
            items.addAll(stickerList);
        }
        adapter.setPlugs(items);
        // For example, with three plugs the rows are: header (4 spans), then plug, plug, plug, add
        // (1 span each, one row), then footer (4 spans).
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the same list that was handed to the adapter, so positions line up with
                // the adapter's rows.
                int type = items.get(position).type;
                // Section headers and the footer fill the whole row
                if (type >= 4) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(InviteInfo info) {
        int status = info.getStatus();
        EsLog.e(tag, "statusEventBus update state == " + status);
        if (adapter != null) {
            adapter.setVpnStatus(status);
        }
    }
}
