/*
 * Full-screen dialog that asks which mode to install the passed apps in: clone (32) or ghost
 * (256). The app list arrives through the arguments and is read in onCreate. onViewCreated wires
 * every control to onClick and preselects the mode saved in PrefsManager, defaulting to clone.
 * Confirming returns the list and the mode to the host activity as an OK result and finishes the
 * activity. It can save the choice and writes a feedback record through reportInstallStyle. show,
 * the OK button and the back key also send analytics events, with an extra "_new" event when
 * UserStateUtils.isLaunchedToday holds.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import tracking.events.EventTracker;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.UserStateUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * use setmode dialog to interact with user with this app
 * install with clone or ghost mode?
 */
public class SetModeDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private CheckBox rememberCheck;
    private ImageView cloneCheck;
    private ImageView ghostCheck;
    private TextView cloneShortcut;
    private TextView ghostShortcut;
    private TextView okButton;
    private TextView rememberText;
    private static final String ARG_PARAM_LIST = "paramList";
    private ArrayList<ApkDataLite> appList;
    private RelativeLayout guideLayout;
    private ImageView closeButton;

    /**
     * Putting the list in the arguments bundle lets it survive fragment recreation; onCreate reads
     * it back under the same key.
     */
    public static SetModeDialogFragment newInstance(ArrayList<ApkDataLite> appInfos) {
        SetModeDialogFragment fragment = new SetModeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM_LIST, appInfos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The icon and its label both select the same mode, so either one can be tapped.
        switch (v.getId()) {
            case R.id.fragment_set_mode_clone_check:
            case R.id.fragment_set_mode_clone_shortcut:
                selectMode(true);
                break;
            case R.id.fragment_set_mode_ghost_check:
            case R.id.fragment_set_mode_ghost_shortcut:
                selectMode(false);
                break;
            case R.id.fragment_set_mode_ok:
                ReportService.reportEvent("installstyle_dialog_click");
                TraceHelper.logEvent("installstyle_dialog_click");
                if(UserStateUtils.isLaunchedToday()){
                    ReportService.reportEvent("installstyle_dialog_click_new");
                    TraceHelper.logEvent("installstyle_dialog_click_new");
                }
                EventTracker.record("guide_installstyle_btn");
                // selectMode always leaves exactly one of the two selected, so once the view
                // exists this branch runs on every OK tap.
                if (cloneCheck.isSelected() || ghostCheck.isSelected()) {
                    Intent data = new Intent();
                    // The result carries the list under "va.extra.APP_INFO_LIST" and the mode
                    // under "installMode".
                    data.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", appList);
                    // 32: clone mode, 256: ghost mode
                    int installMode = cloneCheck.isSelected() ? 32 : 256;
                    data.putExtra("installMode", installMode);
                    // The result has to be set before finish so the caller receives it; the
                    // statements after finish still run in this call.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    // Saving under the same "installMode" key makes onViewCreated preselect this
                    // mode the next time the dialog opens.
                    if (rememberCheck.isChecked()) {
                        EventTracker.record("showInstallMode");
                        PrefsManager.getInstance().putInt("installMode", installMode);
                    }
                    reportInstallStyle(appList, installMode);
                }
                break;
            case R.id.fragment_set_mode_remember:
                // The label toggles the checkbox by hand, which fires the change listener set in
                // onViewCreated and recolours the label.
                rememberCheck.setChecked(!rememberCheck.isChecked());
                EventTracker.record("guide_installstyle_btn");
                break;
            case R.id.iv_close:
                // INVISIBLE hides the guide but keeps its layout space. The recorded key stops
                // onViewCreated from showing it again.
                guideLayout.setVisibility(View.INVISIBLE);
                EventTracker.record("guide_installstyle_btn");
                break;

            default:

                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appList = getArguments().getParcelableArrayList(ARG_PARAM_LIST);
        // Frameless; onStart then stretches the window to the full screen size from AppUiUtils.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the layout is inflated, so the frameless dialog has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(this);
        return inflater.inflate(R.layout.fragment_set_mode, container, false);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ReportService.reportEvent("installstyle_dialog_back");
            TraceHelper.logEvent("installstyle_dialog_back");
            if(UserStateUtils.isLaunchedToday()){
                ReportService.reportEvent("installstyle_dialog_back_new");
                TraceHelper.logEvent("installstyle_dialog_back_new");
            }

            // Back closes only the dialog; the host activity stays open and gets no result from
            // here.
            dismiss();
        }
        // Returning false leaves the key event unconsumed, so the dialog's default back handling
        // still runs.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent background plus width and height set to the screen size from AppUiUtils
        // makes the dialog cover the whole screen. Placing this in onStart works because the
        // dialog window exists by then.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        int heightPixels = AppUiUtils.getScreenHeight();
        int widthPixels = AppUiUtils.getScreenWidth();
        lp.height = heightPixels;
        lp.width = widthPixels;
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.title_content);
        textView.setText(R.string.set_mode_title);

        cloneShortcut = (TextView) view.findViewById(R.id.fragment_set_mode_clone_shortcut);
        cloneCheck = (ImageView) view.findViewById(R.id.fragment_set_mode_clone_check);
        ghostShortcut = (TextView) view.findViewById(R.id.fragment_set_mode_ghost_shortcut);
        ghostCheck = (ImageView) view.findViewById(R.id.fragment_set_mode_ghost_check);
        rememberText = (TextView) view.findViewById(R.id.fragment_set_mode_remember);
        rememberCheck = (CheckBox) view.findViewById(R.id.fragment_set_mode_cb);
        okButton = (TextView) view.findViewById(R.id.fragment_set_mode_ok);
        guideLayout = (RelativeLayout) view.findViewById(R.id.rl_guide);
        closeButton= (ImageView) view.findViewById(R.id.iv_close);

        // The guide stays hidden unless visible is set here. It appears on each opening until OK,
        // the remember label or the close icon records "guide_installstyle_btn"; tapping a mode
        // does not record it.
        if (!EventTracker.isRecorded("guide_installstyle_btn")) {
            guideLayout.setVisibility(View.VISIBLE);
        }

        // Checked shows the label in the darker colour and unchecked in the lighter one.
        rememberCheck.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                rememberText.setTextColor(getResources().getColor(R.color.color_E6000000));
            } else {
                rememberText.setTextColor(getResources().getColor(R.color.color_99000000));
            }
        });

        rememberText.setOnClickListener(this);
        ghostShortcut.setOnClickListener(this);
        ghostCheck.setOnClickListener(this);
        cloneShortcut.setOnClickListener(this);
        cloneCheck.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // A stored 256 preselects ghost; any other stored value, or none, preselects clone.
        selectMode(PrefsManager.getInstance().getInt("installMode", 32) == 32);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The show events are sent only after super.show has queued the dialog.
        super.show(manager, tag);
        ReportService.reportEvent("installstyle_dialog_show");
        TraceHelper.logEvent("installstyle_dialog_show");
        if(UserStateUtils.isLaunchedToday()){
            ReportService.reportEvent("installstyle_dialog_show_new");
            TraceHelper.logEvent("installstyle_dialog_show_new");
        }
        CommonUtils.saveFeedback(false, "inds");
    }

    /**
     * Keeps the clone and ghost pairs mutually exclusive: icon and label of one mode are selected
     * and the other pair is cleared.
     */
    private void selectMode(boolean clone) {
        if (clone) {
            cloneCheck.setSelected(true);
            cloneShortcut.setSelected(true);
            ghostCheck.setSelected(false);
            ghostShortcut.setSelected(false);
        } else {
            cloneCheck.setSelected(false);
            cloneShortcut.setSelected(false);
            ghostCheck.setSelected(true);
            ghostShortcut.setSelected(true);
        }
        // The OK button is marked selected once any mode is chosen.
        okButton.setSelected(true);
    }

    /**
     * Builds a JSON summary of the chosen apps and passes it to CommonUtils.saveFeedback after the
     * "inlc|" prefix. For example, two apps with paths a and b in mode 32 give
     * {"app_num":2,"installstyle":"clone","pkgname":"a;b;"}. A JSON error is caught and printed,
     * so the install result that was already set is not affected.
     */
    private void reportInstallStyle(ArrayList<ApkDataLite> selectAppInfoList, int installMode){
        JSONObject json = new JSONObject();
        String pkgNames = "";
        try {
            String installStyle = "";
            if (installMode == 256) {
                installStyle = "ghost";
            } else if (installMode == 32) {
                installStyle = "clone";
            }
            int pkgCount = 0;
            if (selectAppInfoList != null && selectAppInfoList.size() > 0) {
                pkgCount = selectAppInfoList.size();
                for (ApkDataLite appInfo : selectAppInfoList) {
                    // Each path is followed by ';', so the string keeps a trailing separator.
                    pkgNames = pkgNames.concat(appInfo.path + ";");
                }
            }
            json.put("app_num", pkgCount);
            if (!TextUtils.isEmpty(installStyle)) {
                json.put("installstyle", installStyle);
            }

            // Both installstyle and pkgname are written only for the known modes 32 and 256; any
            // other mode records just app_num.
            if (!TextUtils.isEmpty(installStyle)) {
                json.put("pkgname", pkgNames);
            }

            CommonUtils.saveFeedback(false, "inlc" + "|" + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
