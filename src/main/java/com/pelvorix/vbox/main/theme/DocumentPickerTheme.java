/*
 * Restyles a document picker in a dark scheme after the base applyTheme runs. The first call walks
 * the whole window once, guarded by themed. That walk colors every TextView by mode, makes other
 * non-image, non-TextureView views transparent, and hooks each ListView so its rows' text is
 * recolored on every layout. It then sets the content root's background. Every call looks up the
 * "search_holder" view and hooks its layout once per distinct instance, repainting it dark with a
 * white query field. These listeners are added directly, not through the base helpers, so onStop
 * does not remove them.
 */
package com.pelvorix.vbox.main.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.assistant.AppHook;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ViewUtils;

import java.util.List;

public class DocumentPickerTheme extends ActivityTheme {
    /**
     * Set before the walk, so later applyTheme calls skip the one-time pass even if new ListViews
     * appear afterwards.
     */
    private boolean themed = false;
    /**
     * Compared by identity: the same holder is never hooked twice, while a new holder instance
     * gets its own listener.
     */
    private View themedSearchHolder = null;

    public DocumentPickerTheme(AppHook appHook, Activity activity) {
        super(appHook, activity);
    }

    private void applyDocumentTheme(Activity activity) {
        Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status bar is dark in every mode, replacing the color chosen by the base
            // applyTheme.
            window.setStatusBarColor(ViewUtils.DARK_BACKGROUND);
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && !themed) {
            themed = true;
            List<View> viewList = ViewUtils.getAllDescendants(decorView);
            for (View view : viewList) {
                if (view instanceof ListView) {
                    // Each listener captures its own ListView. On every layout it recolors the
                    // text of all descendants present at that moment.
                    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            List<View> viewList = ViewUtils.getAllDescendants(view);
                            for (int index = 0; index < viewList.size(); index++) {
                                View childView = viewList.get(index);
                                if (childView != null && childView instanceof TextView) {
                                    applyTextColor((TextView) childView);
                                }
                            }
                        }
                    });
                }
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (!(view instanceof ImageView) && !(view instanceof TextureView)) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // This runs after the walk, which has just made the content root transparent along
            // with everything else. Only the root gets the mode background back, so everything
            // beneath it shows that color.
            applyContentBackground(activity);
        }
        int id = ViewUtils.getWhatsAppIdResId(resources, "search_holder");
        ViewGroup searchHolder = activity.findViewById(id);
        EsLog.d("WADocumentPickerActivity", "searchHolder is == " + searchHolder);
        if (searchHolder != null && searchHolder != themedSearchHolder) {
            themedSearchHolder = searchHolder;
            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The search holder is repainted on each layout pass. The query field is
                    // looked up inside the holder each time, and the status bar is reset to dark
                    // only when that field is an EditText.
                    searchHolder.setBackgroundColor(ViewUtils.DARK_BACKGROUND);
                    int queryId = ViewUtils.getWhatsAppIdResId(resources, "search_src_text");
                    View originalQuery = searchHolder.findViewById(queryId);
                    if (originalQuery instanceof EditText) {
                        EditText query = (EditText) originalQuery;
                        query.setTextColor(Color.parseColor("#FFFFFF"));
                        query.setHintTextColor(Color.parseColor("#A9A9A9"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = activity.getWindow();
                            window.setStatusBarColor(ViewUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDocumentTheme(activity);
    }
}
