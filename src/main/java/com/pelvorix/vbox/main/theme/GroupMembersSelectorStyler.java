/*
 * Darkens a group member picker screen. On the first applyTheme, it walks every view under the
 * decor view once, whitening text, clearing non-image backgrounds and remembering a ListView.
 * Every call then attaches a layout listener to the search holder that restyles the search field,
 * colours one row's status and name views, and registers this object on the remembered list so
 * that each list layout recolours the row text through onLayoutChange. onStop removes the list
 * listener.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

public class GroupMembersSelectorStyler extends ActivityTheme implements View.OnLayoutChangeListener {

    /**
     * Holds the last ListView met in the one-time decor pass, because each match overwrites the
     * one before; it stays null if none was met then.
     */
    private ViewGroup membersList;

    /**
     * Set before the pass starts, so later applyTheme calls skip the decor walk even when that
     * walk found no list.
     */
    private boolean themed = false;

    public GroupMembersSelectorStyler(AppHook mAppHook, Activity activity) {
        super(mAppHook, activity);
    }

    private String tag = "WAGroupMembersSelector";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyTheme(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void applyTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.
                    getWindow().
                    setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        Resources resources = activity.getResources();
        // The whole decor view is restyled only once; the list found there is remembered
        if (activity.getWindow().getDecorView() != null && !themed) {
            themed = true;
            for (View v2 : ViewUtils.getAllDescendants(activity.getWindow().getDecorView())) {
                // A ListView is neither a TextView nor an ImageView, so it first gets a
                // transparent background and is then remembered below.
                if (v2 instanceof TextView)
                    ((TextView) v2).setTextColor(Color.parseColor("#FFFFFF"));
                else if (!(v2 instanceof ImageView)) {
                    v2.setBackgroundColor(Color.TRANSPARENT);
                }

                if (v2 instanceof ListView) {
                    membersList = (ViewGroup) v2;
                }

            }
            applyContentBackground(activity);
        }

        // searchHolder is effectively final, which lets the anonymous listener below capture it.
        ViewGroup searchHolder = activity.findViewById(ViewUtils.getWhatsAppIdResId(resources, "search_holder"));
        EsLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {
            // Unlike the decor pass, this styling runs on every layout of the holder: the field is
            // looked up by name each time and styled only when it is an EditText, and the status
            // bar colour is set again at that point.
            addLayoutListener(searchHolder,
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            searchHolder.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                            View searchEdit = searchHolder.findViewById(ViewUtils.getWhatsAppIdResId(resources, "search_src_text"));
                            if (searchEdit instanceof EditText) {
                                ((EditText) searchEdit).setTextColor(Color.parseColor("#FFFFFF"));
                                ((EditText) searchEdit).setHintTextColor(Color.parseColor("#A9A9A9"));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    activity.
                                            getWindow().
                                            setStatusBarColor(ViewUtils.DARK_BACKGROUND);
                            }
                        }
                    }
            );
        }
        // findViewById returns only the first matching view, so just one row's status and name are
        // coloured here; the other rows are handled by styleChildViews when the list lays out.
        View v = activity.findViewById(ViewUtils.getWhatsAppIdResId(resources, "chat_able_contacts_row_status"));
        if (v != null) {
            applyTextColor((TextView) v);
        }
        View v1 = activity.findViewById(ViewUtils.getWhatsAppIdResId(resources, "chat_able_contacts_row_name"));
        if (v1 != null) {
            applyTextColor((TextView) v1);
        }
        // Registered on every applyTheme call once the list is known.
        if (membersList != null)
            membersList.addOnLayoutChangeListener(this);
    }

    /**
     * Only the text colour is applied here; row backgrounds and images are left as they are.
     */
    private void styleChildViews(ViewGroup membersList) {
        int childCount = membersList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = membersList.getChildAt(i);
            for (View v1 : ViewUtils.getAllDescendants(child)) {
                if (v1 instanceof TextView)
                    applyTextColor((TextView) v1);
            }
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Restyles the row text each time the remembered list lays out, which covers rows bound
        // after the decor pass.
        if (view == membersList) {
            styleChildViews(membersList);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // membersList stays null when no ListView was met, so there is then no listener to remove.
        if (membersList != null)
            membersList.removeOnLayoutChangeListener(this);
    }
}
