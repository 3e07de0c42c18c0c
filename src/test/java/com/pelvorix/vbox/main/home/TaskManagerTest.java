/*
 * Runs two cloned apps in the plugin engine and checks the task manager against them. It covers
 * the list of running clones, the clean button that stops every clone off the white list, and the
 * add-to-white-list screen that spares one. Setup installs and starts both apps before each test,
 * and teardown hands the activity manager client an empty list. running() reads that same client's
 * process list to see which clones survive a clean.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibInstallModel;
import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private static final String CHAT = "com.example.chat";
    private static final String GAME = "com.example.game";

    private Application app;

    @Before
    public void cloneAndStartTwoApps() {
        app = RuntimeEnvironment.getApplication();
        // The engine is started before any install, with a callback that does nothing.
        LibAppPluginOps.startup(app, () -> { });
        for (String pkg : new String[]{CHAT, GAME}) {
            PackageInfo info = DeviceApps.put(pkg, null);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
            // Maps APK path to install flags; it holds one entry, this app's path with the
            // user-install and clone flags combined by bitwise OR.
            LinkedHashMap<String, Integer> apks = new LinkedHashMap<>();
            apks.put(info.applicationInfo.sourceDir, LibInstallModel.USER_INSTALL_APP | LibInstallModel.CLONE);
            LibAppPluginOps.installPackages(apks, null);
            // Starts each clone so that the task manager has two running apps to list, as the
            // first test's count of 2 checks.
            LibActivityManager.startActivity(new Intent().setClassName(pkg, pkg + ".Main"), 0);
        }
    }

    @After
    public void stopAll() {
        // Runs after each test, giving an empty list to the client singleton that running() also
        // reads.
        ActivityManagerClient.getInstance().setAllowedPackages(new ArrayList<>());
    }

    /**
     * Package names from the process list in its order, duplicates kept, so a comparison with a
     * one-element list passes only when exactly that one process remains.
     */
    private static List<String> running() {
        List<String> pkgs = new ArrayList<>();
        for (ESProcessInfo info : ActivityManagerClient.getInstance().getProcessList()) {
            pkgs.add(info.packageName);
        }
        return pkgs;
    }

    private static View row(RecyclerView list, int position) {
        // Measures with spec 0 (unspecified) and lays out on a 1080 by 1920 area so the layout
        // manager attaches row views; before layout, findViewByPosition finds no view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listsRunningClonesWithMemoryAndCleaningStopsThoseOffTheWhiteList() {
        List<String> whiteList = new ArrayList<>();
        whiteList.add(GAME);
        AppInfoHelper.saveWhiteList(whiteList);
        TaskManagerActivity activity = Robolectric.setupActivity(TaskManagerActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview_task);
        assertEquals(2, list.getAdapter().getItemCount());
        String memory = ((TextView) row(list, 0).findViewById(R.id.item_ocupy_mem)).getText().toString();
        assertTrue(memory, memory.startsWith(activity.getString(R.string.occupy_size)));

        activity.findViewById(R.id.action_clean_now).performClick();

        // GAME was on the saved white list, so after cleaning it is the only package still running
        // and the list shrinks from 2 rows to 1.
        assertEquals(whiteList, running());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addingToTheWhiteListKeepsAnAppRunning() {
        AddWhiteListActivity add = Robolectric.setupActivity(AddWhiteListActivity.class);
        RecyclerView candidates = add.findViewById(R.id.add_whitelist_white_list);
        View chatRow = row(candidates, 0);
        assertEquals(CHAT, ((TextView) chatRow.findViewById(R.id.item_app_name)).getText().toString());
        // The row's button puts this app on the white list; the next screen shows it as the single
        // entry, and a clean then stops only the other clone.
        chatRow.findViewById(R.id.btn_clean_up).performClick();

        WhiteListShowActivity shown = Robolectric.setupActivity(WhiteListShowActivity.class);
        assertEquals(1, ((RecyclerView) shown.findViewById(R.id.whitelist_white_list)).getAdapter().getItemCount());
        Robolectric.setupActivity(TaskManagerActivity.class).findViewById(R.id.action_clean_now).performClick();
        assertEquals(List.of(CHAT), running());
    }
}
