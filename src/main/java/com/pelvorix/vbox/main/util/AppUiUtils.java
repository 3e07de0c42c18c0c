/*
 * Static helpers used across screens. They cache display metrics lazily and convert dp, throttle
 * clicks through one global timer, and tear down view trees and input-method references so closed
 * screens can be collected. They also share invite codes and links, detect invites on the
 * clipboard, pin home-screen shortcuts and format MB/GB sizes. State lives in static fields: the
 * metric caches fill on first use from the application's default display, lastClickTime is one
 * timestamp for every caller, and displayFrame and popupWidth carry over between calls.
 * releaseActivityViews drives releaseView over an activity's content tree, and shareInviteCode
 * builds its text with buildVpnShareText, which uses formatSize.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelvorix.vbox.client.stub.StubConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.bellevo.ui.statistics.ReportService;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class AppUiUtils {

    /**
     * Display metric caches. Zero means not yet read; once a getter stores a non-zero value, that
     * value is returned for the rest of the process without reading the display again.
     */
    private static float density;
    private static int densityDpi;
    private static int screenWidth;
    private static int screenHeight;
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Single timestamp of the last isRapidClick call, shared by every caller, so a tap on one view
     * starts the interval for all others.
     */
    private static long lastClickTime;
    /**
     * Reused by getStatusBarHeight on each call instead of allocating a new Rect.
     */
    private static Rect displayFrame = new Rect();

    /**
     * Applies the layer type only on API 11 and later, where View.setLayerType exists; on older
     * releases the call does nothing.
     */
    public static void setViewLayerType(View view, int layerType, Paint paint) {
        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(layerType, paint);
        }
    }

    /**
     * Reads densityDpi from the application's default display on the first call and caches it;
     * getScreenHeight, getScreenWidth and getDensity follow the same pattern, each querying the
     * WindowManager on its own.
     */
    public static int getDensityDpi() {
        if (densityDpi == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager =
                    (WindowManager) ESApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            densityDpi = dm.densityDpi;
        }
        return densityDpi;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager =
                    (WindowManager) ESApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager =
                    (WindowManager) ESApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    /**
     * Returns true when at least CLICK_INTERVAL_MS has passed since the previous call, and false
     * for a call inside that window. Example: calls at 0 ms, 400 ms and 1500 ms give true
     * (measured from the initial zero timestamp), then false (400 < 1000), then true (1100 >=
     * 1000).
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        boolean isRapid = ((time - lastClickTime) >= CLICK_INTERVAL_MS);
        // Recorded even when the result is false, so a stream of taps less than 1000 ms apart
        // keeps returning false.
        lastClickTime = time;
        return isRapid;
    }

    /**
     * Shows a two-button dialog. Only the confirm callback acts: it records a preference flag and
     * a report event, then opens the store listing for the engine package.
     */
    public static void promptInstallEngine(final Context context) {

       DialogUtils.getInstance().showTwoButtonCommendDialog(context,
               context.getString(R.string.title_warm_prompt),
               context.getString(R.string.content_64install_engine_notice),
               context.getString(R.string.install_app_now),
               new DialogUtils.EmptyDialogCallback() {
                   @Override
                   public void onConfirm() {
                       PrefsManager.getInstance().putBoolean("app64_engine_install_click", true);
                       ReportService.reportEvent("pop_install_now_click");
                       Intent intent = new Intent(Intent.ACTION_VIEW);
                       String url = "https://play.google.com/store/apps/details?id=" + StubConfig.ENGINE_PACKAGE_NAME;
                       intent.setData(Uri.parse(url));
                       // If no installed app handles the view intent, the exception is logged and
                       // nothing else happens.
                       try {
                           context.startActivity(intent);
                       } catch (ActivityNotFoundException e) {
                           EsLog.e("googplay", "ActivityNotFoundException from " + url);
                       }
                   }
               });
    }

    /**
     * Detaches a view and its subtree so the views and their listeners can be collected; returns
     * at once for null.
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        view.clearFocus();
        // Clear the parent reference held by the view
        try {
            // Each listed reflection failure is swallowed, so where the field is absent or blocked
            // the rest of the teardown still runs.
            Field f = ClassLoader.getSystemClassLoader().loadClass("android.view.View")
                    .getDeclaredField("mParent");
            f.setAccessible(true);
            f.set(view, null);
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        } catch (NullPointerException e) {
        }
        // Any exception in the steps below silently ends the teardown for this view, leaving the
        // later steps undone.
        try {
            view.setVisibility(View.GONE);
            view.destroyDrawingCache();
            setViewLayerType(view, View.LAYER_TYPE_NONE, null);
            if (view.getBackground() != null) {
                view.setBackgroundDrawable(null);
            }
            view.setAnimation(null);
            view.setOnFocusChangeListener(null);
            view.setOnKeyListener(null);
            view.setOnLongClickListener(null);
            view.setOnTouchListener(null);
            // AdapterView rejects setOnClickListener with a RuntimeException, so that call is
            // skipped for adapter views; their item listeners are cleared further down instead.
            if (!(view instanceof AdapterView)) {
                view.setOnClickListener(null);
            }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                ViewGroup vg = (ViewGroup) view;
                int lengthChild = vg.getChildCount();

                // Children are released before removeAllViews, because once removed they can no
                // longer be reached through getChildAt.
                for (int i = 0; i < lengthChild; i++) {
                    View child = vg.getChildAt(i);
                    if (child != null) {
                        releaseView(child);
                    }
                }

                vg.removeAllViews();
            } else if (view instanceof AdapterView) {
                AdapterView av = (AdapterView) view;
                av.setAdapter(null);
                av.setAnimation(null);
                av.setOnItemClickListener(null);
                av.setOnItemSelectedListener(null);
                av.setOnItemLongClickListener(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a toast and returns without sharing when buildVpnShareText yields null or empty, which
     * happens when no invite code is known.
     */
    public static void shareInviteCode(Context context) {
        String sharedContent = buildVpnShareText(context);
        if(TextUtils.isEmpty(sharedContent)){
            Toast.makeText(context,"no invite code",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, sharedContent);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_to)));
    }

    /**
     * Uses the top of the decor view's visible display frame as the status bar height; returns 0
     * for a null activity or when that top is not positive.
     */
    public static int getStatusBarHeight(Activity activity){
        int result = 0;
        if(activity != null){
            activity.getWindow()
                    .getDecorView().getWindowVisibleDisplayFrame(displayFrame);
            if(displayFrame.top > 0){
                result = displayFrame.top;
            }

        }
        return result;
    }
    /**
     * Clears InputMethodManager's internal view fields that still point at a view from
     * destContext, so that context is not kept reachable through the input method manager.
     */
    public static void fixInputMethodLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        Class<?> clazz = imm.getClass();
        String fieldNames[] = new String[] {"mCurRootView", "mServedView", "mNextServedView"};
        // Fields are checked in array order. A field that is missing, inaccessible or null is
        // skipped, since any Throwable is caught for each field separately.
        for (String fieldName : fieldNames) {
            try {
                Field field;
                field = clazz.getDeclaredField(fieldName);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj_get = field.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        // 被InputMethodManager持有引用的context是想要目标销毁的
                        field.set(imm, null);
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Returns null when no invite code exists. Otherwise fills vpn_shared_content with three
     * arguments: the invited-user amount in MB/GB form, the code, and a link made of the
     * configured flow URL, a fixed percent-encoded referrer, the code and both raw amounts.
     * Example: code ABC123, inviteOneFlow 500 and beInvitedFlow 1536 give a first argument of
     * 1.5GB and a link ending &code=ABC123&s=500&f=1536.
     */
    public static String buildVpnShareText(Context context){
        String code = RequestControlManager.getInstance().getInviteCode();
        if(TextUtils.isEmpty(code)){
            return null;
        }
        int inviteOneFlow = CmsVpnConfig.getInviteOneFlow();
        int beInvitedFlow = CmsVpnConfig.getBeInvitedFlow();
        String path = CmsVpnConfig.getFlowUrl() + "?referrer=" +
                "utm_source%3DVPNshare%26utm_medium%3DVPNshare%26pid%3DVPNshare%" +
                "26bdct%3Da";
        String sharedContent = context.getString(R.string.vpn_shared_content,
                formatSize(beInvitedFlow),
                code,
                path + "&code=" + code+"&s="+inviteOneFlow+"&f="+beInvitedFlow);
        EsLog.d("getVpnSharedContent",""+sharedContent);
        return sharedContent;
    }

    /**
     * Pins or refreshes the home-screen shortcut with id color that opens the number lock screen.
     * The target is the verify screen when a password exists; otherwise it is the reset guide with
     * SkipVerifyOldPassword set. The id is the same as in addLauncherShortcut, so on an already
     * pinned shortcut either method replaces the other's target.
     */
    public static void addVerifyShortcut(Context context,String label, int iconRes){
        // On API 26 and later the ShortcutManager pin API is used, and nothing happens if the
        // launcher does not support pin requests. Older releases use the launcher's
        // install-shortcut broadcast.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if(shortcutManager.isRequestPinShortcutSupported()) {
                String shortcutId = "color";
                boolean isExist = false;
                // isExist becomes true if any pinned shortcut carries this id; its value decides
                // between updating the shortcut and requesting a new pin.
                List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
                for (int i = 0; i < shortcutInfos.size(); i++) {
                    for (ShortcutInfo shortcut : shortcutInfos) {
                        if (TextUtils.equals(shortcutId, shortcut.getId())) {
                            isExist = true;
                            break;
                        }
                    }
                }
                Intent intent;
                if (PasswordManager.hasPassword()) {
                    intent = new Intent(context, VerifyNumberActivity.class);
                } else {
                    intent = new Intent(context, ResetGuideNumberActivity.class);
                    intent.putExtra("SkipVerifyOldPassword", true);
                }
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, shortcutId)
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setShortLabel(label)
                        .setIntent(intent)
                        .build();
                // An existing pin is re-enabled and updated in place, so the new label, icon and
                // intent take effect without a second icon. Otherwise the launcher is asked to
                // pin, which shows the user a confirmation.
                if (isExist) {
                    shortcutManager.enableShortcuts(Arrays.asList(
                            shortcutId));
                    shortcutManager.updateShortcuts(Arrays.asList(shortcut));
                } else {
                    shortcutManager.requestPinShortcut(shortcut, null);
                }
            }
        }else {
            // Broadcast path: the launcher gets the name, icon resource and the same lock-screen
            // target in one broadcast, and no result says whether it was added.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            // 快捷方式不可重复
            shortcut.putExtra("duplicate", false);
            Intent.ShortcutIconResource iconRes2 = Intent.ShortcutIconResource.fromContext(context, iconRes);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes2);
            Intent intent;
            if (PasswordManager.hasPassword()) {
                intent = new Intent(context, VerifyNumberActivity.class);
            } else {
                intent = new Intent(context, ResetGuideNumberActivity.class);
                intent.putExtra("SkipVerifyOldPassword", true);
            }
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            context.sendBroadcast(shortcut);
        }
    }

    /**
     * Same scaling as formatSize but without the unit, so the caller must know which unit applies:
     * 512 gives 512 (MB) and 1536 gives 1.5 (GB).
     */
    public static String formatSizeNoUnit(int sizeMB){
        StringBuffer sb = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.0");
        if(sizeMB >= 1024){
            double d = (double)sizeMB / 1024;
            if((int)d == d){
                sb.append((int)d);
                sb.append("");
            }else{
                sb.append(df.format(d));
                sb.append("");
            }
        }else{
            sb.append(sizeMB);
            sb.append("");
        }
        return sb.toString();
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. Example: 3 dp at density 1.5 is
     * 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp *  getDensity() + 0.5f);
    }

    public static float getDensity() {
        if (density == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm =
                    (WindowManager) ESApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        }
        return density;
    }

    /**
     * Releases the content view tree through releaseView, then drops the decor view's background
     * drawable; any Throwable is swallowed.
     */
    public static void releaseActivityViews(Activity activity) {
        try {
            if (activity == null) {
                return;
            }
            View view = activity.findViewById(android.R.id.content);
            releaseView(view);
            Window window = activity.getWindow();
            View v = window == null ? null : window.getDecorView();
            if (v != null) {
                // setBackground exists from API 16; earlier releases use the older
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    v.setBackground(null);
                } else {
                    v.setBackgroundDrawable(null);
                }
            }
        } catch (Throwable t) {
        }
    }
    /**
     * Uppercases ASCII letters in place over buffer[offset] through buffer[offset+count-1] by
     * subtracting the ASCII case offset of 32, so 'a' (97) becomes 'A' (65). Other bytes,
     * including negative non-ASCII bytes, are left as they are. A range past the array end throws
     * ArrayIndexOutOfBoundsException after the earlier bytes have already changed.
     */
    public static void toUpperAscii(byte[] buffer, int offset, int count) {
        for (int end = offset + count; offset < end; offset++) {
            if (buffer[offset] >= 'a' && buffer[offset] <= 'z') {
                buffer[offset] -= 32;
            }
        }
    }
    /**
     * Formats a size given in MB. Below 1024 it keeps the MB unit; from 1024 up it is divided by
     * 1024 and shown in GB. Examples: 512 gives 512MB, 2048 gives 2GB, 1536 gives 1.5GB, and 1100
     * gives 1.1GB because ###.0 keeps one rounded decimal.
     */
    public static String formatSize(int sizeMB){
        StringBuffer sb = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.0");
        if(sizeMB >= 1024){
            double d = (double)sizeMB / 1024;
            // (int)d == d detects a whole number of GB, so it is printed without a trailing .0.
            if((int)d == d){
                sb.append((int)d);
                sb.append("GB");
            }else{
                sb.append(df.format(d));
                sb.append("GB");
            }
        }else{
            sb.append(sizeMB);
            sb.append("MB");
        }
        return sb.toString();
    }

    /**
     * Measured width of the first popup that reports a positive width, kept for all later calls
     * whatever popup they pass.
     */
    private static int popupWidth;
    /**
     * Returns false for a null popup. Otherwise returns true when the anchor's left edge on screen
     * lies at or beyond two thirds of the cached screen width. Example: a 1080 px wide screen
     * gives 2*(1080/3) = 720, so an anchor starting at x 720 or more returns true. The anchor must
     * not be null.
     */
    public static boolean isPopupOnRight(View anchor,View popup) {
        if (popup == null) {
            return false;
        }
        int[] iem = new int[2];
        anchor.getLocationOnScreen(iem);
        int ih = anchor.getHeight();
        int iw = anchor.getWidth();
        int ieleft = iem[0];
        int w = getScreenWidth();
        int h = getScreenHeight();
        // UNSPECIFIED specs let the popup report its natural size before it is attached to a
        // window.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int pheight = popup.getMeasuredHeight();
        int pwidth = popupWidth;
        if(pwidth <= 0) {
            pwidth = popup.getMeasuredWidth();
            popupWidth = pwidth;
        }
        int width = 2*(w/3);
        EsLog.d("ispopNeedShowRight", "iem == "+iem[0]+
                        " window == " + width
        );
        return iem[0] >= width;
    }

    /**
     * Shares the sticker share text followed by a fixed app link through a chooser titled
     * share_to.
     */
    public static void shareAppLink(Context context){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.sticker_share_content)
                +" https://app-link.example/a");
        share.setType("text/plain");
        context.startActivity(Intent.
                createChooser(share, context.getResources().
                        getString(R.string.share_to)));
    }

    /**
     * Looks for an invite on the clipboard: plain text that contains a fixed marker phrase and a
     * bracketed six-character code. A matching code opens VpnMainActivity with that code in
     * developer mode or outside the China region. The clipboard is emptied whenever a
     * six-character code is found, so the same text is not acted on again.
     */
    public static void checkClipboardInvite(Context context){
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return;
        } else if (!(clipboard.getPrimaryClipDescription()
                .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {// since the clipboard has data but it is not plain text
            return;
        } else {
            //since the clipboard contains plain text.
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            // Only the first clip item is read, and an item without text is ignored.
            if(item.getText() != null){
                String clipText = item.getText().toString();
                clipText.trim();
                //Parallel Space Multi Accounts[609662]
                EsLog.d("ClipData","clipdata is == "+clipText);
                if (clipText.contains("Parallel Space Multi")
                        && clipText.contains("[")
                        && clipText.contains("]")) {
                    // Takes the text after the first '[' up to the next ']', so 'Join me [AB12CD]
                    // now' gives AB12CD. The contains check above guarantees that index 1 exists.
                    String inviteStr = clipText.split("\\[", -1)[1];
                    String inviteCode = inviteStr.split("\\]", -1)[0];
                    EsLog.d("ClipData","invite code is == "+inviteCode);
                    if(!TextUtils.isEmpty(inviteCode)
                            && inviteCode.length() == 6) {
                        // isChinaRegion may start a background country lookup, and it falls back
                        // to the device locale until one lookup has succeeded.
                        if(CmsVpnConfig.isDeveloper() || !CountryUtils.isChinaRegion()) {
                            Intent intent = new Intent(context,VpnMainActivity.class);
                            intent.putExtra(AppConstants.GO_VPNMAIN_ACTION,1);
                            intent.putExtra(AppConstants.VPNMAIN_INVITE_CODE,inviteCode);
                            context.startActivity(intent);
                        }
                        // Cleared even when the activity is not started.
                        clipboard.setText("");
                    }
                }
            }

        }
    }

    /**
     * Same pinning flow and shortcut id as addVerifyShortcut, but the target is SplashActivity
     * with the shortcut launch extra set to the color module tag.
     */
    public static void addLauncherShortcut(Context context,String label, int iconRes){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if(shortcutManager.isRequestPinShortcutSupported()) {
                String shortcutId = "color";
                boolean isExist = false;
                List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
                for (int i = 0; i < shortcutInfos.size(); i++) {
                    for (ShortcutInfo shortcut : shortcutInfos) {
                        if (TextUtils.equals(shortcutId, shortcut.getId())) {
                            isExist = true;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, AppConstants.COLOR_MODULE_TAG);
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, shortcutId)
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setShortLabel(label)
                        .setIntent(intent)
                        .build();
                if (isExist) {
                    shortcutManager.enableShortcuts(Arrays.asList(
                            shortcutId));
                    shortcutManager.updateShortcuts(Arrays.asList(shortcut));
                } else {
                    shortcutManager.requestPinShortcut(shortcut, null);
                }
            }
        }else {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            // 快捷方式不可重复
            shortcut.putExtra("duplicate", false);
            Intent.ShortcutIconResource iconRes2 = Intent.ShortcutIconResource.fromContext(context, iconRes);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes2);
            Intent intent = new Intent();
            intent.setClass(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, AppConstants.COLOR_MODULE_TAG);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcut);
        }
    }


    /**
     * Inverse of toUpperAscii: adds 32 to bytes 'A' to 'Z' in the range, so 'Q' (81) becomes 'q'
     * (113); all other bytes stay unchanged.
     */
    public static void toLowerAscii(byte[] buffer, int offset, int count) {
        for (int end = offset + count; offset < end; offset++) {
            if (buffer[offset] >= 'A' && buffer[offset] <= 'Z') {
                buffer[offset] += 32;
            }
        }
    }
    /**
     * Puts text on the clipboard as plain text through the application context; returns false
     * instead of throwing if the clipboard call fails.
     */
    public static boolean copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    ESApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
