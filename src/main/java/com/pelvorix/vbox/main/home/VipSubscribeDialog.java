/*
 * Full-screen subscription dialog that shows a banner, three price tiles and a purchase button,
 * backed by the SubscribePriceControl singleton. onCreateView starts the control with a callback
 * that rebinds prices and reacts to VIP state changes, then binds a price list built at once;
 * onDestroy releases the control. Buying needs a saved Google account email: without one the
 * button starts Google sign-in, and a successful sign-in saves the account, binds it remotely and
 * starts the purchase. selectedIndex ties the tile views, the products list and the purchase SKU
 * together.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;
import com.pelvorix.vbox.main.home.control.RequestControlManager;
import com.pelvorix.vbox.main.home.control.SubscribePriceControl;
import com.pelvorix.vbox.main.home.misc.RefreshEvent;
import com.pelvorix.vbox.main.home.models.ResourceBanner;
import com.pelvorix.vbox.main.home.models.ProductItem;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PrefsManager;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VipSubscribeDialog extends DialogFragment {
    /**
     * onActivityResult checks the same value, 9001, to route the sign-in result to
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Tile views made by addPriceViews, in the same order as products.
     */
    private ArrayList<View> priceViews = new ArrayList<>();
    /**
     * Copy of the latest non-empty price list; an empty list leaves the previous products in
     * place.
     */
    private ArrayList<ProductItem> products = new ArrayList<>();
    private String logTag = "SubscribeDialogFragment";
    private GoogleSignInClient signInClient;
    /**
     * Index of the highlighted tile for both priceViews and products; it starts at 0, so the first
     * selectPrice(1) moves the highlight from tile 0 to tile 1.
     */
    private int selectedIndex = 0;
    private TextView priceButton;
    /**
     * Set from the exception flag of onPricesLoaded; when false, purchase attempts show a
     * not-supported toast instead.
     */
    private boolean gpSupported = true;
    /**
     * Becomes true once a purchase request is sent, and gates the retain tip shown when a VIP
     * state change is not a success.
     */
    private boolean purchaseStarted = false;
    /**
     * Time in milliseconds of the last retain tip, used to throttle showPurchaseTip.
     */
    private long lastTipTime = 0;

    /**
     * Sends the SKU of the selected product to the control; with no products loaded it does
     * nothing and purchaseStarted stays false. selectedIndex must be below products.size() here.
     */
    private void startPurchase() {
        if (selectedIndex != -1 && products.size() > 0) {
            String proID = products.get(selectedIndex).getSku();
            EsLog.d(logTag, "gp sub proID = " + proID);
            SubscribePriceControl.getInstance().purchase(proID);
            purchaseStarted = true;
        }
    }

    private void showPurchaseTip() {
        // Throttled to one tip per 1.5 s, and only after a purchase was started
        if ((System.currentTimeMillis() - lastTipTime) > 1500 && purchaseStarted) {
            // The time is stamped before the dialog opens, so with a tip at t=10000 a call at
            // t=11000 is skipped (1000 is not over 1500) and a call at t=11600 shows a new tip.
            lastTipTime = System.currentTimeMillis();
            // Confirm repeats the button flow (sign in when no email is saved, otherwise purchase
            // if supported); dismissing the tip also closes this dialog.
            DialogUtils.getInstance().showRetainDialog(getActivity(), getActivity().getResources().getString(R.string.enjoy_all_theme), new DialogUtils.EmptyDialogCallback() {
                @Override
                public void onConfirm() {
                    if (TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
                        startSignIn();
                    } else {
                        if (!gpSupported) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startPurchase();
                    }
                }

                @Override
                public void onDismiss2() {
                    dismiss();
                }
            });
        }
    }

    /**
     * signInClient must already be built by initSignInClient in onCreateView; the result comes
     * back through onActivityResult.
     */
    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The subscription flag is written before the dialog closes and before RefreshEvent
     * is posted.
     */
    private void onVpnSubscribed() {
        PrefsManager.getInstance().putBoolean("VPNSUBSUCCESS", true);
        dismiss();
        EventBusUtils.post2(new RefreshEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is handled; other codes are ignored after the superclass
        // call.
        switch (requestCode) {
            case 9001:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window is made title-less, transparent and full screen before the layout is
        // inflated, since requestFeature has to run before content is added.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_subscribe_guide, null);

        root.findViewById(R.id.title_back).setOnClickListener(v -> dismiss());
        TextView title = root.findViewById(R.id.title_content);
        title.setText(getResources().getString(R.string.vpn_vip_subscription));

        // Restore asks the price control to check the existing subscription again.
        root.findViewById(R.id.restory_gpsub).setOnClickListener(v -> {
            SubscribePriceControl.getInstance().checkSubscription(true);
        });
        BannerView mBannerView = root.findViewById(R.id.dialog_subscribe_banner);
        // Two fixed banners, each an image with a label, fill the banner view before start is
        // called.
        List<ResourceBanner> resourceBanners = new ArrayList<>();
        ResourceBanner r2 = new ResourceBanner(R.drawable.image_whatsapp_theme);
        r2.setLabel(getActivity().getResources().getString(R.string.vip_sub_banner2));
        resourceBanners.add(r2);
        ResourceBanner r3 = new ResourceBanner(R.drawable.image_vip_indentity);
        r3.setLabel(getActivity().getResources().getString(R.string.info_vip_indentity));
        resourceBanners.add(r3);
        mBannerView.setEntries(resourceBanners);
        mBannerView.start();

        LinearLayout priceLayout = root.findViewById(R.id.dialog_subscribe_price);

        // The callback can fire after this method returns; it rebinds prices into the same layout
        // and may change the selection.
        SubscribePriceControl.getInstance().start(getActivity(), new SubscribePriceControl.SubscribeCallback() {
            @Override
            public void onPricesLoaded(List<ProductItem> prices, boolean exception) {
                bindPrices(priceLayout, prices);
                gpSupported = exception;
            }

            @Override
            public void onVipStateChanged(boolean purchaseSucceed) {
                // A purchase success closes the dialog; any other state change shows the throttled
                // retain tip, and only after a purchase was started.
                if (purchaseSucceed) {
                    onVpnSubscribed();
                } else {
                    showPurchaseTip();
                }
            }
        });
        // Tiles must exist before any bindPrices call, because bindPrices only fills views already
        // held in priceViews.
        addPriceViews(priceLayout);

        // The sign-in client is built here so that startSignIn has it before any click.
        initSignInClient(getActivity());

        priceButton = root.findViewById(R.id.dialog_subscribe_free_btn);
        // With no saved email the click starts sign-in, and the purchase then follows from
        // saveSignedInAccount; with an email it buys only if gpSupported.
        priceButton.setOnClickListener(v -> {
            ReportService.reportEvent("themevip_sub_dialog_btn_click");
            FirebaseTracker.getInstance().logEvent("themevip_sub_dialog_btn_click");

            if (TextUtils.isEmpty(PrefsManager.getInstance().getString("personEmail"))) {
                startSignIn();
            } else {
                if (!gpSupported) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                    return;
                }
                startPurchase();
            }
        });

        // A list built by the control is bound right away, so the tiles are filled without waiting
        // for onPricesLoaded.
        List<ProductItem> subscribeProducts = SubscribePriceControl.getInstance().buildPriceList();
        bindPrices(priceLayout, subscribeProducts);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the price control that start set up in onCreateView.
        SubscribePriceControl.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportService.reportEvent("themevip_sub_dialog_show");
        FirebaseTracker.getInstance().logEvent("themevip_sub_dialog_show");
    }

    /**
     * Reports that the Google account bind prompt was shown, tagged with source theme, then shows
     * it with a confirm that reports the click and restarts sign-in. A reporting failure is
     * printed and does not stop the dialog.
     */
    private void showBindGpDialog(String content) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", "theme");
            ReportService.reportEvent("allsub_no_bindgp_dialog", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.getInstance().showBdGpDialog(getActivity(), content, new DialogUtils.EmptyDialogCallback() {
            @Override
            public void onConfirm() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("source", "theme");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startSignIn();
            }
        });
    }

    /**
     * Requests the email scope on top of default sign-in, since the email is what
     * saveSignedInAccount stores and binds.
     */
    private void initSignInClient(Activity act) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(act, gso);
    }

    /**
     * Inflates three equal-weight tiles into the price layout; clearing first keeps priceViews
     * equal to the tiles added by this call.
     */
    private void addPriceViews(LinearLayout priceLayout) {
        priceViews.clear();
        for (int i = 0; i < 3; i++) {
            View priceItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_vip_price, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            priceItem.setLayoutParams(params);
            priceLayout.addView(priceItem);
            priceViews.add(priceItem);
        }
    }

    /**
     * Returns true when str is all ASCII digits; because of the * the pattern also matches an
     * empty string.
     */
    private boolean isDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Fills tiles from the list in order, up to the tile count, so products past the third are
     * kept in products but get no tile. An empty list changes nothing except the final
     * selectPrice(1).
     */
    private void bindPrices(LinearLayout priceLayout, List<ProductItem> subscribeProducts) {
        if (subscribeProducts.size() > 0) {
            products.clear();
            products.addAll(subscribeProducts);

        }

        for (int i = 0; i < subscribeProducts.size(); i++) {
            ProductItem product = subscribeProducts.get(i);
            if (priceViews.size() > 0 && priceViews.size() > i) {
                View item = priceViews.get(i);
                TextView discountView = item.findViewById(R.id.item_discount);
                TextView nameView = item.findViewById(R.id.name);
                TextView moneyView = item.findViewById(R.id.money);
                TextView offView = item.findViewById(R.id.off);
                // The corner badge is hidden first and shown again only when the product has a
                // discount.
                item.findViewById(R.id.item_privice_off).setVisibility(View.GONE);

                String discount = product.getDiscount();
                // The badge shows only when the text before the first % is non-empty and not 0:
                // "20%" gives "20" and shows, "0%" gives "0" and stays hidden, and an empty
                // discount fails the isEmpty check.
                String[] discounts = discount.split("%");
                if (!TextUtils.isEmpty(discount) && !TextUtils.isEmpty(discounts[0]) && !discounts[0].equals("0")) {
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(product.getDiscount());
                    offView.setText(product.getDiscount());
                    item.findViewById(R.id.item_privice_off).setVisibility(View.VISIBLE);
                }
                nameView.setText(product.getDescription());
                moneyView.setText(product.getPrice());

                // finalI holds this loop's index for the click listener, which selects that tile.
                int finalI = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPrice(finalI);
                    }
                });
            }
        }
        // Each bind ends by selecting tile 1, the middle of the three tiles.
        selectPrice(1);
    }

    /**
     * For a new index it highlights the new tile (selected background, scale 1.1, off label shown
     * if it has text, corner badge hidden) and restores the old one (plain background, scale 1.0,
     * off label invisible, badge shown again if it has a discount). On the first bind,
     * selectedIndex 0 and selectPrice(1) highlight tile 1 and reset tile 0. When index equals
     * selectedIndex it only hides that tile's corner badge, which bindPrices may have just shown
     * again.
     */
    private void selectPrice(int index) {
        if (selectedIndex != index && priceViews.size() > 0) {
            View newItem = priceViews.get(index);
            newItem.findViewById(R.id.item).setBackground(getActivity().getResources().getDrawable(R.drawable.bg_privice_item_select));
            TextView offview = newItem.findViewById(R.id.off);
            if (!TextUtils.isEmpty(offview.getText())) {
                offview.setVisibility(View.VISIBLE);
            }
            newItem.findViewById(R.id.item_privice_off).setVisibility(View.GONE);
            ViewCompat.animate(newItem).scaleX(1.1f).scaleY(1.1f).start();

            View oldItem = priceViews.get(selectedIndex);
            oldItem.findViewById(R.id.item).setBackground(getActivity().getResources().getDrawable(R.drawable.bg_privice_item));
            oldItem.findViewById(R.id.off).setVisibility(View.INVISIBLE);
            TextView off = oldItem.findViewById(R.id.item_discount);
            if (!TextUtils.isEmpty(off.getText())) {
                oldItem.findViewById(R.id.item_privice_off).setVisibility(View.VISIBLE);
            }
            ViewCompat.animate(oldItem).scaleX(1.0f).scaleY(1.0f).start();

            selectedIndex = index;
            // The button text changes only when a product exists for the index, since there can be
            // more tiles than products.
            if (index < products.size())
                updateButtonText(getActivity().getString(R.string.vpn_vip_free_7_day), products.get(selectedIndex).getSku());
        } else {
            if (priceViews.size() > 0) {
                priceViews.get(index).findViewById(R.id.item_privice_off).setVisibility(View.GONE);
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; the status code is then reported, a toast
     * is shown and the bind prompt is offered, whose confirm starts sign-in again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            saveSignedInAccount(account);
        } catch (ApiException e) {
            reportBindResult("error", "" + e.getStatusCode());
            Toast.makeText(getActivity(), getResources().getString(R.string.gp_bind_exception), Toast.LENGTH_SHORT).show();
            EsLog.d("gggggggoooo", "signInResult:failed code=" + e.getStatusCode());

            showBindGpDialog(getResources().getString(R.string.bind_gp_tip));
        }
    }

    /**
     * A null account stops here with nothing saved. Otherwise success is reported and the purchase
     * starts before the profile is written; personEmail is the key the button and the retain tip
     * check, so later clicks go straight to purchase. The photo is saved only when present, and
     * the remote bind needs a non-empty email.
     */
    private void saveSignedInAccount(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }
        reportBindResult("succ", "");
        startPurchase();
        String personName = account.getDisplayName();
        String personGivenName = account.getGivenName();
        String personFamilyName = account.getFamilyName();
        String personEmail = account.getEmail();
        String personId = account.getId();
        Uri personPhoto = account.getPhotoUrl();

        PrefsManager.getInstance().putString("personName", personName);
        PrefsManager.getInstance().putString("personGivenName", personGivenName);
        PrefsManager.getInstance().putString("personFamilyName", personFamilyName);
        PrefsManager.getInstance().putString("personEmail", personEmail);
        PrefsManager.getInstance().putString("personId", personId);

        if (null != personPhoto && !TextUtils.isEmpty(personPhoto.toString())) {
            PrefsManager.getInstance().putString("personPhoto", personPhoto.toString());
        }

        if (!TextUtils.isEmpty(personEmail)) {
            RequestControlManager.getInstance().bindGoogleAccount(getActivity(), personEmail);
        }
    }

    /**
     * Reports the sign-in outcome: res is succ or error, and msg holds the status code on error.
     */
    private void reportBindResult(String res, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("res", res);
            object.put("msg", msg);
            ReportService.reportEvent("theme_bind_gp_result", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the purchase button label to the sub_ms string.
     */
    private void updateButtonText(String freetext, String price) {
        String text = getActivity().getResources().getString(R.string.sub_ms);
        priceButton.setText(text);
    }

}
