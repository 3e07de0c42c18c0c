/*
 * Lets the user pick an account type from the authenticators that AccountManagerClient reports,
 * optionally limited to the types in the allowableAccountTypes extra. loadAuthenticators fills a
 * map keyed by type with each authenticator's label and icon from its package's resources, and
 * onCreate filters that map into the list the adapter shows. No match returns an error message,
 * one match returns that type at once, and more matches show a list whose click returns the chosen
 * type. Each path sets RESULT_OK with the answer in the result extras, then finishes.
 */
package com.pelvorix.vbox.client.stub;

import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.R;
import com.pelvorix.vbox.client.activity.AccountManagerClient;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UiChooseAccountActivity extends Activity {
    private static final String TAG = "AccountChooser";
    /**
     * Holds the filtered types in map iteration order; list positions and click indexes refer to
     * this list.
     */
    private ArrayList<AccountTypeInfo> accountTypes;
    /**
     * Keyed by type, so a later authenticator with the same type replaces an earlier one.
     */
    private HashMap<String, AccountTypeInfo> accountsByType = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] mAllowableAccountTypes = getIntent().getStringArrayExtra("allowableAccountTypes");
        // Left null when the extra is absent, which allows every type; an empty array allows none.
        Set<String> hashSet = null;
        if (mAllowableAccountTypes != null) {
            hashSet = new HashSet<>(mAllowableAccountTypes.length);
            Collections.addAll(hashSet, mAllowableAccountTypes);
        }
        loadAuthenticators();
        this.accountTypes = new ArrayList<>(this.accountsByType.size());
        for (Map.Entry<String, AccountTypeInfo> entry : this.accountsByType.entrySet()) {
            String str = entry.getKey();
            AccountTypeInfo info = entry.getValue();
            if (hashSet == null || hashSet.contains(str)) {
                this.accountTypes.add(info);
            }
        }
        if (this.accountTypes.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "no allowable account types");
            // -1 is RESULT_OK even here; the failure is reported only through the errorMessage
            // extra.
            setResult(-1, new Intent().putExtras(bundle));
            finish();
        } else if (this.accountTypes.size() == 1) {
            // A single match returns at once without showing the list.
            finishWithAccountType(((AccountTypeInfo) this.accountTypes.get(0)).description.type);
        } else {
            setContentView(R.layout.choose_account_type);
            ListView list = (ListView) findViewById(android.R.id.list);
            list.setAdapter(new AccountTypeAdapter(this, android.R.layout.simple_list_item_1, this.accountTypes));
            // 0 is CHOICE_MODE_NONE, so a click finishes right away instead of marking a row.
            list.setChoiceMode(0);
            list.setTextFilterEnabled(false);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    finishWithAccountType(((AccountTypeInfo) UiChooseAccountActivity.this.accountTypes.get(i)).description.type);
                }
            });
        }
    }

    private void finishWithAccountType(String accountType) {
        Bundle bundle = new Bundle();
        bundle.putString("accountType", accountType);
        setResult(-1, new Intent().putExtras(bundle));
        // The chosen type goes back in the accountType extra with RESULT_OK.
        EsLog.v(TAG, "ChooseAccountTypeActivity.setResultAndFinish: selected account type " + accountType);
        finish();
    }

    private void loadAuthenticators() {
        AccountManagerClient accountManager = AccountManagerClient.getInstance();
        for (AuthenticatorDescription authenticatorDescription : accountManager.getAuthenticatorTypes()) {
            String charSequence = null;
            Drawable drawable = null;
            try {
                Resources resources = VirtualCore.get().getResources(authenticatorDescription.packageName);
                // Icon and label are read in one try, so a missing icon also leaves the label
                // null; the type is still listed either way.
                drawable = resources.getDrawable(authenticatorDescription.iconId);
                CharSequence text = resources.getText(authenticatorDescription.labelId);
                charSequence = text.toString();
            } catch (Resources.NotFoundException e2) {
                EsLog.w(TAG, "No icon resource for account type " + authenticatorDescription.type);
            }
            this.accountsByType.put(authenticatorDescription.type, new AccountTypeInfo(authenticatorDescription, charSequence, drawable));
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }

    private static class AccountTypeInfo {
        final AuthenticatorDescription description;
        final Drawable icon;
        final String label;

        /**
         * The second argument becomes the display label, whatever its parameter name.
         */
        AccountTypeInfo(AuthenticatorDescription description, String type, Drawable icon) {
            this.description = description;
            this.label = type;
            this.icon = icon;
        }
    }

    private static class AccountTypeAdapter extends ArrayAdapter<AccountTypeInfo> {
        private ArrayList<AccountTypeInfo> items;
        private LayoutInflater inflater;

        /**
         * The adapter keeps the same list the click handler indexes, so row positions match
         * selections.
         */
        AccountTypeAdapter(Context context, int textViewResourceId, ArrayList<AccountTypeInfo> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.inflater =
                    (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused, with the ViewHolder in the view tag sparing
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.choose_account_row, null);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.account_row_text);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.account_row_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.label.setText(this.items.get(position).label);
            // A null icon clears the image, so a reused row does not keep the previous type's
            // icon.
            viewHolder.icon.setImageDrawable(this.items.get(position).icon);
            return convertView;
        }
    }
}
