/*
 * Themes the contact picker screen in three parts, each run from applyTheme after the inherited
 * ActivityTheme pass. A one-time sweep over the whole decor view recolors text and clears
 * backgrounds. A callback on the search holder restyles the search field whenever the holder lays
 * out. The first ListView directly inside "contact_list" gets this module as its layout-change
 * listener, so applyListRows recolors rows on each layout. onStop removes only the list listener.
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
import com.pelvorix.vbox.assistant.DrawableTintHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class ContactPickerThemeModule extends ActivityTheme implements View.OnLayoutChangeListener {
    private String tag = "WAContactPicker";
    private ViewGroup listView = null;
    /**
     * Set before the sweep, so the full-tree pass runs at most once per module instance, however
     * often applyTheme is called.
     */
    private boolean decorated = false;


    public ContactPickerThemeModule(AppHook hook, Activity activity) {
        super(hook, activity);
    }

    private View findContactList(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(resolveId(activity, "contact_list"));

        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View child = viewGroup.getChildAt(i);
                if (child instanceof ListView) {
                    return child;
                }
            }
        }
        return null;
    }

    private void applyPickerTheme(final Activity activity) {
        Resources res = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }

        if (activity.getWindow().getDecorView() != null && !decorated) {
            decorated = true;
            List<View> allViews = ViewUtils.getAllDescendants(activity.getWindow().getDecorView());

            for (View view : allViews) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (!(view instanceof ImageView)) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            applyContentBackground(activity);
        }

        int holderId = ViewUtils.getWhatsAppIdResId(res, "search_holder");
        final ViewGroup searchHolder = (ViewGroup) activity.findViewById(holderId);
        EsLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {
            // The callback given to addLayoutListener reapplies the search colors on each layout
            // of the holder rather than once, using res and activity captured from the enclosing
            // call.
            addLayoutListener(searchHolder, new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    searchHolder.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                    int textId = ViewUtils.getWhatsAppIdResId(res, "search_src_text");
                    View textView = searchHolder.findViewById(textId);
                    if (textView instanceof EditText) {
                        EditText editText = (EditText) textView;
                        editText.setTextColor(Color.parseColor("#FFFFFF"));
                        editText.setHintTextColor(Color.parseColor("#A9A9A9"));

                        // The status bar color is set again each time the text field is found,
                        // behind the same API 21 guard as above.
                        if (Build.VERSION.SDK_INT >= 21) {
                            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
                        }

                    }
                }
            });
        }

        // The list is looked up only while the cache is empty. A later applyTheme reuses the
        // cached list and adds the listener to it again.
        if (listView == null) {
            listView = (ViewGroup) findContactList(activity);
        }

        if (listView != null) {

            listView.addOnLayoutChangeListener(this);
        }

    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyPickerTheme(this.activity);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v == listView) {
            applyListRows(listView);
        }
    }

    private void applyListRows(ViewGroup lv) {
        int num = lv.getChildCount();
        // Title TextViews also get a transparent background. Image views get a white image tint
        // and a gray background tint.
        int titleId = resolveId(activity, "title");
        for (int i = 0; i < num; i++) {
            View child = lv.getChildAt(i);
            List<View> allViews = ViewUtils.getAllDescendants(child);
            for (View view : allViews) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                    if (view.getId() == titleId) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (view instanceof ImageView) {
                    DrawableTintHelper.setImageTint((ImageView) view, Color.parseColor("#FFFFFF"));
                    DrawableTintHelper.setBackgroundTint(view, ViewUtils.GRAY_TEXT);
                }
            }
            // This call runs once per row inside the loop: a list with five children calls
            // applyContentBackground five times, and an empty list never calls it.
            applyContentBackground(activity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listView != null) {
            listView.removeOnLayoutChangeListener(this);
        }
    }
}
