package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

/**
 * Styles the search bar, the first ScrollView and the first ListView, and restyles the list rows
 * on every global layout pass.
 */
public class StatusRecipientsTheme extends ActivityTheme implements ViewTreeObserver.OnGlobalLayoutListener {

    private String tag = "WAStatusRecipientsActivity";

    private ViewGroup scrollView;

    private ViewGroup listView;

    public StatusRecipientsTheme(AppHook hook, Activity activity) {
        super(hook, activity);
    }


    /**
     * Returns the first ListView in getAllDescendants order, or null if the window has none.
     */
    private View findListView(Activity activity) {

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor != null) {

            List<View> views = ViewUtils.getAllDescendants(decor);
            for (View child : views) {
                if (child instanceof ListView) {
                    return child;
                }
            }
        }

        return null;
    }

    private View findScrollView(Activity activity) {

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor != null) {

            List<View> views = ViewUtils.getAllDescendants(decor);
            for (View child : views) {
                if (child instanceof ScrollView) {
                    return child;
                }
            }
        }

        return null;
    }


    /**
     * The colors are applied inside a layout listener, so they are re-applied each time the search
     * holder lays out again rather than only once.
     */
    private void styleSearchHolder(Activity activity) {

        Resources res = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }

        final ViewGroup searchHolder = (ViewGroup) activity.findViewById(ViewUtils.getWhatsAppIdResId(res, "search_holder"));
        EsLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {

            // restyle searchHolder after every layout pass

            addLayoutListener(searchHolder, new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // The listener runs after every layout of the search holder, so these colors
                    // hold even when its children are rebuilt.
                    searchHolder.setBackgroundColor(ViewUtils.DARK_BACKGROUND);

                    // The text field is looked up on each pass; if it is missing or is not an
                    // EditText, only the background is set.
                    View searchSrcText = searchHolder.findViewById(ViewUtils.getWhatsAppIdResId(res, "search_src_text"));
                    if (searchSrcText instanceof EditText) {
                        ((EditText) searchSrcText).setTextColor(Color.parseColor("#FFFFFF"));
                        ((EditText) searchSrcText).setHintTextColor(Color.parseColor("#A9A9A9"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(ViewUtils.DARK_BACKGROUND);

                        }
                    }


                }
            });
        }

    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        styleSearchHolder(this.activity);


        // The list is searched for only once and then cached; while it stays null, every call
        // searches again.
        if (listView == null) {

            listView = (ViewGroup) findListView(activity);

            EsLog.e("WAGroupCallParticipantPicker", " list : " + listView);
        }
        // A global layout listener fires for layouts anywhere in this view tree, so rows bound
        // later also get themed.
        if (listView != null) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // Cached like the list: found once, searched again only while still null.
        if (scrollView == null) {
            scrollView = (ViewGroup) findScrollView(activity);
        }

        // Only the ScrollView background and its TextViews change here; other descendants keep
        // their own look.
        if (scrollView != null) {

            List<View> views = ViewUtils.getAllDescendants(scrollView);

            applyBackground(scrollView);
            for (View view : views) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                }
            }

        }


    }

    @Override
    public void onGlobalLayout() {
        themeChildren(listView);
    }

    /**
     * Detaches the list listener so it stops firing after the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (listView != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        }
    }

    /**
     * Gives the container the theme background and recolors text in every current child, images
     * left as they are. Rows created later are handled on the next layout pass.
     */
    private void themeChildren(ViewGroup container) {
        applyBackground(container);

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);

            // check child
            List<View> views = ViewUtils.getAllDescendants(child);

            for (View view : views) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (view instanceof ImageView) {
                    // do nothing
                }
            }

        }

    }


}
