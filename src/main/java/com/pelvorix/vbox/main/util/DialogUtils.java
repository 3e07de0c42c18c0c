/*
 * Builds and shows the app's modal dialogs, each on a fresh AlertDialog reached through the lazily
 * created shared instance. Most methods follow one sequence: create the dialog, show it, make the
 * window background transparent with 25 dp side padding, inflate a layout, wire its buttons, then
 * install that layout with getWindow().setContentView. Because the content view is set after
 * show(), the inflated layout replaces whatever the dialog placed in its window while showing.
 * Button taps are reported back through DialogCallback, usually as an EmptyDialogCallback subclass
 * that overrides only the events it needs. Several dialogs also send analytics events through
 * ReportService, and two run endlessly repeating pulse animations that are cancelled when the
 * dialog is dismissed.
 */
package com.pelvorix.vbox.main.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import tracking.events.EventTracker;

import com.bumptech.glide.Glide;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.advert.AdvertManager;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

	/**
	 * Tag passed to EsLog; only showInstallGuideDialog logs with it.
	 */
	private String logTag = "DialogUtils";

	/**
	 * Holds the shared instance. It is created on the first getInstance call and kept for the life
	 * of the process, so this class holds no per-dialog state; every dialog's objects live only in
	 * local variables and listener closures.
	 */
	public static DialogUtils instance;

	public static DialogUtils getInstance() {
		if (instance == null) {
			instance = new DialogUtils();
		}
		return instance;
	}

	/**
	 * Shows a dialog with one action button and one close control. The action button calls
	 * onConfirm only when a callback was given and dismisses either way. The close control only
	 * dismisses.
	 */
	public void showStickerExperienceDialog(Context activity, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_show_sticker_experience, null);
		TextView submitView = v.findViewById(R.id.color_vip_button);
		submitView.setOnClickListener(view -> {
			if (callback != null)
				callback.onConfirm();
			mAlertDialog.dismiss();
		});
		v.findViewById(R.id.color_dialog_colse).setOnClickListener(view -> {
			mAlertDialog.dismiss();
		});
		mAlertDialog.getWindow().setContentView(v);
	}

	/**
	 * Shows an invite-code entry dialog with the keyboard raised. The field hint names the
	 * formatted invited-user reward from CmsVpnConfig, and a non-empty inviteCode is filled into
	 * the field in advance.
	 */
	public void showInvitationCodeDialog(Context activity, String inviteCode, EmptyDialogCallback dialogCallback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		ReportService.reportEvent("invite_dialog_show");
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		// Clearing ALT_FOCUSABLE_IM lets the EditText inside the dialog window receive
		// input-method focus. STATE_VISIBLE then opens the soft keyboard, and ADJUST_PAN pans the
		// window instead of resizing it.
		mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		View v = LayoutInflater.from(activity).inflate(R.layout.invitation_code_dialog, null);
		EditText invitationCodeEditText = v.findViewById(R.id.code_ed);

		// The reward amount goes through AppUiUtils.formatSize before it is substituted into the
		// vpn_invite_input_hint format string.
		String inviteFlowAward = AppUiUtils.formatSize(CmsVpnConfig.getBeInvitedFlow());
		invitationCodeEditText.setHint(String.format(activity.getString(R.string.vpn_invite_input_hint), inviteFlowAward));

		if (!TextUtils.isEmpty(inviteCode)) {
			invitationCodeEditText.setText(inviteCode);
		}

		v.findViewById(R.id.rl_back).setOnClickListener(view -> {
			mAlertDialog.dismiss();
		});

		// Submit passes the field's current text, possibly empty, to onSubmit. The dialog is
		// dismissed only when a callback exists, so with a null callback it stays open. The click
		// event is reported in both cases.
		v.findViewById(R.id.invitation_submit).setOnClickListener(view -> {
			if (dialogCallback != null) {
				String invitationCode = invitationCodeEditText.getText().toString();
				dialogCallback.onSubmit(invitationCode);
				mAlertDialog.dismiss();
			}
			ReportService.reportEvent("invite_dialog_submit_click");
		});
		mAlertDialog.getWindow().setContentView(v);
	}

	/**
	 * Guide dialog with a close control and one action button. The action calls onConfirm when a
	 * callback exists and always dismisses. No other events reach the callback.
	 */
	public void showBindGuideDialog(Context activity, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_setting_bind_gudie, null);
		v.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
			}
		});

		v.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onConfirm();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.getWindow().setContentView(v);
	}

	/**
	 * Instructions dialog that reports every way of closing through onDismiss2 via the dismiss
	 * listener. The action button therefore yields onConfirm followed by onDismiss2, while the
	 * close control yields only onDismiss2. Unlike the action button, the listener calls the
	 * callback without a null check.
	 */
	public void showVpnInstructionsDialog(Context activity, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View v = LayoutInflater.from(activity).inflate(R.layout.vpn_instructions_dialog, null);
		v.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
			}
		});

		v.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onConfirm();
				mAlertDialog.dismiss();
			}
		});

		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onDismiss2();
			}
		});

		mAlertDialog.getWindow().setContentView(v);
	}

	/**
	 * Shows an install guide with the given app name and two icons. No transparent background or
	 * padding is applied, unlike most dialogs here. The callback is used without null checks in
	 * all three of its handlers.
	 */
	public void showInstallGuideDialog(Context activity, String gpApkName, Drawable gpApkIcon, Drawable apkIcon, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_show_install_guide, null);
		TextView tv_currency = (TextView) v.findViewById(R.id.open_apk_name);
		tv_currency.setText(gpApkName);

		ImageView gp_iv = (ImageView) v.findViewById(R.id.open_apk_icon);
		EsLog.d(logTag, "showInstallGuideDialog openDrawable == " + gpApkIcon);
		gp_iv.setImageDrawable(gpApkIcon);

		ImageView login_iv = (ImageView) v.findViewById(R.id.login_apk_cion);
		login_iv.setImageDrawable(apkIcon);

		TextView open_tv = (TextView) v.findViewById(R.id.add_now);
		open_tv.setOnClickListener(view -> {
			callback.onConfirm();
			mAlertDialog.dismiss();
		});

		RelativeLayout iv_close = (RelativeLayout) v.findViewById(R.id.dialog_iv_close);
		// The close control calls onDismiss2 and then cancel(). cancel() fires the cancel listener
		// registered below, so this path delivers onDismiss2 and then onCancel2. A back press or
		// an outside touch cancels too, but delivers only onCancel2.
		iv_close.setOnClickListener(view -> {
			callback.onDismiss2();
			mAlertDialog.cancel();
		});
		mAlertDialog.getWindow().setContentView(v);
		// The listener is registered after show(). It is still in place for any later cancel,
		// because cancelling happens only on user action.
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel2();
			}
		});
	}

	/**
	 * Permission prompt that cannot be closed by back press or outside touch, so one of its two
	 * buttons must be tapped. The title is the given name followed by the localized
	 * permission_request text.
	 */
	public void showPermissionDialog(Context context, String name) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		ReportService.reportEvent("show_dialog_permission");
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_perssion, null);
		TextView commendSure = (TextView) view.findViewById(R.id.dialog_perssion_sure);
		// Accept dismisses first, then asks AuthorizationManager to request the permission, sets
		// the same tracker flag as the close button, reports the click, and shows the content text
		// as a toast.
		commendSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				AuthorizationManager.requestPermission(context);
				EventTracker.setFlag("permission_dialog");
				ReportService.reportEvent("permission_accept_click");
				Toast.makeText(context, context.getString(R.string.permission_request_content), Toast.LENGTH_SHORT).show();
			}
		});

		ImageView iv = view.findViewById(R.id.dialog_perssion_close);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// Closing sets the same "permission_dialog" flag as accepting, so the flag records
				// that the prompt was answered either way, not that permission was requested.
				EventTracker.setFlag("permission_dialog");
			}
		});

		TextView title = view.findViewById(R.id.dialog_perssion_title);
		title.setText(name + " " + context.getString(R.string.permission_request));

		TextView text = view.findViewById(R.id.dialog_perssion_text);
		String s = context.getString(R.string.permission_request_content);
		SpannableString spannableString = new SpannableString(s);
		// Colours the span from the first double quote through the last one, both quotes included,
		// because the end index is exclusive. For the text Tap "Allow" now, indexOf gives 4 and
		// lastIndexOf gives 10, so the span covers indices 4 to 10.
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_4582ff)),
				s.indexOf("\""),
				s.lastIndexOf("\"") + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spannableString);

		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * Retention dialog showing the given text, with a continue button and a leave button. The text
	 * also selects the analytics source code.
	 */
	public void showRetainDialog(Context context, String content, EmptyDialogCallback callback) {
		// The source code is 1, 2 or 3 when content exactly equals one of the three known strings,
		// and -1 otherwise. With -1, reportSourceEvent sends nothing, so none of this dialog's
		// three events are reported for unrecognised text.
		int source = -1;
		if (content.equals(context.getResources().getString(R.string.enjoy_all_theme))) {
			source = 1;
		} else if (content.equals(context.getResources().getString(R.string.enjoy_vip_fun))) {
			source = 2;
		} else if (content.equals(context.getResources().getString(R.string.vip_sub_banner3))) {
			source = 3;
		}
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(context).inflate(R.layout.retain_vpn_dialog, null);

		TextView msgTipTv = view.findViewById(R.id.msg_tip);
		msgTipTv.setText(content);

		// Copied into an effectively final local so the click listeners can capture it.
		int finalSource = source;
		view.findViewById(R.id.goto_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onConfirm();
				mAlertDialog.dismiss();
				// Continue calls onConfirm. Leave, below, calls onDismiss2. Both dismiss the
				// dialog and report their own event with the same source code.
				reportSourceEvent("deltention_dialog_continue", finalSource);
			}
		});

		view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onDismiss2();
				mAlertDialog.dismiss();
				reportSourceEvent("deltention_dialog_leave", finalSource);
			}
		});

		mAlertDialog.getWindow().setContentView(view);
		reportSourceEvent("deltention_dialog_show", source);
	}

	/**
	 * Sends keyName with a JSON payload of the form {"source": n}, only for positive codes. For
	 * example, code 2 sends {"source":2}. A failure while building or reporting is printed and
	 * then ignored.
	 */
	private void reportSourceEvent(String keyName, int source) {
		if (source > 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("source", source);
				ReportService.reportEvent(keyName, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like showVpnInstructionsDialog: every close reaches onDismiss2 through the dismiss
	 * listener, and confirm also calls onConfirm first. In addition, the third rule line is filled
	 * in once the content view is installed.
	 */
	public void showRuleInstructionsDialog(Context activity, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View v = LayoutInflater.from(activity).inflate(R.layout.rule_instructions_dialog, null);
		v.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
			}
		});

		v.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onConfirm();
				mAlertDialog.dismiss();
			}
		});

		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onDismiss2();
			}
		});

		mAlertDialog.getWindow().setContentView(v);

		String rule3 = activity.getResources().getString(R.string.rule3);
		// The rule3 format string receives the fixed argument "7".
		rule3 = String.format(rule3, "7");
		TextView rule3TV = v.findViewById(R.id.tv_rul3);
		rule3TV.setText(rule3);
	}

	/**
	 * Shows an advert for pkgName when AdvertManager has an entry for it with a non-empty title.
	 * Otherwise it returns without creating a dialog or reporting anything.
	 */
	public void showAdvertDialog(Context activity, String pkgName) {
		AdvertManager.AdvertApp advertApp = AdvertManager.getInstance().findAdvert(pkgName);
		if (advertApp == null || TextUtils.isEmpty(advertApp.title)) {
			return;
		}
		AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_advert, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_advert_sure);
		ImageView imageView = (ImageView) view.findViewById(R.id.dialog_advert_center);
		// Glide loads the advert's imageUrl into the centre image asynchronously. It is bound to
		// the activity's lifecycle.
		Glide.with(activity)
				.load(advertApp.imageUrl)
				.into(imageView);

		TextView msgTv = (TextView) view.findViewById(R.id.dialog_advert_text);
		// The message text is taken from getLocalizedImageUrl.
		msgTv.setText(advertApp.getLocalizedImageUrl());

		// The button opens the advert's title field as the URI to view.
		String url = advertApp.title;
		textView.setOnClickListener(v -> {
			mAlertDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			// FLAG_ACTIVITY_NEW_TASK allows startActivity to work when the given Context is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("pkg", pkgName);
				ReportService.reportEvent("advert_dialog_btn_click", jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stores the click time in milliseconds under advert_install_btn_click_time, after the
			// intent is started and the click is reported.
			PrefsManager.getInstance().putLong("advert_install_btn_click_time", System.currentTimeMillis());
		});

		ImageView iv = (ImageView) view.findViewById(R.id.dialog_advert_close);
		iv.setOnClickListener(v -> {
			mAlertDialog.dismiss();
		});

		mAlertDialog.getWindow().setContentView(view);

		// The show event is reported with the package name once the content is installed. It fires
		// only when the dialog was actually built.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pkg", pkgName);
			ReportService.reportEvent("advert_dialog_show", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-button dialog. The title and content views are made visible and filled only when
	 * their strings are non-empty, so an empty or null value leaves that view as the layout
	 * declares it. The button calls onConfirm when a callback exists and always dismisses.
	 */
	public void showOneButtonCommendDialog(Context context, String title, String content, String needText, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_onbutton_commend, null);

		TextView titleView = (TextView) view.findViewById(R.id.commend_dialog_title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		TextView contentView = (TextView) view.findViewById(R.id.commend_dialog_content);
		if (!TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(content);
		}

		TextView commendSure = (TextView) view.findViewById(R.id.commend_dialog_sure);
		commendSure.setOnClickListener(v -> {
			if (callback != null)
				callback.onConfirm();
			mAlertDialog.dismiss();
		});
		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * Offer dialog showing the given text, with a pulsing action button and a close control. The
	 * show event is reported before the dialog is built.
	 */
	public void showVipDialog(Context context, String content, EmptyDialogCallback callback) {
		ReportService.reportEvent("vip_dialog_show");
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_color_module, null);

		TextView titleView = (TextView) view.findViewById(R.id.color_content_one);
		titleView.setText(content);

		TextView contentView = (TextView) view.findViewById(R.id.color_content_two);

		RelativeLayout relativeLayout = view.findViewById(R.id.color_dialog_colse);
		relativeLayout.setOnClickListener(v -> {
			mAlertDialog.dismiss();
		});

		TextView vipButton = view.findViewById(R.id.color_vip_button);
		vipButton.setText(R.string.share_take_vip);
		// Each axis animates 1 → 1.1 → 1 and repeats forever (repeat count -1), restarting from 1
		// each cycle. The set's 1500 ms duration applies to both child animators, so the two axes
		// pulse together.
		ObjectAnimator tobeBigAnimX = ObjectAnimator.ofFloat(vipButton, "scaleX", 1f, 1.1f, 1f);
		tobeBigAnimX.setRepeatCount(-1);
		tobeBigAnimX.setRepeatMode(ObjectAnimator.RESTART);
		ObjectAnimator tobeBigAnimY = ObjectAnimator.ofFloat(vipButton, "scaleY", 1f, 1.1f, 1f);
		tobeBigAnimY.setRepeatCount(-1);
		tobeBigAnimY.setRepeatMode(ObjectAnimator.RESTART);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(1500);
		set.playTogether(tobeBigAnimX, tobeBigAnimY);
		set.start();
		// Cancelling on dismiss stops the infinite animation from running on the button after the
		// dialog is gone.
		mAlertDialog.setOnDismissListener(dialog -> set.cancel());

		// Calls onConfirm without a null check, then dismisses, which also cancels the pulse
		// through the dismiss listener, and finally reports the click.
		vipButton.setOnClickListener(v -> {
			callback.onConfirm();
			mAlertDialog.dismiss();
			ReportService.reportEvent("vip_dialog_bottom_click");
		});
		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * Confirm/cancel dialog. The title is always set, even when empty. The content is shown only
	 * when non-empty. Confirm calls onConfirm, without a null check, before dismissing. Cancel
	 * only dismisses.
	 */
	public void showTwoButtonCommendDialog(Context context, String title, String content, String needText, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_commend, null);
		TextView titleView = (TextView) view.findViewById(R.id.commend_dialog_title);
		titleView.setText(title);
		TextView contentView = (TextView) view.findViewById(R.id.commend_dialog_content);
		if (!TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(content);
		}

		TextView commendSure = (TextView) view.findViewById(R.id.commend_dialog_sure);
		commendSure.setOnClickListener(v -> {
			callback.onConfirm();
			mAlertDialog.dismiss();
		});

		TextView commendCancel = (TextView) view.findViewById(R.id.commend_dialog_cancle);
		commendCancel.setOnClickListener(v -> {
			mAlertDialog.dismiss();
		});
		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * Shows the bind-reward dialog. Both size labels display the same formatted bind reward from
	 * CmsVpnConfig. The bind button calls onConfirm when a callback exists and dismisses.
	 */
	public void showBindGpDialog(Context context, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(context).inflate(R.layout.binding_gp, null);
		TextView bindSize = view.findViewById(R.id.bind_size);
		TextView bindSize1 = view.findViewById(R.id.bind_size1);
		int bindFlow = CmsVpnConfig.getBindFreeFlow();
		bindSize.setText(AppUiUtils.formatSize(bindFlow));
		bindSize1.setText(AppUiUtils.formatSize(bindFlow));

		TextView bindGp = view.findViewById(R.id.bind_gp);

		view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
			}
		});

		bindGp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onConfirm();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.getWindow().setContentView(view);

		// One value drives both scales, so the button stays in proportion. Each 1500 ms cycle
		// passes through 1.0, 1.2, 1.0, 1.1 and 1.0, a large beat then a smaller one, and the
		// cycle repeats without end.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f, 1.1f, 1.0f).setDuration(1500);
		valueAnimator.setRepeatCount(-1);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				bindGp.setScaleX(value);
				bindGp.setScaleY(value);
			}
		});
		valueAnimator.start();
		// The animator is cancelled on dismiss because it repeats forever and keeps updating the
		// button otherwise.
		mAlertDialog.setOnDismissListener(dialog -> valueAnimator.cancel());
	}

	/**
	 * Low-traffic dialog offering two routes. The invite button calls onConfirm and the other
	 * action button calls onDismiss2, each only when a callback exists. The close control only
	 * dismisses.
	 */
	public void showInsufficientTrafficDialog(Context context, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(context).inflate(R.layout.insufficient_traffic_dialog, null);
		view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		TextView tvMsgTip = view.findViewById(R.id.msg_tip);
		int rewardCount = CmsVpnConfig.getInviteOneFlow();
		// vpn_invite_rule_2 receives "1" and the formatted per-invite reward from
		// CmsVpnConfig.getInviteOneFlow as its two format arguments.
		tvMsgTip.setText(context.getResources().getString(R.string.vpn_invite_rule_2, "1", AppUiUtils.formatSize(rewardCount)));

		view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onConfirm();
				mAlertDialog.dismiss();
			}
		});

		view.findViewById(R.id.goto_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onDismiss2();
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * Same layout pattern and pulse animation as showVipDialog, but with a bind label on the
	 * button and no analytics. The button calls onConfirm without a null check and dismisses, and
	 * the dismiss cancels the animation.
	 */
	public void showBdGpDialog(Context context, String content, EmptyDialogCallback callback) {
		AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.show();
		mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mAlertDialog.getWindow().getDecorView().setPadding(AppUiUtils.dpToPx(25), 0, AppUiUtils.dpToPx(25), 0);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_bd_gp, null);

		TextView titleView = (TextView) view.findViewById(R.id.color_content_one);
		titleView.setText(content);

		RelativeLayout relativeLayout = view.findViewById(R.id.color_dialog_colse);
		relativeLayout.setOnClickListener(v -> {
			mAlertDialog.dismiss();
		});

		TextView vipButton = view.findViewById(R.id.color_vip_button);
		vipButton.setText(R.string.vpn_bind);
		ObjectAnimator tobeBigAnimX = ObjectAnimator.ofFloat(vipButton, "scaleX", 1f, 1.1f, 1f);
		tobeBigAnimX.setRepeatCount(-1);
		tobeBigAnimX.setRepeatMode(ObjectAnimator.RESTART);
		ObjectAnimator tobeBigAnimY = ObjectAnimator.ofFloat(vipButton, "scaleY", 1f, 1.1f, 1f);
		tobeBigAnimY.setRepeatCount(-1);
		tobeBigAnimY.setRepeatMode(ObjectAnimator.RESTART);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(1500);
		set.playTogether(tobeBigAnimX, tobeBigAnimY);
		set.start();
		mAlertDialog.setOnDismissListener(dialog -> set.cancel());

		vipButton.setOnClickListener(v -> {
			callback.onConfirm();
			mAlertDialog.dismiss();
		});
		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * No-op implementation of DialogCallback. Callers subclass it and override only the events
	 * they need, since the dialog methods above call whichever methods apply to them.
	 */
	public static class EmptyDialogCallback implements DialogCallback {

		@Override
		public void onConfirm() {

		}

		@Override
		public void onSubmit(String s) {

		}

		@Override
		public void onCancel2() {

		}

		@Override
		public void onDismiss2() {

		}
	}

	/**
	 * Events the dialogs send back. onConfirm is sent for a primary action, onSubmit with the raw
	 * entered invite text, onCancel2 when the install guide is cancelled, and onDismiss2 for the
	 * secondary or closing path, which varies per dialog.
	 */
	public interface DialogCallback {

		void onConfirm();

		void onSubmit(String invitationCode);

		void onCancel2();

		void onDismiss2();
	}
}
