/*
 * Lists apps next to the privacy shortcut each one may have. For each row, PrivacyShortcutManager
 * is asked whether the package has an install icon and, if it does, for the shortcut's name and
 * icon resource. A missing name falls back to the not_set_name string and a missing icon to
 * icon_unprivacy. setItems replaces the list and redraws everything, and clicks go to the
 * PrivacyClickListener with the bound position.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;
import com.pelvorix.vbox.main.home.models.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAppAdapter extends RecyclerView.Adapter<PrivacyAppAdapter.PrivacyAppHolder> {

    private List<AppInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private PrivacyClickListener listener;
    private Context context;

    public PrivacyAppAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the given list by reference and redraws every row.
     */
    public void setItems(List<AppInfo> data) {
        items = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PrivacyAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_privacy_isntall, parent, false);
        return new PrivacyAppHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PrivacyAppHolder holder, int position) {
        AppInfo item = items.get(position);

        // The app name is set only when both the package name and the name are non-null. Otherwise
        // the text is cleared so a recycled row does not keep the text it last showed.
        if (item.getPackageName() != null && item.getName() != null) {
            holder.appName.setText(item.getName());
        } else {
            holder.appName.setText(null);
        }

        // A null icon clears the image so a recycled row does not show the previous app's icon.
        if (item.getIcon() != null) {
            holder.appIcon.setImageDrawable(item.getIcon());
        } else {
            holder.appIcon.setImageDrawable(null);
        }

        // Without an install icon, both the shortcut name and the icon fall back to their
        // defaults.
        if (PrivacyShortcutManager.getInstance().hasInstallIcon(item.getPackageName())) {
            String name = PrivacyShortcutManager.getInstance().getInstallName(item.getPackageName());
            // TextUtils.isEmpty treats both null and "" as empty, so either one shows the
            // not_set_name string.
            if (!TextUtils.isEmpty(name)) {
                holder.privacyName.setText(name);
            } else {
                holder.privacyName.setText(context.getString(R.string.not_set_name));
            }

            int resId = PrivacyShortcutManager.getInstance().getIconResId(item.getPackageName());
            // Android never assigns 0 as a resource id, so 0 here means no icon is known.
            if (resId != 0) {
                holder.privacyIcon.setImageResource(resId);
            } else {
                holder.privacyIcon.setImageResource(R.drawable.icon_unprivacy);
            }

        } else {
            holder.privacyName.setText(context.getString(R.string.not_set_name));
            holder.privacyIcon.setImageResource(R.drawable.icon_unprivacy);
        }

        // A click handler is attached only when a listener is already set at bind time. Rows bound
        // before setItemClickListener get one only when they are rebound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind, not one looked up at click time.
                    listener.onItemClick(position, item);
                }
            });
        }

    }


    class PrivacyAppHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        ImageView privacyIcon;
        TextView privacyName;

        public PrivacyAppHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            privacyIcon = (ImageView) itemView.findViewById(R.id.privacy_app_icon);
            privacyName = (TextView) itemView.findViewById(R.id.privacy_app_name);
        }
    }

    public void setItemClickListener(PrivacyClickListener clickListener) {
        this.listener = clickListener;
    }

    public interface PrivacyClickListener {
        void onItemClick(int position, AppInfo model);
    }
}
