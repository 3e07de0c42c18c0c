/*
 * Builds the settings screen: a list of rows, each given an icon, a label and this activity as
 * click listener by setupItem, plus a Google account binding panel. onCreate fills the rows, reads
 * the stored update flag for the update row, and shows either the stored account name or a tip
 * with the free traffic amount, then builds the sign-in client. Binding runs from the bind button
 * through startSignIn, onActivityResult and handleSignInResult into applySignedInAccount, which
 * stores the account fields in PrefsManager, refreshes the panel and opens the guide dialog.
 * onResume re-reads the install mode and either switches to the stub signed-in views or loads and
 * shows the "BannerSetting" banner, which onPause hides.
 */
package com.pelvorix.vbox.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.rate.RateDialogFragment;
import com.pelvorix.vbox.main.update.UpdateNoticeDialog;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.CountryUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.pelvorix.vbox.main.vpn.VpnNotSupportActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.cydezo.sdk.ads.ADMgr;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.bellevo.ui.statistics.ReportService;
import com.welvinor.android.MyLogger;

import tracking.events.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends EsActivity implements View.OnClickListener {
    /**
     * Tags the sign-in launch so onActivityResult can pick its result out from other requests; the
     * value only has to match between startSignIn and that check.
     */
    private static final int signInRequestCode = 9001;
    private ImageView vipRedPoint;
    private TextView installModeText;
    private TextView updateVersionText;
    private TextView taskManagerDesc;
    /**
     * Set once by showUpdateBadge during onCreate and read by onClick, so the update row opens the
     * notice only if the flag was true when the screen was created; onResume does not refresh it.
     */
    private boolean hasNewVersion;
    private GoogleSignInClient googleSignInClient;
    private TextView updateContent;
    private Button bindButton;
    /**
     * Holds the running pulse animation set by pulseView; stays null when the bind guide tag was
     * already marked shown, which is why both cancel sites check for null.
     */
    private AnimatorSet bindAnimator;
    private ImageView avatarImage;
    private TextView gpNameText;
    private ImageView bindSuccessBg;
    private TextView bindSuccessText;
    private TextView bindTip;
    private TextView stubGpNameText;
    private TextView stubBindSuccessText;
    private RelativeLayout personInfoLayout;
    private LinearLayout bindGoogleAccountLayout;
    private TextView unusedTextView;


    /**
     * Needs updateVersionText and updateContent to be assigned first; onCreate looks up
     * updateContent before setupItem reaches this. If the flag is true but the stored version is
     * empty, nothing changes and the end text keeps its layout visibility.
     */
    private void showUpdateBadge() {
        hasNewVersion = PrefsManager.getInstance().getBoolean("has_new_version", false);
        if (hasNewVersion) {
            String cmsApkVersion = PrefsManager.getInstance().readString("cms_apk_version");
            if (!TextUtils.isEmpty(cmsApkVersion)) {
                updateVersionText.setVisibility(View.VISIBLE);
                updateVersionText.setText(cmsApkVersion);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.icon_new,
                    null);
                updateContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                // Converts 10dp to pixels for the current screen, e.g. 30px at density 3, to space
                // the "new" icon from the label.
                updateContent.setCompoundDrawablePadding(ClientUtils.dpToPx(this, 10));
            }
        } else {
            updateVersionText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the panel to its stub views: the bind layout and avatar disappear, the success
     * background and stub name/success texts appear, and both name views get the stored name, or
     * an empty string when none is stored.
     */
    private void showSignedInState() {
        bindGoogleAccountLayout.setVisibility(View.GONE);
        bindSuccessBg.setVisibility(View.VISIBLE);
        gpNameText.setVisibility(View.INVISIBLE);
        bindSuccessText.setVisibility(View.INVISIBLE);
        stubGpNameText.setVisibility(View.VISIBLE);
        stubGpNameText.setText(PrefsManager.getInstance().getString("personName", ""));
        stubBindSuccessText.setVisibility(View.VISIBLE);
        avatarImage.setVisibility(View.GONE);
        gpNameText.setText(PrefsManager.getInstance().getString("personName", ""));
    }

    /**
     * Reports the guide impression, then on confirm reports the click and routes: the VPN main
     * screen with GO_VPNMAIN_ACTION 0 when the developer flag is set or the region is not China,
     * otherwise the not-supported screen.
     */
    private void showVpnGuide() {
        ReportService.reportEvent("seting_bdgp_guide_show");
        DialogUtils.getInstance().showBindGuideDialog(this, new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {
                ReportService.reportEvent("seting_bdgp_guide_click");
                if (CmsVpnConfig.isDeveloper() || !CountryUtils.isChinaRegion()) {
                    Intent intent = new Intent(SettingActivity.this, VpnMainActivity.class);
                    intent.putExtra(AppConstants.GO_VPNMAIN_ACTION, 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this,
                        VpnNotSupportActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Uses googleSignInClient, which initGoogleClient assigns at the end of onCreate, before any
     * click on the bind button can be dispatched.
     */
    private void startSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked here; a canceled or failed sign-in comes back as a failed
        // task whose ApiException is handled in handleSignInResult.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case maps a row id to its action, reporting analytics before navigating; ids not
        // listed fall through and do nothing, and the back arrow has its own listener.
        switch (v.getId()) {
            case R.id.setting_task_manager:
                startActivity(new Intent(this, TaskManagerActivity.class));
                break;
            case R.id.setting_vip:
                startActivity(new Intent(this, VipMember1Activity.class));
                break;
            case R.id.setting_rate:
                // Only the event report sits inside the try, so a JSONException skips that report
                // while the trace, click report and rate dialog still run.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("testrule", AbTestUtils.getRateDialogVariant());
                    ReportService.reportEvent("settings_rate_click", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TraceHelper.trace("settings_rate_click");
                CommonUtils.reportClick(false, "sera");
                RateDialogFragment.showRateDialog(this);
                break;
            case R.id.setting_install:
                ReportService.reportEvent("settings_installstyle_click");
                TraceHelper.trace("settings_installstyle_click");
                CommonUtils.reportClick(false, "seinc");
                startActivity(new Intent(getActivityContext(), InstallModeSettingActivity.class));
                break;
            case R.id.setting_privacy: {
                ReportService.reportEvent("settings_privacy_click");
                TraceHelper.trace("settings_privacy_click");
                CommonUtils.reportClick(false, "sepr");
                startActivity(new Intent(getActivityContext(), PrivacyActivity.class));
                break;
            }
            case R.id.setting_grant_protocol: {
                ReportService.reportEvent("settings_grant_protocol");
                // Opens the same screen as the privacy row; only the KEY_GRANT_PROTOCOL extra
                // tells the two rows apart.
                Intent intent = new Intent(getActivityContext(), PrivacyActivity.class);
                intent.putExtra("KEY_GRANT_PROTOCOL", "notnull");
                startActivity(intent);
                break;
            }
            case R.id.setting_about: {
                ReportService.reportEvent("settings_about_click");
                TraceHelper.trace("settings_about_click");
                CommonUtils.reportClick(false, "seab");
                startActivity(new Intent(getActivityContext(), AboutActivity.class));
                break;
            }
            case R.id.bind_btn:
                // Sign-in is launched first; marking the guide tag stops onCreate from pulsing the
                // button on later visits, and the running pulse is cancelled now.
                startSignIn();
                EventTracker.markShown(AppConstants.GOOGLE_BIND_BTN_GUIDE_TAG);
                if (null != bindAnimator) {
                    bindAnimator.cancel();
                }
                ReportService.reportEvent("setting_gp_bind_click");
                break;
            case R.id.setting_test:
                startActivity(new Intent(this, TestActivity.class));
                break;
            // The row shows the new version's badge; the notice offers its download.
            case R.id.setting_update:
                if (hasNewVersion) {
                    new UpdateNoticeDialog(this).show();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: row views must be found and configured before onResume writes
        // installModeText, and the sign-in client must exist before the bind button can be used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarHelper.applyStatusBar(this, false, R.drawable.shape_gradient_title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(R.string.setting);
        //VIP
        View vipItem = findViewById(R.id.setting_vip);
        setupItem(vipItem, R.drawable.setting_vip_item_cion, R.string.member_vip);
        vipRedPoint = vipItem.findViewById(R.id.item_setting_red_point);
        //任务管理器
        View taskManagerItem = findViewById(R.id.setting_task_manager);
        setupItem(taskManagerItem, R.drawable.icon_manager_46, R.string.task_manager);
        taskManagerDesc = taskManagerItem.findViewById(R.id.item_setting_desc);
        taskManagerDesc.setText(getString(R.string.task_manager_desc));
        //安装模式
        View installModeItem = findViewById(R.id.setting_install);
        // The install row is hidden but still configured, because onResume sets text on
        // installModeText and needs it assigned.
        installModeItem.setVisibility(View.GONE);
        setupItem(installModeItem, R.drawable.icon_install, R.string.install_method);
        installModeText = installModeItem.findViewById(R.id.item_setting_end_text);
        //好评反馈
        View rateItem = findViewById(R.id.setting_rate);
        setupItem(rateItem, R.drawable.icon_rate, R.string.setting_evaluation_feedback);
        //隐私政策
        View securityItem = findViewById(R.id.setting_privacy);
        setupItem(securityItem, R.drawable.icon_privacy, R.string.privacy_statement);
        //用户授权
        View protocolItem = findViewById(R.id.setting_grant_protocol);
        setupItem(protocolItem, R.drawable.icon_grant_protocal, R.string.user_grant_authorization);
        //关于
        View aboutItem = findViewById(R.id.setting_about);
        setupItem(aboutItem, R.drawable.icon_about, R.string.about_us);
        //检查更新
        View updateItem = findViewById(R.id.setting_update);
        // Looked up before setupItem because setupItem on the update row calls showUpdateBadge,
        // which puts the "new" icon on updateContent.
        updateContent = updateItem.findViewById(R.id.item_setting_content);
        setupItem(updateItem, R.drawable.icon_update46, R.string.check_update);

        //绑定
        avatarImage = (ImageView) findViewById(R.id.avatar);
        bindButton = findViewById(R.id.bind_btn);
        bindButton.setOnClickListener(this);
        bindTip = findViewById(R.id.bind_tip);
        gpNameText = findViewById(R.id.gpname);
        bindSuccessText = findViewById(R.id.bind_suc);
        bindSuccessBg = findViewById(R.id.bind_sucess_bg);
        stubGpNameText = findViewById(R.id.stub_gpname);
        stubBindSuccessText = findViewById(R.id.stub_bind_suc);
        personInfoLayout = findViewById(R.id.rl_person_info);
        bindGoogleAccountLayout = findViewById(R.id.ll_bind_google_account);

        // The button pulses on every visit until a bind click marks the guide tag as shown.
        if (!EventTracker.isShown(AppConstants.GOOGLE_BIND_BTN_GUIDE_TAG)) {
            pulseView(bindButton, bindAnimator);
        }

        String personName = PrefsManager.getInstance().readString("personName");
        String personPhotoUrl = PrefsManager.getInstance().readString("personPhoto");
        // A name stored by an earlier bind decides the panel state; the avatar is set only when a
        // photo URI was also stored, otherwise the layout's image stays.
        if (!TextUtils.isEmpty(personName)) {
            bindButton.setVisibility(View.GONE);
            bindTip.setVisibility(View.GONE);
            bindSuccessText.setVisibility(View.VISIBLE);
            gpNameText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(personPhotoUrl)) {
                Uri photoUri = Uri.parse(personPhotoUrl);
                avatarImage.setImageURI(photoUri);
            }
            gpNameText.setText(personName);
        } else {
            // For unbound users the tip embeds the configured free traffic amount, formatted by
            // AppUiUtils.formatSize.
            String flow = AppUiUtils.formatSize(CmsVpnConfig.getBindFreeFlow());
            bindTip.setText(getResources().getString(R.string.gp_account_bind_get_flow, flow));
        }
        initGoogleClient(this);

        //未开放此功能时 隐藏
        if (!CommonUtils.isPersonInfoEnabled()) {
            personInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pulse repeats for a long time, so it is cancelled here to stop it running on the
        // view after the screen is gone.
        if(bindAnimator != null)
            bindAnimator.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, including when onResume skipped the banner because the VPN
        // subscription flag was set.
        ADMgr.I().HideBanner("BannerSetting");
    }

    /**
     * Each row layout must contain item_setting_icon and item_setting_content; the update row also
     * gets its end text and badge set up here.
     */
    private void setupItem(View item, int iconDrawable, int contentName) {
        ImageView itemIcon = item.findViewById(R.id.item_setting_icon);
        itemIcon.setImageResource(iconDrawable);
        TextView itemContent = item.findViewById(R.id.item_setting_content);
        itemContent.setText(contentName);
        item.setOnClickListener(this);
        //检查更新
        if (item.getId() == R.id.setting_update) {
            updateVersionText = item.findViewById(R.id.item_setting_end_text);
            showUpdateBadge();
        }
    }

    private void initGoogleClient(Activity activity) {
        // Requests email on top of the default sign-in so applySignedInAccount gets an address to
        // pass to bindGoogleAccount.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);

    }

    /**
     * Scales the view 1 → 1.2 → 1 over 1500 ms per cycle; with 1000 repeats that is 1001 cycles,
     * about 1501.5 seconds. The new set goes into bindAnimator so the bind click and onDestroy can
     * cancel it; a non-null set passed in is cancelled first.
     */
    private void pulseView(View view, AnimatorSet animatorSet) {
        view.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        AnimatorSet aSet = new AnimatorSet();
        ObjectAnimator scaleX;
        ObjectAnimator scaleY;
        scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1,
            1.2f, 1);
        scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1,
            1.2f, 1);
        aSet.setDuration(1500);
        scaleX.setRepeatCount(1000);
        scaleY.setRepeatCount(1000);
        aSet.play(scaleX).with(scaleY);
        aSet.start();
        bindAnimator = aSet;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in task failed, sending control to the
            // catch instead of applySignedInAccount.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            applySignedInAccount(account);
        } catch (ApiException e) {
            // Reports the failure with the status code as text, tells the user with a toast, and
            // logs the code for debugging.
            reportBindResult("error", e.getStatusCode() + "");
            Toast.makeText(this, getResources().getString(R.string.gp_bind_exception),
                Toast.LENGTH_SHORT).show();
            EsLog.d("gggggggoooo", "Setting signInResult:failed code="
                + e.getStatusCode());
        }
    }

    /**
     * Builds a {"res", "msg"} payload for the bind result event; a JSONException only prints a
     * stack trace and skips the report.
     */
    private void reportBindResult(String result, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res", result);
            jsonObject.put("msg", msg);
            ReportService.reportEvent("setting_gp_bind_res", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null account. Otherwise stores the profile fields, shows the bound panel
     * as onCreate does for a stored name, sends the email to the server, then opens the VPN guide.
     */
    private void applySignedInAccount(GoogleSignInAccount account) {
        MyLogger.log("succ123");
        if (account != null) {
            MyLogger.log("succ");
            reportBindResult("succ", "");
            String personName = account.getDisplayName();
            MyLogger.log(personName);
            String givenName = account.getGivenName();
            String familyName = account.getFamilyName();
            String email = account.getEmail();
            String id = account.getId();
            Uri photoUrl = account.getPhotoUrl();

            PrefsManager.getInstance().putString("personName", personName);
            PrefsManager.getInstance().putString("personGivenName", givenName);
            PrefsManager.getInstance().putString("personFamilyName", familyName);
            PrefsManager.getInstance().putString("personEmail", email);
            PrefsManager.getInstance().putString("personId", id);
            // The photo is stored only when present, so a photo saved by an earlier bind is kept
            // rather than overwritten with an empty value.
            if (photoUrl != null && !TextUtils.isEmpty(photoUrl.toString())) {
                PrefsManager.getInstance().putString("personPhoto", photoUrl.toString());
            }
            // Unlike showSignedInState, this path hides the success background and uses the
            // regular name and success views.
            bindSuccessBg.setVisibility(View.GONE);
            bindButton.setVisibility(View.GONE);
            bindTip.setVisibility(View.GONE);
            bindSuccessText.setVisibility(View.VISIBLE);
            gpNameText.setVisibility(View.VISIBLE);
            if (null != photoUrl) {
                avatarImage.setImageURI(photoUrl);
            }
            gpNameText.setText(personName);

            // Without an email the server binding request is skipped, though the panel still shows
            // as bound and the guide still opens.
            if (!TextUtils.isEmpty(email)) {
                RequestControlManager.getInstance().bindGoogleAccount(this, email);   //绑定谷歌账号
            }
            showVpnGuide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored mode defaults to 32 when unset, and BitUtils.hasFlag(mode, 32) picks the
        // clone label over the ghost one; this is re-read on every resume so a change made in the
        // install mode screen shows on return.
        int installMode = PrefsManager.getInstance().getInt("installMode", 32);
        if (BitUtils.hasFlag(installMode, 32)) {
            installModeText.setText(R.string.clone_install);
        } else {
            installModeText.setText(R.string.ghost_install);
        }
        // With the VPN subscription flag set the panel switches to its stub views and no banner is
        // loaded; otherwise the banner is loaded and shown on each resume.
        boolean isVPNSUCCESS = PrefsManager.getInstance().getBoolean("VPNSUBSUCCESS", false);
        if (isVPNSUCCESS) {
            showSignedInState();
        } else {
            ADMgr.I().LoadBanner(new BannerLoadData("BannerSetting", this, null));
            ADMgr.I().ShowBanner("BannerSetting");
        }

    }
}
