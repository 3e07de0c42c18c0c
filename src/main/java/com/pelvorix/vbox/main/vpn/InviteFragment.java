/*
 * Runs the invite screen, which shows the user's invite code, how many friends they have invited
 * and the reward that total adds up to, lets them share or copy that code, submit someone else's
 * code, and bind a Google account. onCreateView inflates the layout, initViews finds the views and
 * starts the pulse on the share button, and updateViews fills the texts from CmsVpnConfig flow
 * amounts and from RequestControlManager, whose singleton callback is registered here and cleared
 * in onDestroy. A submitted code goes to "users/invite" through HttpClient, with isSubmitting
 * keeping button taps from sending twice while a request is pending. Google sign-in runs from
 * startActivityForResult through onActivityResult to saveSignedInAccount, which stores the profile
 * in PrefsManager; the stored "personEmail" value then drives the bind button and is added to
 * later submissions.
 */
package com.pelvorix.vbox.main.vpn;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import tracking.events.EventTracker;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.home.control.NoOpRequestListener;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.misc.UpdateVpnFlowEvent;
import com.pelvorix.vbox.main.util.AppUiUtils;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.HttpClient;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.widgets.SwitchTextView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the share, copy, bind and submit views, which initViews registers by setting
 * this fragment as their listener, and chooses the action by view id.
 */
