/*
 * Recolors the rows of a country picker list whenever the list lays out. The list is found
 * indirectly, as the first ListView among the siblings of the view named title_toolbar. applyTheme
 * finds and caches it and registers this object as a layout change listener. onLayoutChange
 * recolors the first name, second name and code text in every current row, and onStop unregisters
 * the listener.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;

public class CountryPickerThemer extends DarkModeThemeModule implements View.OnLayoutChangeListener {

    private ViewGroup countryListView;

    public CountryPickerThemer(AppHook shareArithmeticsTheme, Activity hostActivity) {
        super(shareArithmeticsTheme, hostActivity);
    }

    /**
     * Returns null when the toolbar is missing, has no parent, or has no ListView sibling. Only
     * the first ListView in child order is returned. The parent is cast to ViewGroup.
     */
    private View applyDarkMode(Activity activity) {
        ViewParent parent;
        int i = ActivityTheme.resolveId(activity, "title_toolbar");
        View toolbar = activity.findViewById(i);
        String tag = "WACountryPicker";
        String msg = "toolbar : " + toolbar;
        EsLog.e(tag, msg);
        if (toolbar != null) {
            parent = toolbar.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                for (int k = 0; k < group.getChildCount(); k++) {
                    if (group.getChildAt(k) instanceof ListView) {
                        return group.getChildAt(k);
                    }

                }
            }
        }
        return null;
    }

    /**
     * A failed lookup leaves the field null, so a later applyTheme tries again.
     */
    private void attachListener(Activity activity) {
        if (countryListView == null) {
            countryListView = (ViewGroup) applyDarkMode(activity);
        }
        if (countryListView != null) {
            countryListView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        attachListener(hostActivity);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup cl = countryListView;
        styleCountryRows(cl);
    }

    /**
     * The three ids are resolved once per call and then looked up inside each row; a row without
     * one of them just skips it. Only current children are visited, so rows the list adds or
     * rebinds are recolored on its next layout.
     */
    private void styleCountryRows(ViewGroup listView) {
        int fi = ActivityTheme.resolveId(hostActivity, "country_first_name");
        int si = ActivityTheme.resolveId(hostActivity, "country_second_name");
        int i = ActivityTheme.resolveId(hostActivity, "country_code");
        for (int j = 0; j < listView.getChildCount(); j++) {
            View v = listView.getChildAt(j);
            View fp = v.findViewById(fi);

            View sp = v.findViewById(si);

            View cp = v.findViewById(i);
            String tg = "WACountryPicker";
            String mg = "fn:" + fp + "   sn:" + sp + "  co:" + cp;
            EsLog.e(tg, mg);
            if (fp != null)
                applyTextColor((TextView) fp);
            if (sp != null)
                applyTextColor((TextView) sp);
            if (cp != null)
                applyTextColor((TextView) cp);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (countryListView != null) {
            countryListView.removeOnLayoutChangeListener(this);
        }
    }

}
