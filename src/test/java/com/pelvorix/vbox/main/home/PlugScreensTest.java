/*
 * Checks that an edited plug order shows on the plug page and is kept across a restart, and that
 * the plug detail screen's dark-mode switch keeps its state. names() lays out a list so its rows
 * exist, then reads each row's plug_item_name text. HomeMyPlugManager's static instance is set to
 * null by reflection before each MainActivity whose order matters, so that activity starts with a
 * fresh manager.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibInstallModel;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.advert.HomeMyPlugManager;
import com.pelvorix.vbox.main.DeviceApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlugScreensTest {

    /** The names of the list's rows, in order, from the given row on. */
    private static List<String> names(RecyclerView list, int from, int count) {
        list.measure(0, 0);
        // Layout binds the rows that fit, so findViewByPosition returns a view for each position
        // read.
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            names.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.plug_item_name)).getText().toString());
        }
        return names;
    }

    private static RecyclerView plugPage(Activity main) {
        // Idling first applies pending main-looper work, such as the update after an edit, before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.plug_page_main_recy);
    }

    @Test
    public void editedOrderShowsOnThePlugPageAndStaysAfterARestart() {
        ReflectionHelpers.setStaticField(HomeMyPlugManager.class, "instance", null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        List<String> mine = names(plugPage(main), 1, 4);
        // The first row read, position 1, is the privacy_box plug.
        assertEquals(main.getString(R.string.privacy_box), mine.get(0));

        PlugEditActivity edit = Robolectric.setupActivity(PlugEditActivity.class);
        RecyclerView editor = edit.findViewById(R.id.plug_edit_recycleview);
        editor.measure(0, 0);
        editor.layout(0, 0, 1080, 4000);
        // Tapping row 1 of the editor and then done drops the first plug, so the rest move up one
        // place.
        editor.getLayoutManager().findViewByPosition(1).performClick();
        edit.findViewById(R.id.plug_edit_done).performClick();

        List<String> edited = names(plugPage(main), 1, 3);
        assertEquals(mine.subList(1, 4), edited);
        ReflectionHelpers.setStaticField(HomeMyPlugManager.class, "instance", null);
        // A new MainActivity, with a fresh manager, shows the same edited order.
        assertEquals(edited, names(plugPage(Robolectric.setupActivity(MainActivity.class)), 1, 3));
    }

    @Test
    public void plugDetailDarkModeSwitchKeepsItsState() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = DeviceApps.put("com.example.chat", null);
        // The app is cloned first so the detail page has an installed package to show.
        LibAppPluginOps.installPackage(info.applicationInfo.sourceDir, LibInstallModel.USER_INSTALL_APP | LibInstallModel.CLONE);
        Intent page = new Intent(app, PlugMiddlePage.class).putExtra(PlugMiddlePage.EXTRA_PKG_NAME, info.packageName);

        Robolectric.buildActivity(PlugMiddlePage.class, page).setup().get().findViewById(R.id.ll_dark_module).performClick();

        // A second PlugMiddlePage for the same package shows the switch on, so the state set by
        // the first page was kept.
        Switch dark = Robolectric.buildActivity(PlugMiddlePage.class, page).setup().get().findViewById(R.id.dark_change);
        assertTrue(dark.isChecked());
    }
}
