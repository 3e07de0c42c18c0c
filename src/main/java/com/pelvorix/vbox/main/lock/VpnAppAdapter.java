/*
 * RecyclerView adapter for app rows whose title and icon come first from PrivacyShortcutManager by
 * package name and otherwise from the AppInfo itself. In mode 0 each row shows a menu button;
 * tapping it opens a popup with a delete item, that item opens a confirmation dialog, and only
 * confirming calls OnDeleteListener with the position and package name. Any other mode hides the
 * menu button and shows the checked or unchecked image instead. A row tap passes its position and
 * the backing list to OnItemClickListener.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.PrivacyShortcutManager;

import java.util.ArrayList;
import java.util.List;

public class VpnAppAdapter extends RecyclerView.Adapter<VpnAppAdapter.AppVpnViewHolder> {

    private static final String TAG = "t";
    /**
     * Null until setItems or getApps runs; getItemCount and onBindViewHolder dereference it.
     */
    private List<AppInfo> apps;
    private OnItemClickListener itemClickListener ;
    private OnDeleteListener deleteListener ;
    private Context context;

    private static final int VIEW_TYPE = 0 ;

    int mode = 0 ;

    private int lastPosition = 0;

    private String searchText = "";


    public VpnAppAdapter(Context context) {
         this.context = context ;

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    public void setItems(List<AppInfo> items, boolean append) {
        // Replacing keeps the caller's list by reference; appending needs a list already in place.
        if (append == false) {
            apps = items;
        } else {
            apps.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode ;
        notifyDataSetChanged();
    }



    @Override
    public AppVpnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_my_live1, parent, false);


        return new AppVpnViewHolder(view);
    }

    private void showPopup(AppVpnViewHolder holder, int position) {
        // A new popup per tap; it is focusable with outside touch on, so a tap outside dismisses
        // it.
        PopupWindow ppw = new PopupWindow(context) ;
        View contentView = View.inflate(context, R.layout.popupwindow_app_vpn, null);
        ppw.setContentView(contentView);
        ppw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ppw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        ppw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ppw.setTouchable(true);
        ppw.setFocusable(true);
        ppw.setOutsideTouchable(true);
        // setElevation exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ppw.setElevation(25);
        }

        TextView tv_delete = (TextView) contentView.findViewById(R.id.item_delete);
        tv_delete.setOnClickListener(v -> {
            // The popup closes first; the delete callback reads apps.get(position) only when the
            // user confirms, so that index must still be valid then.
            ppw.dismiss();
            showConfirmDialog(context.getString(R.string.uninstall_confirm_msg),
                () -> deleteListener.onDelete(position,apps.get(position).getPackageName()));
        });

        try {
            // Drops below the row's menu button; any exception is discarded and the popup just
            // does not appear.
            ppw.showAsDropDown(holder.menuButton);

        } catch (Exception e) {

        }
    }


    public List<AppInfo> getApps() {
        if (apps == null) {
            apps = new ArrayList<>() ;
        }
        return apps;
    }

    @Override
    public void onBindViewHolder(AppVpnViewHolder holder, int p) {
        int position = holder.getAdapterPosition();
        AppInfo app = apps.get(position);
        String appName = PrivacyShortcutManager.getInstance()
            .getInstallName(app.getPackageName());

        int res = PrivacyShortcutManager.getInstance()
            .getIconResId(app.getPackageName());


        // An empty or null name from the manager falls back to the AppInfo name, and a resource id
        // of 0 falls back to its icon.
        if (TextUtils.isEmpty(appName)) {
            holder.title.setText(app.getName());
        } else {
            holder.title.setText(appName);
        }

        if (res == 0 ) {
            holder.icon.setImageDrawable(app.getIcon());
        } else {
            Drawable drawable = context.getResources().getDrawable(res) ;
            holder.icon.setImageDrawable(drawable);
        }

        // The two modes swap which of the check image and menu button is visible, so a row never
        // shows both.
        if (mode == 0) {
            holder.checkBox.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.menuButton.setVisibility(View.GONE);
            if (app.isChecked()) {
                holder.checkBox.setImageResource(R.mipmap.select);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_unselect);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current adapter position is passed on unchecked, and the click listener must
                // be set before any tap.
                itemClickListener.onItemClick(holder.getAdapterPosition(),apps);
            }
        });

        holder.menuButton.setOnClickListener(v -> {
            // Uses the position given at bind time, which becomes the index the delete
            // confirmation reads.
            showPopup(holder, p);
        });



    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener ;
    }

    public interface OnItemClickListener {
        public void onItemClick(int pos , List<AppInfo> apps) ;
    }

    public static class AppVpnViewHolder extends RecyclerView.ViewHolder {
        ImageView icon ;
        TextView title ;
        ImageView checkBox ;
        ImageView menuButton ;

        public AppVpnViewHolder(View view) {
            super(view) ;
            icon = (ImageView) view.findViewById(R.id.radio_img);
            title = (TextView) view.findViewById(R.id.tv_title);
            checkBox = (ImageView) view.findViewById(R.id.check_box) ;
            menuButton = (ImageView)view.findViewById(R.id.item_app_menu);
        }

    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener ;
    }

    public interface OnDeleteListener {
        public void onDelete(int position, String pkg) ;
    }

    /**
     * Shows a dialog from dialog_delete_confirm with upper-cased cancel and delete labels; cancel
     * only dismisses, while delete runs confirmFunc and then dismisses.
     */
    private void showConfirmDialog(String message, Runnable confirmFunc) {
        Dialog dialog = new Dialog(context, R.style.TransparentDialog) ;
        dialog.setContentView(R.layout.dialog_delete_confirm);

        TextView buttonCancel = (TextView)dialog.findViewById(R.id.dialog_btn_cancle) ;
        buttonCancel.setText(context.getString(R.string.cancel).toUpperCase());

        buttonCancel.setOnClickListener(v -> dialog.dismiss()) ;

        TextView buttonDelete = (TextView)dialog.findViewById(R.id.dialog_btn_delete);
        buttonDelete.setText(context.getString(R.string.delete).toUpperCase()) ;

        buttonDelete.setOnClickListener(v -> {
            // The action runs before the dialog closes, so a throwing action leaves the dialog
            // open.
            confirmFunc.run() ;
            dialog.dismiss();
        }) ;

        TextView title = (TextView) dialog.findViewById(R.id.dialog_content);
        title.setText(message);
        dialog.show();


    }
}
