/*
 * Shows the VIP page: a fixed row of three equity tiles, and up to four function tiles read from
 * the VipMemberManager DAO, each marked locked or unlocked, with the unlocked count written on the
 * VIP card. Tapping a tile goes through handleModuleClick. A locked module starts a share flow and
 * an unlocked one opens its feature, both inside the clone of the hard-coded package, which
 * installCloneApp installs first if it is missing. A receiver registered in onCreate and removed
 * in onDestroy unlocks the last clicked module when a share succeeds, then rebuilds the tiles.
 * Analytics events go to ReportService at each step.
 */
package com.pelvorix.vbox.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import tracking.events.EventTracker;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.ExecutorHelper;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.home.advert.AppIndexManager;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.InstalledAppInfo;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.receiver.ReceiverConstants;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.NetworkUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.util.StatusBarHelper;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipMemberActivity extends EsActivity implements View.OnClickListener {
  String logTag = VipMemberActivity.class.getSimpleName();


  /**
   * Message sent by showWaitingDialog. The handler turns the install dialog into a wait-time hint
   * once DIALOG_DELAY_MS (2000 ms) has passed.
   */
  private static final int MSG_DISMISS_DIALOG = 0x101;
  private static final long DIALOG_DELAY_MS = 2000;

  private ImageView backButton;
  private TextView titleText;
  private RelativeLayout vipCardLayout;
  private ImageView vipIconImage;
  private TextView leastTimeText;
  private LinearLayout equityLayout;
  private LinearLayout functionLayout;
  private LinearLayout hotFunctionLayout;
  private LinearLayout extraLayout;
  private TextView extraText;
  private TextView spareText;
  private TextView spareText2;
  private TextView spareText3;

  private InstallLoadingDialog progressDialog;
  /**
   * Set from the tapped tile's position, 0 to 3. It indexes colorNames in openLoadingPage and is
   * reported 1-based in reportFunctionClick. It stays -1 until the first tap.
   */
  private int selectedIndex = -1;//颜色是否被选中的adapter角标
  /**
   * Kept parallel with colorBackgrounds by position. Both hold four entries, matching the
   * four-tile cap in addFunctionItems.
   */
  private String[] colorNames = new String[]{"BLUE", "GOLDEN", "NIGHT", "CYAN"};

  /**
   * Set by the share receiver so that onResume sends the page-show event again with the new unlock
   * count.
   */
  private boolean shouldRefreshUnlockCount = false;
  /**
   * Counts unlocked tiles while addFunctionItems runs. refreshFunctionList resets it to zero
   * before each rebuild.
   */
  private int unlockedCount = 0;
  int[] colorBackgrounds = {R.drawable.select_color_blue_bg, R.drawable.select_color_orange_bg,
          R.drawable.select_color_coffe_bg, R.drawable.select_color_purple_bg};

  /**
   * True from showWaitingDialog until dismissInstallDialog. The delayed message is not removed on
   * dismiss, so this flag stops the hint from being applied after the dialog has closed.
   */
  private boolean dialogShowing;

  /**
   * Built with no Looper argument, so it is bound to the thread that constructs the activity,
   * which is the main thread.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_DISMISS_DIALOG) {
        if (dialogShowing) {
          progressDialog.showWaitTimeHint();
        }
      }
    }
  };

  /**
   * Receives the share-success action registered in onCreate.
   */
  private BroadcastReceiver shareSuccessReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      EsLog.e(logTag, "onReceive: action == " + action);
      if (action.equals("ACTION_ASSISTANT_AUTO_SHARE_SUCESS")) {
        Toast.makeText(context, R.string.share_vip_sucess, Toast.LENGTH_SHORT).show();
        reportShareSuccess();
        // Unlocks the module whose name handleModuleClick stored with setLastClickName when the
        // user tapped a locked tile.
        VipMemberManager.getInstance().unlockLastClicked();
        VipMemberManager.getInstance().setStickerSwitch(true);
        functionLayout.removeAllViews();
        // Rebuilds the tiles so the newly unlocked module shows its unlocked state and the card
        // count goes up.
        refreshFunctionList();
        shouldRefreshUnlockCount = true;
      }
    }
  };


  /**
   * 关闭安装等待弹框
   */
  final void dismissInstallDialog() {
    // installCloneApp reaches this through postMain, so the dialog is always touched on the main
    // thread.
    progressDialog.dismiss();
    EventTracker.onEvent("newuser_install_app");
    dialogShowing = false;
  }


  /**
   * Must run after setContentView, because every findViewById here depends on the inflated layout.
   */
  private void initViews() {
    backButton = (ImageView) findViewById(R.id.title_back);
    backButton.setOnClickListener(this);
    titleText = (TextView) findViewById(R.id.title_content);
    titleText.setText(getString(R.string.member_vip));

    vipCardLayout = (RelativeLayout) findViewById(R.id.rl_vip_card);
    equityLayout = (LinearLayout) findViewById(R.id.ll_vip_enquity);
    functionLayout = (LinearLayout) findViewById(R.id.vip_function);
    leastTimeText = findViewById(R.id.vip_tv_least_time);
    hotFunctionLayout = findViewById(R.id.vip_hot_function);

    populateEquityList();
    refreshFunctionList();
  }

  private void populateEquityList() {
    // Clears the row first, so the retry button on the no-network overlay can call this again
    // without duplicating tiles.
    equityLayout.removeAllViews();
    int[] equityIcons = {R.drawable.vip_exalted_enjoy, R.drawable.vip_enquiy_image, R.drawable.vip_priority_experience};
    String[] equityNames = {getString(R.string.vip_function), getString(R.string.vip_member_identity), getString(R.string.vip_high_service)};
    String[] equityStatus = {getString(R.string.precedence_enjoy), getString(R.string.precendence_ower), getString(R.string.precendence_experience)};

    // The loop is fixed at 3 to match the three parallel icon, name and status arrays above.
    for (int i = 0; i < 3; i++) {
      View equityView = LayoutInflater.from(this).inflate(R.layout.item_vip_equity, null);
      ImageView vipEquityImage = (ImageView) equityView.findViewById(R.id.vip_equity_image);
      TextView declareText = (TextView) equityView.findViewById(R.id.vip_enquity_tv_declare);
      TextView declareStatue = (TextView) equityView.findViewById(R.id.vip_enquity_tv_statue);
      vipEquityImage.setImageResource(equityIcons[i]);
      declareText.setText(equityNames[i]);
      declareStatue.setText(equityStatus[i]);
      // Weight 1 gives each of the three tiles an equal share of the row.
      equityView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      equityLayout.addView(equityView);
    }
  }

  private void refreshFunctionList() {
    // Reset before adding tiles. Without it, the count would keep adding up across rebuilds.
    unlockedCount = 0;
    functionLayout.removeAllViews();
    // Only function type 1 is drawn here. Type 2 is handled in addFunctionItems but never
    // requested from this screen.
    addFunctionItems(functionLayout, 1);
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_vipmember);
    StatusBarHelper.setStatusBar(this, false, R.drawable.shape_gradient_title);
    initViews();
    // The dialog is created after initViews and made non-cancelable, so the user cannot dismiss it
    // while an install is running.
    progressDialog = new InstallLoadingDialog(this);
    progressDialog.setCancelable(false);

    // Opening the page clears the red-point flag stored in preferences.
    PrefsManager.getInstance().putBoolean("show_vippage_redpoint", false);

    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_ASSISTANT_AUTO_SHARE_SUCESS");
    // From API 33 a receiver can be registered with an export flag. RECEIVER_NOT_EXPORTED stops
    // other apps from sending it this action.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(shareSuccessReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(shareSuccessReceiver, filter);
    }

    reportPageShow();
    showNoNetworkPage();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate.
    unregisterReceiver(shareSuccessReceiver);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (shouldRefreshUnlockCount) {
      reportPageShow();
    }
  }

  /**
   * 无网络图
   */
  private void showNoNetworkPage() {
    // The overlay is only added when there is no connection at startup. The top margin of 70 dp
    // leaves the title bar uncovered.
    if (!NetworkUtils.isConnected()) {
      View noNetView = LayoutInflater.from(this).inflate(R.layout.activity_nonet_page, null);
      TextView retryButton = (TextView) noNetView.findViewById(R.id.btn_retry);
      retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap while still offline does nothing, and the overlay stays.
          if (NetworkUtils.isConnected()) {
            noNetView.setVisibility(View.GONE);
            // Residue days are refreshed on the executor. The lists are rebuilt straight away and
            // do not wait for that refresh.
            ExecutorHelper.getInstance().execute(() -> VipMemberManager.getInstance().updateResidueDays());
            populateEquityList();
            refreshFunctionList();
          }
        }
      });
      FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      fl.setMargins(0, AppUiUtils.dpToPx(70), 0, 0);
      this.addContentView(noNetView, fl);
    }
  }


  private void reportShareSuccess() {
    String event = !VipMemberManager.getInstance().isSingleMode() ? "single_vip_share_sucess" : "multiple_vip_share_sucess";
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("sourceType", "vippage");
      // The theme is the name that handleModuleClick stored for the locked module that was tapped.
      jsonObject.put("theme", VipMemberManager.getInstance().getLastClickName());
      ReportService.reportEvent(event, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  private void reportPageShow() {
    try {
      // Counts unlocked modules across the whole table, not only the four tiles shown. A DB or
      // JSON failure is only printed, and nothing is reported.
      List<VipModule> whiteList = VipMemberManager.getInstance().getDao().getAll();
      int unlockCount = 0;
      for (int i = 0; i < whiteList.size(); i++) {
        if (whiteList.get(i).isUnlock) {
          unlockCount += 1;
        }
      }
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("unlockCount", unlockCount);
      ReportService.reportEvent("vip_page_show", jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (DBException e) {
      e.printStackTrace();
    }
  }

  private void showWaitingDialog() {
    // Shows the dialog and schedules the wait-time hint for 2000 ms later.
    progressDialog.show();
    messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, DIALOG_DELAY_MS);
    dialogShowing = true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_back:
        finish();
        break;
    }
  }

  /**
   * Three paths. A locked module outside single mode goes straight to install or share. A locked
   * module in single mode first shows a confirm dialog. An unlocked module opens its feature with
   * isFriend false.
   */
  private void handleModuleClick(VipModule vipModule) {

    if (!vipModule.isUnlock) {
      // The name is stored so that the share receiver knows which module to unlock and report.
      VipMemberManager.getInstance().setLastClickName(vipModule.getFunctionName());
    }

    if (!vipModule.isUnlock) {
      String content;
      // The dialog text depends on vipStatue: status 1 shows the free-day count, and any other
      // status shows the invite-day count.
      if (vipModule.getVipStatue() == 1) {
        content = String.format(getString(R.string.vip_free_take_one), VipMemberManager.getInstance().getFreeDays());
      } else {
        content = String.format(getString(R.string.vip_entend_take), VipMemberManager.getInstance().getInviteDays());
      }

      if (!VipMemberManager.getInstance().isSingleMode()) {
        getString(R.string.vip_free_take_statues);
        PackageInfo packageInfo = PackageUtils.getPackageInfo(h(), "com.whatsapp", 0);
        boolean isInstalled = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
        // No package info for the target means the user is asked to clone it first. If it is
        // installed for user 0, the share page opens. Otherwise the clone is installed.
        if (packageInfo == null) {
          Toast.makeText(this, R.string.please_clonewp_first, Toast.LENGTH_SHORT).show();
        } else {
          if (isInstalled) {
            openLoadingPage(true, vipModule);
          } else {
            installCloneApp("com.whatsapp", 32, vipModule);
          }
        }
        // Reports and returns early, so the click report at the end of the method does not fire
        // twice.
        reportFunctionClick(VipMemberManager.getInstance().isSingleMode() ?
                "multiple_vippage_theme_btnclick" : "single_vippage_theme_btnclick", vipModule);
        return;
      }

      DialogUtils.getInstance().showVipDialog(this, content, new DialogUtils.EmptyDialogCallback() {
        @Override
        public void onConfirm() {
          // Stays 0 when the target package is missing and becomes 1 otherwise.
          // reportShareDialogClick sends this as "uninstall" or "install".
          int type = 0;
          PackageInfo packageInfo = PackageUtils.getPackageInfo(h(), "com.whatsapp", 0);
          if (packageInfo == null) {
            Toast.makeText(VipMemberActivity.this, R.string.please_clonewp_first, Toast.LENGTH_SHORT).show();
          } else {
            boolean isInstalled = false;
            if (!TextUtils.isEmpty("com.whatsapp")) {
              isInstalled = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
              if (isInstalled) {
                openLoadingPage(true, vipModule);
              } else {
                installCloneApp("com.whatsapp", 32, vipModule);
              }
            }
            type = 1;
          }
          reportShareDialogClick(vipModule, type);
        }
      });
      // Reported as soon as showVipDialog is called, before the user confirms.
      reportShareDialogShow(vipModule);
    } else {
      // For an unlocked module, openLoadingPage is called with isFriend false, so the feature
      // itself launches instead of the share page.
      PackageInfo packageInfo = PackageUtils.getPackageInfo(h(), "com.whatsapp", 0);
      boolean isInstalled = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
      if (packageInfo == null) {
        Toast.makeText(this, R.string.please_clonewp_first, Toast.LENGTH_SHORT).show();
      } else {
        if (isInstalled) {
          openLoadingPage(false, vipModule);
        } else {
          installCloneApp("com.whatsapp", 32, vipModule);
        }
      }
    }
    reportFunctionClick(VipMemberManager.getInstance().isSingleMode() ?
            "multiple_vippage_theme_btnclick" : "single_vippage_theme_btnclick", vipModule);

  }


  /**
   * Queries the DAO by functionType. Type 1 leaves out rows with vipStatue 3. On a DBException the
   * list stays empty, no tiles are added, and the card text is left unchanged.
   */
  private void addFunctionItems(LinearLayout functionList, int functionType) {
    List<VipModule> functions = new ArrayList<>();
    try {
      if (functionType == 1) {
        functions = VipMemberManager.getInstance().getDao().query("functionType = " + 1 + " and " + "vipStatue !=3");
      } else if (functionType == 2) {
        functions = VipMemberManager.getInstance().getDao().query("functionType = " + 2);
      }
    } catch (DBException e) {
      e.printStackTrace();
    }
    if (functions.size() > 0) {
      for (int i = 0; i < functions.size(); i++) {
        // Stops after index 3, so at most four tiles are drawn. This keeps i within
        // colorBackgrounds and colorNames.
        if (i > 3) {
          break;
        }
        final VipModule vipModule = functions.get(i);
        View functionView = LayoutInflater.from(this).inflate(R.layout.item_vipmember_function, null);
        ImageView movieBackground = functionView.findViewById(R.id.vip_memeber_banner);
        ImageView lock = functionView.findViewById(R.id.vip_memeber_lock);
        TextView leastTime = (TextView) functionView.findViewById(R.id.vip_memeber_time);
        TextView functionName = (TextView) functionView.findViewById(R.id.vip_member_functionName);
        TextView numberIcon = (TextView) functionView.findViewById(R.id.vipmember_share_btn);

        if (functionType == 1) {
          // Banner backgrounds are only assigned to type 1 tiles, by position.
          movieBackground.setImageResource(colorBackgrounds[i]);
        }


        if (!vipModule.isUnlock) {
          lock.setVisibility(View.VISIBLE);
        }

        if (vipModule.isUnlock) {
          unlockedCount += 1;
          numberIcon.setBackground(getResources().getDrawable(R.drawable.shape_vipmember_have_take));
          numberIcon.setTextColor(Color.parseColor("#666666"));
          numberIcon.setText(R.string.have_take_vip);
          // Days left are shown only in single mode. Exactly 1 gives "Left:1day", and 3 gives
          // "Left:3days".
          if (VipMemberManager.getInstance().isSingleMode()) {
            leastTime.setVisibility(View.VISIBLE);
            if (vipModule.getResidueDay() == 1) {
              leastTime.setText("Left:" + vipModule.getResidueDay() + "day");
            } else {
              leastTime.setText("Left:" + vipModule.getResidueDay() + "days");
            }
          }
        }
        // "sticker" is shown as "Magic Sticker". Any other name is upper-cased, so "night" becomes
        // "NIGHT".
        if (vipModule.getFunctionName().equals("sticker")) {
          functionName.setText("Magic Sticker");
        } else {
          functionName.setText(vipModule.getFunctionName().toUpperCase());
        }
        // The index is captured so the click handler can record which tile was tapped before
        // handleModuleClick reads it.
        final int position = i;
        functionView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedIndex = position;
            handleModuleClick(vipModule);
          }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUiUtils.dpToPx(20), 0, 0, 0);


        functionView.setLayoutParams(layoutParams);
        functionList.addView(functionView);
      }
      // With two unlocked tiles, the card shows the label followed by "2" and the active banner.
      // With none, it shows "0" and the expired banner.
      if (unlockedCount > 0) {
        leastTimeText.setText(getString(R.string.have_take_vipfun_count) + unlockedCount);
        vipCardLayout.setBackgroundResource(R.drawable.vip_banner_bg_image);
      } else {
        leastTimeText.setText(getString(R.string.have_take_vipfun_count) + "0");
        vipCardLayout.setBackgroundResource(R.drawable.vip_expire_banner_bg);
      }
    }


  }

  private void installCloneApp(final String packageName, final int type, final VipModule vipModule) {
    // Shows the dialog on the main thread. The package lookup, flag choice and install then run on
    // the executor.
    progressDialog.setInstalledCount(1);
    showWaitingDialog();
    ExecutorHelper.getInstance().execute(() -> {
      final List<ApkDataLite> list = new ArrayList<>();
      if (TextUtils.isEmpty(packageName)) {
        EsLog.e(logTag, "addApp: pkgname is null");
        return;
      }
      final PackageInfo info = PackageUtils.getPackageInfo(h(), packageName, 0);
      if (info == null) {
        EsLog.e(logTag, "addApp: info is null");
        return;
      }
      list.clear();
      // A one-item list built from the package's name and its APK source path.
      list.add(new ApkDataLite(info.packageName, info.applicationInfo.sourceDir, true));
      LinkedHashMap<String, Integer> apps = new LinkedHashMap<>();
      PackageManager packageManager = getPackageManager();
      // The caller's type is combined with 0x80. For type 32 (0x20) this gives 0xA0, and adding
      // the 0x400 flag below gives 0x4A0.
      int installType = type | 0x80;
      for (ApkDataLite item : list) {
        if (LibAppPluginOps.engineEnabled()) {
          // With the engine enabled, a package whose runtime does not match is installed with the
          // extra flag if the check reports it exists. Otherwise it is recorded in preferences and
          // handed to VipMemberUpdateTask instead of being installed. A matching runtime is
          // installed with installType. With the engine disabled, only a matching runtime is
          // added.
          if (!LibAppPluginOps.hasSameRuntime(item.path) && LibAppPluginOps.checkX32Exist()) {
            //添加32位标记
            apps.put(item.label, (installType | 0x400));
          } else if (!LibAppPluginOps.checkX32Exist() && !LibAppPluginOps.hasSameRuntime(item.path)) {
            InstalledAppInfo installedAppInfo = new InstalledAppInfo();
            PackageInfo packageInfo = PackageUtils.getPackageInfo(h(), item.path, 0);

            if (packageInfo != null) {
              installedAppInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
              installedAppInfo.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
              installedAppInfo.packageName = packageInfo.packageName;
              installedAppInfo.packageInfo = packageInfo;

              // The package is added to the home_64install_pkg preferences and removed from
              // home_recommend_pkg. commit writes synchronously, which is acceptable on this
              // background thread.
              SharedPreferences sharedPreferences = getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedPreferences.edit();
              editor.putString(installedAppInfo.packageName, installedAppInfo.packageName).commit();
              getSharedPreferences("home_recommend_pkg", 0).edit().remove(installedAppInfo.packageName).commit();
            }
            VipMemberUpdateTask vipMemberUpdateTask = new VipMemberUpdateTask(this, installedAppInfo);
            // Posted to the main thread because the task is handed to the UI side.
            ExecutorHelper.getInstance().postMain(vipMemberUpdateTask);
          } else {
            apps.put(item.label, installType);
          }
        } else {
          if (LibAppPluginOps.hasSameRuntime(item.path)) {
            apps.put(item.label, installType);
          }
        }
        // With nothing to install, the dismiss is posted to the main thread, because this executor
        // thread must not touch views. installPackages below still runs.
        if (apps.size() == 0) {
          ExecutorHelper.getInstance().postMain(this::dismissInstallDialog);
        }
        LibAppPluginOps.installPackages(
                apps,
                new VipMemberInstallListener(this, vipModule));

      }
    });
  }

  /**
   * With isFriend true, it launches the cloned app with a share bundle. Otherwise it launches the
   * shared color-mode item configured for the module's type: 1 for a color, 2 for a sticker.
   */
  void openLoadingPage(boolean isFriend, VipModule vipModule) {
    AppItem appItem = AppIndexManager.getInstance().getColorModeItem();
    if (isFriend) {
      AppInfo clonedWhatsApp = AppInfoCache.getInstance().getAppInfo("com.whatsapp");
      String functionName = vipModule.getFunctionName();
      // Only the share text uses the longer sticker name. The bundle still gets the raw function
      // name.
      if (vipModule.getFunctionType() == 2 && functionName.equals("sticker")) {
        functionName = "WhatsApp Magic Sticker";
      }

      String shareVipContent = String.format(getString(R.string.sharevip_content), functionName) + "<a>https://vip-share.example/vip</a>";
      Bundle bundle = AssistantBundles.createShareBundle(vipModule.getFunctionName(), shareVipContent, "share", "vippage");
      LoadingActivity.startApp(this, clonedWhatsApp, 0, false, bundle);
    } else {
      if (vipModule.getFunctionType() == 1) {
        // Sets the item's type to the same number (3 for color, 4 for sticker) that is passed into
        // the matching bundle.
        appItem.type = 3;
        // -1 means no tile has been tapped yet, so no color can be chosen.
        if (selectedIndex != -1) {
          LoadingActivity.startApp(this, appItem, 0, false, AssistantBundles.createColorBundle(3, colorNames[selectedIndex]));
        } else {
          Toast.makeText(this, R.string.chosee_color_atleast, Toast.LENGTH_SHORT).show();
        }
      } else if (vipModule.getFunctionType() == 2) {
        appItem.type = 4;
        LoadingActivity.startApp(this, appItem, 0, false, AssistantBundles.createMagicStickerBundle(4, "sticker"));
      }
    }
  }

  void updateItem(AppInfo info) {
    // Sends the add broadcast with the hard-coded package name under packageNameExtra, so
    // receivers listening for app changes can refresh.
    Intent intent = new Intent(ReceiverConstants.AppChangedActions.ADD_ACTION);
    intent.putExtra(packageNameExtra, "com.whatsapp");
    sendBroadcast(intent);
  }

  public static String packageNameExtra = "package_name";

  private void reportShareDialogClick(VipModule vipInfo, int type) {
    // The event name depends on the mode and, when the mode check is true, on whether vipStatue is
    // 2.
    String event = !VipMemberManager.getInstance().isSingleMode() ? "single_share_dialog_click" :
            (vipInfo.getVipStatue() == 2 ? "multiple_share_delayed_dialog_click" : "multiple_share_try_dialog_click");
    try {
      JSONObject jsonObject = new JSONObject();
      if (type == 1) {
        jsonObject.put("whatsAppstatue", "install");
      } else {
        jsonObject.put("whatsAppstatue", "uninstall");
      }
      jsonObject.put("sourceType", "vippage");
      jsonObject.put("theme", vipInfo.getFunctionName());
      ReportService.reportEvent(event, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }


  private void reportShareDialogShow(VipModule vipInfo) {
    String event = !VipMemberManager.getInstance().isSingleMode() ? "single_share_dialog_show" :
            (vipInfo.getVipStatue() == 2 ? "multiple_share_delayed_dialog" : "multiple_share_try_dialog");
    // Here the install status is worked out again from the package lookup, not passed in by the
    // caller.
    PackageInfo packageInfo = PackageUtils.getPackageInfo(h(), "com.whatsapp", 0);
    int type = packageInfo == null ? 0 : 1;
    try {
      JSONObject jsonObject = new JSONObject();
      if (type == 1) {
        jsonObject.put("whatsAppstatue", "install");
      } else {
        jsonObject.put("whatsAppstatue", "uninstall");
      }
      jsonObject.put("sourceType", "vippage");
      jsonObject.put("theme", vipInfo.getFunctionName());
      ReportService.reportEvent(event, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }


  private void reportFunctionClick(String event, VipModule vipModule) {
    try {
      JSONObject jsonObject = new JSONObject();
      PackageInfo packageInfo = PackageUtils.getPackageInfo(h(), "com.whatsapp", 0);
      if (packageInfo == null) {
        jsonObject.put("whatsAppstatue", "uninstall");
      } else {
        jsonObject.put("whatsAppstatue", "install");
      }
      // Type 1 reports selectedIndex+1, giving 1 to 4. Type 2 is offset by the four color
      // backgrounds, so index 0 is reported as 5.
      if (vipModule.getFunctionType() == 1) {
        jsonObject.put("selectPosition", selectedIndex + 1);
      } else if (vipModule.getFunctionType() == 2) {
        jsonObject.put("selectPosition", selectedIndex + 1 + colorBackgrounds.length);
      }
      ReportService.reportEvent(event, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
