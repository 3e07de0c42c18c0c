/*
 * Darkens a group chat info screen of a hooked activity. After the base theme runs, applyTheme
 * sets the status bar colour and restyles the description card, then finds the first ListView
 * under the window's decor view and registers this object as its layout listener. Each layout of
 * that list restyles its current rows in onLayoutChange, and onStop unregisters the listener. The
 * list is kept in a field, so later applyTheme calls reuse it.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.ViewUtils;
import com.pelvorix.vbox.assistant.DrawableTintHelper;

public class GroupChatInfoStyler extends ActivityTheme implements View.OnLayoutChangeListener{

    private String tag = "WAGroupChatInfo";

    /**
     * The first ListView found under the decor view, or null if none was found, in which case no
     * row styling ever happens.
     */
    private ViewGroup listContainer;

    public GroupChatInfoStyler(AppHook mAppHook, Activity activity) {
        super(mAppHook, activity);
    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        styleActivity(activity);
    }

    private void styleActivity(Activity activity) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older versions keep their own
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.
                    getWindow().
                    setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        // Looked up by resource name in the hooked app's resources; when the card is absent,
        // nothing in it is styled and applyContentBackground is skipped as well.
        ViewGroup descriptionCard = activity.findViewById(ViewUtils.getWhatsAppIdResId(activity.getResources(), "description_card"));
        if(descriptionCard != null){
            for (View v : ViewUtils.getAllDescendants(descriptionCard)) {
                // TextViews get white text, ImageViews are left untouched so icons keep their
                // look, and every other descendant gets a transparent background.
                if(v instanceof  TextView)
                    ((TextView) v).
                            setTextColor(Color.parseColor("#FFFFFF"));
                else if (!(v instanceof ImageView)){
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            applyContentBackground(activity);
        }

        // The search runs only while the field is null; later applyTheme calls reuse the stored
        // list and just register the listener again.
        if(listContainer == null)
            listContainer = (ViewGroup) findListView(activity);
        if (listContainer != null){
            listContainer.addOnLayoutChangeListener(this);
        }

    }

    /**
     * Returns the first ListView in the order getAllDescendants yields views, or null when there
     * is none.
     */
    private View findListView(Activity activity) {
        for (View v : ViewUtils.getAllDescendants(activity.getWindow().getDecorView())) {
            if (v instanceof ListView) {
                return v;
            }
        }

        return null;
    }


    /**
     * Paints the list and then each row with applyBackground, then walks each row's descendants:
     * text views get the text colour and a dark background tint, image views get a gray tint, and
     * everything else gets a transparent background.
     */
    private void styleChildViews(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        applyBackground(viewGroup);
        for (int i = 0; i < childCount; i++) {
            View v = viewGroup.getChildAt(i);
            applyBackground(v);
            for (View v1 : ViewUtils.getAllDescendants(v)) {
                if(v1 instanceof TextView) {
                    TextView textView = (TextView) v1;
                    applyTextColor(textView);
                    DrawableTintHelper.setBackgroundTint(textView, ViewUtils.DARK_BACKGROUND);
                }
                else if (v1 instanceof ImageView)
                    DrawableTintHelper.setImageTint((ImageView) v1, ViewUtils.GRAY_TEXT);
                else
                    v1.setBackgroundColor(Color.TRANSPARENT);
            }
            applyContentBackground(activity);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the remembered list triggers restyling, so rows laid out after applyTheme are
        // styled here on each layout pass.
        if (v == listContainer) {
            styleChildViews((ViewGroup) v);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The guard is needed because the list may never have been found.
        if(listContainer != null)
            listContainer.removeOnLayoutChangeListener(this);

    }
}