public class InviteFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private TextView shareButton ;
    private TextView myInviteCodeLabel;
    private TextView inviteCodeText;
    private TextView copyInviteCodeButton ;
    private TextView googleBindButton;
    private RelativeLayout bindGoogleLayout;
    private TextView invitedCountText;
    private TextView cumulativeIncomeText;
    private EditText inviteCodeInput;
    private TextView submitButton;
    private SwitchTextView switchTextView;
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code that onActivityResult compares against, so only the result of the sign-in
     * started by startGoogleSignIn is handled here.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9001;
    private TextView inviteBindFlowText,bindFlowDesText,inviteRuleOneText,inviteGetFreeDataText;
    /**
     * Set true just before the invite request is sent and reset in both onSuccess and onError;
     * onClick checks it, while showInputGuide calls submitInviteCode directly.
     */
    private boolean isSubmitting = false;
    private ScrollView scrollView;
    /**
     * Built by startPulseAnimation and cancelled in onDestroy.
     */
    private AnimatorSet pulseAnimatorSet;

    public InviteFragment() {

    }

    /**
     * Puts the two strings into the arguments Bundle, and onCreate copies them into mParam1 and
     * mParam2.
     */
    public static InviteFragment newInstance(String param1, String param2) {
        InviteFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_vpn_invite, container, false);
        initViews(view);
        // The client has to exist before the bind row is tapped, because startGoogleSignIn reads
        // it without a null check.
        initGoogleSignIn(getActivity());
        return view;
    }


    /**
     * startPulseAnimation is handed pulseAnimatorSet; the set it builds is stored back into the
     * field.
     */
    private void initViews(View view) {
        shareButton = (TextView) view.findViewById(R.id.share_tofriend_first);
        shareButton.setOnClickListener(this);
        // On the first call the field is still null, so there is nothing to cancel and a fresh set
        // is built.
        startPulseAnimation(shareButton,pulseAnimatorSet);
        myInviteCodeLabel = (TextView) view.findViewById(R.id.my_invite_vode);
        inviteCodeText = (TextView) view.findViewById(R.id.invite_code);

        copyInviteCodeButton= (TextView)view.findViewById(R.id.invite_code_copy);
        copyInviteCodeButton.setOnClickListener(this);

        googleBindButton = (TextView) view.findViewById(R.id.google_bind);
        bindGoogleLayout = (RelativeLayout) view.findViewById(R.id.rl_bind_goole_account);
        bindGoogleLayout.setOnClickListener(this);
        invitedCountText = (TextView) view.findViewById(R.id.vpn_has_invite_friend);
        cumulativeIncomeText = (TextView) view.findViewById(R.id.vpn_cumulative_income);

        inviteCodeInput = (EditText) view.findViewById(R.id.input_et_code);
        submitButton = (TextView) view.findViewById(R.id.submit_invite_code);
        submitButton.setOnClickListener(this);

        switchTextView = (SwitchTextView) view.findViewById(R.id.switch_tv);
        inviteBindFlowText = (TextView)view.findViewById(R.id.invite_bind_flow);
        bindFlowDesText = (TextView)view.findViewById(R.id.bind_flow_des);
        inviteRuleOneText = (TextView)view.findViewById(R.id.invite_rule_one);
        inviteGetFreeDataText = (TextView)view.findViewById(R.id.invite_get_free_data);
        scrollView = view.findViewById(R.id.scroll_view);

        // Runs only after every view has been found, because updateViews and the callbacks it
        // registers write into these fields.
        updateViews();
        switchTextView.startInviteFriendSwitch(getActivity());
    }

    /**
     * Fills the screen from config flow amounts and cached manager state. For example, if
     * getInviteOneFlow returns 100 and getInvitations returns 3, the income line shows
     * formatSize(300). Before the text is set, loadInviteInfo may start network fetches whose
     * callbacks overwrite the count, income and code later.
     */
    private void updateViews() {
        loadInviteInfo();
        String flow = AppUiUtils.formatSize(CmsVpnConfig.getBindFreeFlow());
        inviteBindFlowText.setText(flow);
        bindFlowDesText.setText(String.format(getString(R.string.vpn_bind_description), flow));
        String inviterReward = AppUiUtils.formatSize(CmsVpnConfig.getInviteOneFlow());
        String inviteReward = AppUiUtils.formatSize(CmsVpnConfig.getBeInvitedFlow());
        inviteCodeInput.setHint(String.format(getString(R.string.vpn_invite_input_hint), inviteReward));
        inviteRuleOneText.setText(String.format(getString(R.string.vpn_invite_rule_description_1), inviterReward, inviteReward));
        // The first format argument is the fixed string "1", paired with the per-invite reward.
        String amountTip = String.format(getString(R.string.vpn_invite_rule_2), "1", inviterReward);
        inviteGetFreeDataText.setText(amountTip);
        myInviteCodeLabel.setText(getString(R.string.vpn_my_invite_code) + " :");
        // This may be empty until fetchInviteCode answers; onInviteCodeReceived then fills it.
        String code = RequestControlManager.getInstance().getInviteCode();
        inviteCodeText.setText(code);
        int count = RequestControlManager.getInstance().getInvitations();
        invitedCountText.setText(getString(R.string.vpn_invited) + count);
        int inviterFlow = CmsVpnConfig.getInviteOneFlow();
        int totalReward = inviterFlow * count;
        cumulativeIncomeText.setText(getString(R.string.vpn_cumulative_income) +  AppUiUtils.formatSize(totalReward));
        // The same key that saveSignedInAccount writes and submitInviteCode reads.
        String googleEmail = PrefsManager.getInstance().getString("personEmail");
        updateBindButton(googleEmail);
    }

    /**
     * Registers the callback before starting any fetch, so a reply that arrives quickly still
     * reaches this fragment. The invite code is fetched only when none is cached, while user
     * status is fetched on every call.
     */
    private void loadInviteInfo() {
        RequestControlManager.getInstance().setCallback(new NoOpRequestListener() {
            @Override
            public void onInvitationsChanged() {
                int count = RequestControlManager.getInstance().getInvitations();
                invitedCountText.setText(getString(R.string.vpn_invited) + count);
                int invitesFlow = CmsVpnConfig.getInviteOneFlow();
                // Recomputes the income the same way updateViews does, as the per-invite flow
                // times the new count.
                cumulativeIncomeText.setText(getString(R.string.vpn_cumulative_income) + AppUiUtils.formatSize(invitesFlow * count));
            }
            @Override
            public void onInviteCodeReceived() {
                inviteCodeText.setText(RequestControlManager.getInstance().getInviteCode());
                // Swaps the copy and share backgrounds once a code exists; both calls go through
                // getActivity().
                copyInviteCodeButton.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vpn_invite));
                shareButton.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_vip_invite_btn));
            }
        });
        if (TextUtils.isEmpty(RequestControlManager.getInstance().getInviteCode())) {
            RequestControlManager.getInstance().fetchInviteCode(getActivity());
        }
        RequestControlManager.getInstance().fetchUserStatus(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_tofriend_first:
                FirebaseTracker.getInstance().logEvent("vpn_get_flow_invite_click");
                // Sharing happens only when a code is cached; otherwise a failure toast is shown
                // and the event is reported with "empty".
                if(!TextUtils.isEmpty(RequestControlManager.getInstance().getInviteCode())){
                    AppUiUtils.shareInviteCode(getContext());
                    ReportService.reportEvent("vpn_get_flow_invite_click");
                }else{
                    Toast.makeText(getActivity(), getString(R.string.get_invitecode_fail), Toast.LENGTH_SHORT).show();
                    ReportService.reportEvent("vpn_get_flow_invite_click", "empty");
                }
                break;

            case R.id.invite_code_copy:
                if(!TextUtils.isEmpty(RequestControlManager.getInstance().getInviteCode())){
                    // The boolean returned by copyToClipboard picks the success or failure toast.
                    if (AppUiUtils.copyToClipboard(RequestControlManager.getInstance().getInviteCode())) {
                        Toast.makeText(getActivity(), getString(R.string.copy_sucess), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.copy_fail), Toast.LENGTH_SHORT).show();
                    }
                    ReportService.reportEvent("vpn_get_flow_copy_invite_click");
                }else{
                    Toast.makeText(getActivity(), getString(R.string.get_invitecode_fail), Toast.LENGTH_SHORT).show();
                    ReportService.reportEvent("vpn_get_flow_copy_invite_click", "empty");
                }

                break;

            case R.id.rl_bind_goole_account:
                String email = PrefsManager.getInstance().getString("personEmail");
                // Sign-in starts only when no email is stored; once an account is bound, a tap is
                // just reported.
                if (TextUtils.isEmpty(email)) {
                    startGoogleSignIn();
                }
                ReportService.reportEvent("vpn_get_flow_gp_bind_click");
                break;

            case R.id.submit_invite_code:
                String code = inviteCodeInput.getText().toString();
                // The length must be exactly 6, so "ABC12" (5 characters) shows the error toast
                // and returns before any request or report.
                if (TextUtils.isEmpty(code) || code.length() != 6) {
                    Toast.makeText(getActivity(), getString(R.string.server_invitation_code_err), Toast.LENGTH_SHORT).show();
                    return;
                }
                // While a request is pending, further taps send nothing, but the click is still
                // reported below.
                if(!isSubmitting){
                    submitInviteCode(code,false);
                }
                ReportService.reportEvent("vpn_get_flow_invite_submit_click");
                break;
        }
    }

    /**
     * Sends the code as "vcode", and the stored Google email as "gg" when one exists. isFromDialog
     * only changes which success event is reported.
     */
    private void submitInviteCode(String code,final boolean isFromDialog) {
        EsLog.e("checkInviteCode", "code is == " + code);
        isSubmitting = true;
        // The button label shows progress until one of the callbacks restores it.
        submitButton.setText(getString(R.string.commit_ing)+"....");
        HashMap<String, String> map = new HashMap<>();
        map.put("vcode", code);
        String lastEmail = PrefsManager.getInstance().getString("personEmail", "");
        if (!TextUtils.isEmpty(lastEmail)) {
            map.put("gg", lastEmail);
        }
        // Both callbacks use the application context for strings and toasts rather than the
        // fragment's.
        HttpClient.with(getActivity()).request("users/invite", 1, map, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // An empty body returns after isSubmitting is reset and the button text restored.
                String resultData = (String) data;
                isSubmitting = false;
                if(null != submitButton){
                    submitButton.setText(ESApplication.getInstance().getString(R.string.submit));
                }
                if (TextUtils.isEmpty(resultData)) {
                    return;
                }
                // Stays -1 when "message" is absent or empty, in which case no branch below
                // matches and nothing is shown.
                int code = -1;
                try {
                    // The reply nests its status: "message" holds a JSON string that is parsed
                    // again. For example, {"message":"{\"code\":200}"} yields code 200.
                    JSONObject jsonObject = new JSONObject(resultData);
                    String message = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        jsonObject = new JSONObject(message);
                        code = jsonObject.optInt("code");
                    }
                    // On 200 the reward toast shows the invited-user flow, an UpdateVpnFlowEvent
                    // is posted, and user status is fetched again to refresh the cached counts.
                    if (code == 200) {
                        int flow = CmsVpnConfig.getBeInvitedFlow();
                        String size = AppUiUtils.formatSize(flow);
                        CustomToast toast = new CustomToast(ESApplication.getInstance(), R.layout.toast_center, "+" + size);
                        toast.show();
                        postInviteRefresh();
                        RequestControlManager.getInstance().fetchUserStatus(ESApplication.getInstance());
                        if (!isFromDialog){
                            ReportService.reportEvent("vpn_get_flow_invite_submit_succ");
                        }else{
                            ReportService.reportEvent("invite_dialog_submit_succ");
                        }
                    } else if (code == 2100 || code == 2101) {
                        Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_invitation_code_err), Toast.LENGTH_SHORT).show();

                    } else if (code == 2102) {
                        Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_have_been_invited), Toast.LENGTH_SHORT).show();
                    } else if (code == 3000) {
                        Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                EsLog.d("checkInviteCode", "request fail is == " + msg);
                isSubmitting = false;
                if(null != submitButton){
                    submitButton.setText(ESApplication.getInstance().getString(R.string.submit));
                }
                Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_invitation_code_err), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the cached count plus one without a fetch. For example, with 4 cached invitations it
     * shows 5 and an income of the per-invite flow times 5.
     */
    private void refreshInvitedCount() {
        int invitedCount = RequestControlManager.getInstance().getInvitations();
        int count = invitedCount + 1;
        invitedCountText.setText(getString(R.string.vpn_invited) + count);
        int inviterReward = CmsVpnConfig.getInviteOneFlow();
        int totalReward = inviterReward * count;
        cumulativeIncomeText.setText(getString(R.string.vpn_cumulative_income) +  AppUiUtils.formatSize(totalReward));
    }

    /**
     * Posts the event through EventBusUtils so that subscribers elsewhere can refresh their flow
     * display.
     */
    private void postInviteRefresh(){
        EventBusUtils.post2(new UpdateVpnFlowEvent());
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    private void initGoogleSignIn(Activity activity) {
        // requestEmail is what makes account.getEmail return the address that later becomes
        // "personEmail".
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code go only to super.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInTask(task);
        }
    }

    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            saveSignedInAccount(account);
        } catch (ApiException e) {
            // The status code is reported as a string in the event's "msg" field.
            reportSignInResult("error", e.getStatusCode()+"");
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.gp_bind_exception), Toast.LENGTH_SHORT).show();
            EsLog.d("gggggggoooo", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Does nothing for a null account. Otherwise it stores each profile field, writes the photo
     * only when its URL is non-empty so an earlier stored photo is kept, updates the button, and
     * tells the server about the binding only when an email exists.
     */
    private void saveSignedInAccount(GoogleSignInAccount account) {
        if (null != account) {
            reportSignInResult("succ", "");
            String name = account.getDisplayName();
            String givenName = account.getGivenName();
            String familyName = account.getFamilyName();
            String email = account.getEmail();
            String id = account.getId();
            Uri photoUrl = account.getPhotoUrl();
            PrefsManager.getInstance().putString("personName", name);
            PrefsManager.getInstance().putString("personGivenName", givenName);
            PrefsManager.getInstance().putString("personFamilyName", familyName);
            PrefsManager.getInstance().putString("personEmail", email);
            PrefsManager.getInstance().putString("personId", id);
            if (photoUrl != null && !TextUtils.isEmpty(photoUrl.toString())) {
                PrefsManager.getInstance().putString("personPhoto", photoUrl.toString());
            }
            updateBindButton(email);
            if (!TextUtils.isEmpty(email)) {
                RequestControlManager.getInstance().bindGoogleAccount(getActivity(), email);
            }


        }
    }

    /**
     * An empty email re-enables the bind text. Taps are handled by bindGoogleLayout, so disabling
     * googleBindButton does not block them, and onClick checks the stored email itself.
     */
    private void updateBindButton(String email) {
        if (!TextUtils.isEmpty(email)) {
            googleBindButton.setText(getResources().getString(R.string.already_bind));
            googleBindButton.setEnabled(false);
        } else {
            googleBindButton.setText(getResources().getString(R.string.vpn_bind));
            googleBindButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called on the SwitchTextView whose switching initViews started.
        switchTextView.canTask();
        if(null != pulseAnimatorSet){
            pulseAnimatorSet.cancel();
        }
        // Removes this fragment's callback from the singleton, so later replies no longer write
        // into its views.
        RequestControlManager.getInstance().setCallback(null);
    }

    /**
     * Sends a JSON object {"res": res, "msg": msg}; if building it fails, the trace is printed and
     * nothing is reported.
     */
    private void reportSignInResult(String res, String msg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("res", res);
            jo.put("msg", msg);
            ReportService.reportEvent("vpn_get_flow_gp_bind_res", jo);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens the invitation dialog prefilled with the code; its submit goes through
     * submitInviteCode with isFromDialog true.
     */
    public void showInputGuide(String code){
            DialogUtils.getInstance().showInvitationCodeDialog(getActivity(), code, new DialogUtils.EmptyDialogCallback() {
                @Override
                public void onSubmit(String code) {
                    submitInviteCode(code,true);
                }
            });
    }

    /**
     * The first time, while the "show_input_cuide" flag is unset, this only opens the guide
     * dialog, sets the flag and returns without filling the field. Later calls fill the input, but
     * only when the code is non-empty and the view has been created.
     */
    public void fillInviteCode(String code){
        if (!EventTracker.hasFlag("show_input_cuide")) {
            showInputGuide(code);
            EventTracker.setFlag("show_input_cuide");
            return;
        }
        if (!TextUtils.isEmpty(code) && null != inviteCodeInput) {
            if(null != scrollView){
                // Scrolls down by a fixed offset before the code is placed in the field.
                scrollView.scrollTo(0,500);
            }
            inviteCodeInput.setText(code);
        }

    }

    /**
     * Each axis scales 1.0 → 1.1 → 1.0 over 1800 ms. Repeat count 1000 gives 1001 plays, about
     * 1801.8 s (roughly 30 minutes). A set passed in is cancelled first, and the new set is
     * kept in pulseAnimatorSet.
     */
    private void startPulseAnimation(View target, AnimatorSet animatorSet) {
        target.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        pulseAnimatorSet = animatorSet;
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.1f, 1.0f);
        // setDuration on the set applies 1800 ms to both child animators.
        animatorSet.setDuration(1800);
        scaleXAnimator.setRepeatCount(1000);
        scaleYAnimator.setRepeatCount(1000);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }
}
