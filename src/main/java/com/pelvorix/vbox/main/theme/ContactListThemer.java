/*
 * Themes a contact list screen by restyling every row each time the view tree lays out. applyTheme
 * looks up the list once, caches it, and registers this object as a global layout listener.
 * onGlobalLayout then walks each row's descendants: it recolors text, tints buttons and images
 * gray, and clears every other background. onStop removes the listener. Because rows are restyled
 * on every layout pass, rows the list adds later get the same colors.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class ContactListThemer extends DarkModeThemeModule implements
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Cached by the first applyTheme that finds the view. It stays null when the layout lacks the
     * view, and then no listener is registered.
     */
    private ViewGroup contactList;

    public ContactListThemer(AppHook appHook, Activity hostActivity) {
        super(appHook, hostActivity);
    }

    /**
     * Resolves the id named rvContacts in the host activity and returns the matching view, or null
     * when the current layout does not contain it.
     */
    private View applyDarkMode(Activity activity) {
        int i = ActivityTheme.resolveId(activity, "rvContacts");
        return activity.findViewById(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this removal, later layout passes would keep calling back into this object after
        // the screen has stopped.
        if (contactList != null) {
            contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if (contactList == null) {
            contactList = (ViewGroup) applyDarkMode(hostActivity);
            EsLog.e("WASharedContactArray", " list : " + contactList);
        }
        if (contactList != null) {
            contactList.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        ViewGroup cl = contactList;
        styleContactRows(cl);
    }

    /**
     * Each direct child's subtree is flattened and handled by type. A TextView gets the theme text
     * color. A Button is also a TextView, so it takes that branch and additionally gets a gray
     * background tint. An ImageView is tinted gray. Any other view gets color 0, which is fully
     * transparent.
     */
    private void styleContactRows(ViewGroup group) {
        applyBackground((View) group);
        int size = group.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = group.getChildAt(i);
            List<View> viewList = ViewUtils.getAllDescendants(view);
            for (View content : viewList) {
                if (content instanceof TextView) {
                    applyTextColor((TextView) content);
                    if (content instanceof Button) {
                        DrawableTintHelper.setBackgroundTint(content, ViewUtils.GRAY_TEXT);
                    }
                } else if (content instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) content, ViewUtils.GRAY_TEXT);
                } else {
                    content.setBackgroundColor(0);
                }
            }
            applyContentBackground(hostActivity);
        }
    }


}
