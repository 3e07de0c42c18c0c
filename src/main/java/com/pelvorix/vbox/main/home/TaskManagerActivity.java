/*
 * Lists running apps from AppInfoHelper in a RecyclerView through TaskCleanAdapter, and offers a
 * one-tap clean and a link to the white list screen. The list loads in onCreate and again in every
 * onResume, so returning from the white list screen shows current data. Clean shows a toast when
 * the adapter reports every item selected; otherwise it asks the adapter to remove the unselected
 * items.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.TaskCleanAdapter;
import com.pelvorix.vbox.main.home.models.CleanAppItem;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskManagerActivity extends EsActivity implements View.OnClickListener {
    private RecyclerView taskRecycler;
    private TaskCleanAdapter taskAdapter;
    private Button whiteListButton, cleanButton;
    private LinearLayoutManager layoutManager;
    private List<CleanAppItem> tasks;

    /**
     * Copies the values of the map that getRunningApps returns into a new list, in the map's value
     * order. The adapter therefore gets a list that does not depend on the map.
     */
    private List<CleanAppItem> loadTasks() {
        Collection<CleanAppItem> allTasks = AppInfoHelper.getRunningApps(this).values();
        List<CleanAppItem> tasks = new ArrayList<>();
        for (CleanAppItem appItem : allTasks) {
            tasks.add(appItem);
        }
        return tasks;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_clean_now: {
                ReportService.reportEvent("onetapclean");
                // When every item is selected, nothing would be removed, so only the white-list
                // toast is shown.
                if (taskAdapter.isAllSelected()) {
                    Toast.makeText(this, getString(R.string.all_white_list_toast), Toast.LENGTH_LONG).show();
                } else {
                    taskAdapter.removeUnselected();
                }
                break;
            }
            case R.id.btn_white_list: {
                startActivity(new Intent(this, WhiteListShowActivity.class));
                break;
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(view -> finish());
        TextView taskManagerTitle = findViewById(R.id.task_manager_title);
        taskManagerTitle.setText(R.string.task_manager);
        whiteListButton = findViewById(R.id.btn_white_list);
        taskRecycler = findViewById(R.id.recyclerview_task);
        cleanButton = findViewById(R.id.action_clean_now);
        cleanButton.setOnClickListener(this);
        whiteListButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        taskRecycler.setLayoutManager(layoutManager);
        taskAdapter = new TaskCleanAdapter(this, taskRecycler);
        tasks = loadTasks();
        taskAdapter.setItems(tasks);
        taskRecycler.setAdapter(taskAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportService.reportEvent("taskmanage_show");
        // onResume always follows onCreate, so the first display loads the list twice. Later
        // resumes replace the adapter's items and redraw everything.
        tasks = loadTasks();
        taskAdapter.setItems(tasks);
        taskAdapter.notifyDataSetChanged();
    }
}
