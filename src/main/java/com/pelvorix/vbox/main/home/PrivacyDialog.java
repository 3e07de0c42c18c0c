/*
 * Bottom-anchored dialog that lets the user set a custom name and pick one of ten fixed icons for
 * the app named by the package argument, storing the choice through PrivacyShortcutManager.
 * onCreateView styles the window, then calls readArguments before initViews, because initViews
 * uses the package name, default name and initial icon that readArguments fills in. The pair
 * selectedIndex and selectedIcon tracks the pick, with -1 and 0 meaning none; the icon click
 * listener, reset and the initial preselect all update them. Save requires a non-empty name,
 * persists it, dismisses and reports an event.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tracking.events.EventTracker;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapters.PrivacyIconAdapter;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.widgets.TextLengthWatcher;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrivacyDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Passed to TextLengthWatcher as the character limit for the name input.
     */
    private final int maxNameLength = 50;
    private String currentName = "";
    private String defaultName = "";
    private String packageName = "";
    private int selectedIcon = 0;
    /**
     * Position in iconResIds of the picked icon; -1 means no icon is chosen and goes together with
     * selectedIcon 0.
     */
    private int selectedIndex = -1;
    /**
     * Stays -1 only when no arguments bundle is given, since Bundle.getInt returns 0 for a missing
     * key.
     */
    private int initialIcon = -1;
    private String shortcutTag = "CLEAR_SHORT_CUT";
    /**
     * Grid positions map back to these ids by index, so this order decides which icon each cell
     * stands for.
     */
    private int[] iconResIds = {
            R.drawable.icon_wifi, R.drawable.icon_compass, R.drawable.icon_game_speed,
            R.drawable.icon_file, R.drawable.icon_weather, R.drawable.icon_radio,
            R.drawable.icon_sound_recorder, R.drawable.icon_record, R.drawable.icon_calculator,
            R.drawable.icon_speed
    };

    private RelativeLayout closeButton;
    private RecyclerView iconList;
    private LinearLayout appNameLayout;
    private TextView resetButton;
    private TextView saveButton;
    private EditText nameInput;
    private PrivacyIconAdapter iconAdapter;

    private CountDownTimer toastTimer;

    // Shows the shortcut tip once, unless the user state check says otherwise
    private void checkShortcutTip() {
        // The empty branch skips the tip for new users or when the flag is already set.
        if (UserStateUtils.isNewUser(getActivity()) || EventTracker.hasFlag(shortcutTag)) {
        } else {
            String message = getActivity().getResources().getString(R.string.shortcut_tip_msg);
            showTimedToast(6000, message);
        }
        // The flag is set on both branches, and onClick calls this before its empty-name check, so
        // even a rejected save marks the tip as handled.
        EventTracker.setFlag(shortcutTag);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            defaultName = args.getString(AppConstants.APPNAME_EXTRA, "");
            // currentName starts equal to defaultName; reset later writes defaultName back into
            // the input.
            currentName = defaultName;
            packageName = args.getString(AppConstants.PACKAGE_EXTRA, "");
            initialIcon = args.getInt(AppConstants.ICON_ID_EXTRA);
        }
    }

    private void populateIcons() {
        List<Integer> icons = new ArrayList<>();
        // Boxes the ids in array order so list position i matches iconResIds[i], which the click
        // listener relies on.
        for (int i = 0; i < iconResIds.length; i++) {
            icons.add(iconResIds[i]);
        }
        iconAdapter.setIcons(icons);
    }

    private void setupIconSelection() {
        TextLengthWatcher watcher = new TextLengthWatcher(getActivity(), nameInput, maxNameLength, getActivity().getString(R.string.max_count_limit));
        nameInput.addTextChangedListener(watcher);
        iconAdapter.setOnIconClickListener(new PrivacyIconAdapter.OnIconClickListener() {
            @Override
            public void onIconClick(int iconResId, int position) {
                // Tapping the selected cell again clears the pick: with selectedIndex 3, tapping 3
                // gives -1 and selectedIcon 0, while tapping 5 gives index 5 and selectedIcon
                // icon_radio.
                if (selectedIndex == position) {
                    selectedIndex = -1;
                    iconAdapter.setSelectedPosition(selectedIndex);
                } else {
                    selectedIndex = position;
                    iconAdapter.setSelectedPosition(selectedIndex);
                }
                if (selectedIndex == -1) {
                    selectedIcon = 0;
                } else {
                    selectedIcon = iconResIds[selectedIndex];
                }
            }
        });
    }

    private void reportDialogShown() {
        // JSONObject.put can throw JSONException; any failure is dropped so reporting never
        // interrupts the dialog.
        try {
            JSONObject param = new JSONObject();
            param.put("pkg", packageName);
            ReportService.reportEvent("privacy_dialog_show", param);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_reset:
                // Drops the stored entry for this package, then restores the default name and
                // clears the grid selection and both selection fields.
                PrivacyShortcutManager.getInstance().removeInstallInfo(packageName);
                nameInput.setText(defaultName);
                iconAdapter.setSelectedPosition(-1);
                selectedIndex = -1;
                selectedIcon = 0;
                break;
            case R.id.privacy_save:
                checkShortcutTip();
                // Reads the input directly, since currentName is only filled during setup and not
                // while typing.
                currentName = nameInput.getText().toString();
                if (TextUtils.isEmpty(currentName)) {
                    Toast.makeText(getActivity(), R.string.not_empty_input_privacy, Toast.LENGTH_SHORT).show();
                    // Returns without dismissing, so the dialog stays open for the user to enter a
                    // name.
                    return;
                }
                // Stores the grid position, not the drawable id kept in selectedIcon.
                PrivacyShortcutManager.getInstance().saveInstallInfo(packageName, currentName, selectedIndex);
                getDialog().dismiss();
                try {
                    JSONObject param = new JSONObject();
                    param.put("pkg", packageName);
                    ReportService.reportEvent("privacy_btn_save", param);
                } catch (Exception ignored) {
                }
                break;
            case R.id.dialog_close:
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature has to run before any content is added to the window, which is why
            // window setup comes ahead of inflate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // These settings make the dialog full width and content height, pinned to the bottom with
        // no decor padding, and sliding in through the BottomToTopAnim style.
        window.setBackgroundDrawableResource(R.color.color_FFFFFF);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes().windowAnimations = R.style.BottomToTopAnim;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        View root = inflater.inflate(R.layout.dialog_privacy_install, container);
        // Arguments are read before initViews and the show report, both of which use packageName.
        readArguments();
        initViews(root);
        reportDialogShown();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick no longer re-shows the tip after the dialog is destroyed.
        if (toastTimer != null) {
            toastTimer.cancel();
        }
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(this);
        iconList = view.findViewById(R.id.recycle_app_icon);
        appNameLayout = view.findViewById(R.id.ll_app_name);
        resetButton = view.findViewById(R.id.privacy_reset);
        resetButton.setOnClickListener(this);
        saveButton = view.findViewById(R.id.privacy_save);
        saveButton.setOnClickListener(this);
        nameInput = view.findViewById(R.id.et_input_appname);
        // A previously saved name takes precedence over the name passed in the arguments.
        String installName = PrivacyShortcutManager.getInstance().getInstallName(packageName);
        if (!TextUtils.isEmpty(installName)) {
            nameInput.setText(installName);
            currentName = installName;
        } else {
            nameInput.setText(currentName);
        }
        iconAdapter = new PrivacyIconAdapter(getActivity());
        // Five columns lay the ten icons out as two rows.
        iconList.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        iconList.setAdapter(iconAdapter);
        // Searches for the argument's drawable id; if none matches, selectedIndex stays -1 and the
        // adapter is told that no cell is selected.
        if (initialIcon != -1) {
            for (int i = 0; i < iconResIds.length; i++) {
                if (iconResIds[i] == initialIcon) {
                    selectedIndex = i;
                }
            }
            if (selectedIndex != -1) {
                selectedIcon = iconResIds[selectedIndex];
            }
            iconAdapter.setSelectedPosition(selectedIndex);
        }
        // The icons and click listener are set after the preselect, so the grid shows the initial
        // selection from its first bind.
        populateIcons();
        setupIconSelection();
    }

    // Re-shows the toast every second until the duration has passed
    private void showTimedToast(int duration, String message) {
        // Uses the application context, so the toast is built independently of the dialog's
        // activity.
        final Toast toast = Toast.makeText(ESApplication.getInstance(), message, Toast.LENGTH_SHORT);
        // With duration 6000 and interval 1000, onTick fires about six times and re-shows the same
        // short toast, keeping it visible for roughly six seconds before onFinish hides it.
        toastTimer = new CountDownTimer(duration, 1000L) {
            @Override
            public void onTick(long l) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
