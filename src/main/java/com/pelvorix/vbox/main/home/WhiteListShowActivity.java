/*
 * Lists the white-listed apps in a RecyclerView, and its add button opens AddWhiteListActivity.
 * The list is loaded from AppInfoHelper in onCreate and again in every onResume, so apps added on
 * the other screen show up when the user returns.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.WhiteListAdapter;
import com.pelvorix.vbox.main.home.models.CleanAppItem;
import com.pelvorix.vbox.main.util.StatusBarHelper;

import java.util.List;

public class WhiteListShowActivity extends EsActivity implements View.OnClickListener{


  private LinearLayoutManager layoutManager;
  private WhiteListAdapter adapter;


  private List<CleanAppItem> whiteList;
  /**
   * Fetches a fresh list on each call. Nothing is cached between calls.
   */
  private List<CleanAppItem> loadWhiteList(){

    return AppInfoHelper.getInstance().getWhiteListApps(this);

  }

  private RecyclerView whiteListRecycler;
  private RelativeLayout addButtonLayout;

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    switch (viewId){
      case R.id.add_white_list_img_rl:
        // Launched without waiting for a result. The reload in onResume picks up any changes.
        Intent whiteListActivity = new Intent(this,AddWhiteListActivity.class);
        startActivity(whiteListActivity);
        break;
      default:
        break;
    }
  }
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    setContentView(R.layout.activity_white_list_show);

    StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
    View backButton = findViewById(R.id.title_back);
    backButton.setOnClickListener(view -> WhiteListShowActivity.this.finish());
    TextView whiteListTitle = (TextView) findViewById(R.id.white_list_title);
    whiteListTitle.setText(R.string.white_list);
    addButtonLayout = (RelativeLayout) findViewById(R.id.add_white_list_img_rl);
    addButtonLayout.setOnClickListener(this);
    whiteListRecycler = (RecyclerView) findViewById(R.id.whitelist_white_list);
    layoutManager = new LinearLayoutManager(this);
    whiteListRecycler.setLayoutManager(layoutManager);
    // The adapter is given the RecyclerView as well as the context.
    adapter = new WhiteListAdapter(this,whiteListRecycler);
    whiteList = loadWhiteList();
    adapter.setItems(whiteList);
    whiteListRecycler.setAdapter(adapter);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The list is replaced and fully redrawn with notifyDataSetChanged, so added or removed apps
    // appear without diffing.
    whiteList = loadWhiteList();
    adapter.setItems(whiteList);
    adapter.notifyDataSetChanged();
  }
}
