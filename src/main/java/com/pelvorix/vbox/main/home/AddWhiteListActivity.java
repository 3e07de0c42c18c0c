/*
 * Lists the installed apps that are not yet whitelisted so the user can add them, giving the
 * adapter both that list and the current whitelist. Both lists are read again from AppInfoHelper
 * in onResume, so changes made while the screen was hidden show up when it returns.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.AddWhitelistAdapter;
import com.pelvorix.vbox.main.home.models.CleanAppItem;
import com.pelvorix.vbox.main.util.StatusBarHelper;

import java.util.List;

public class AddWhiteListActivity extends EsActivity {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AddWhitelistAdapter adapter;
    private List<CleanAppItem> whiteList;

    /**
     * Despite its name, this returns the apps outside the whitelist, which are the rows offered
     * for adding.
     */
    private List<CleanAppItem> loadWhiteList() {
        return AppInfoHelper.getNotWhiteListedApps(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_white_list);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.add_white_list_title);
        title.setText(R.string.white_list_add);
        recyclerView = findViewById(R.id.add_whitelist_white_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the RecyclerView as well as the context; setItems and setWhitelist
        // are called before setAdapter so the first layout already has data.
        adapter = new AddWhitelistAdapter(this, recyclerView);
        whiteList = loadWhiteList();
        adapter.setItems(whiteList);
        adapter.setWhitelist(AppInfoHelper.getWhiteList());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are fetched again rather than reused, then notifyDataSetChanged redraws every
        // row, since the whitelist may have changed elsewhere.
        whiteList = loadWhiteList();
        adapter.setItems(whiteList);
        adapter.setWhitelist(AppInfoHelper.getWhiteList());
        adapter.notifyDataSetChanged();
    }
}
