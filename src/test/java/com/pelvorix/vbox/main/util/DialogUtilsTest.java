/*
 * Opens three DialogUtils dialogs on one Robolectric activity and checks that each shows the
 * expected text. shownText reads the dialog Robolectric recorded most recently, so each check must
 * come right after the dialog it targets has opened.
 */
package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private static String shownText(int id) {
        // Both permission checks read this same latest dialog, because no other dialog opens
        // between them.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was built but never shown fails here.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsOpenWithTheirTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String banner = activity.getString(R.string.vip_sub_banner3);
        // EmptyDialogCallback supplies a callback that does nothing.
        DialogUtils.getInstance().showRetainDialog(activity, banner, new DialogUtils.EmptyDialogCallback());
        assertEquals(banner, shownText(R.id.msg_tip));

        DialogUtils.getInstance().showRuleInstructionsDialog(activity, new DialogUtils.EmptyDialogCallback());
        // rule3 is a format string, and the dialog must fill it with "7".
        assertEquals(activity.getString(R.string.rule3, "7"), shownText(R.id.tv_rul3));

        DialogUtils.getInstance().showPermissionDialog(activity, "WhatsApp");
        // The title is the given app name, then a space, then the permission_request string.
        assertEquals("WhatsApp " + activity.getString(R.string.permission_request), shownText(R.id.dialog_perssion_title));
        assertEquals(activity.getString(R.string.permission_request_content), shownText(R.id.dialog_perssion_text));
    }
}
