/*
 * Displays a list of drawable resource ids as selectable icons and marks at most one selected
 * position with a check image. Taps do not change the selection themselves; they report the
 * resource id and position to OnIconClickListener. The caller then shows the choice through
 * setSelectedPosition, which rebinds every row.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyIconAdapter extends RecyclerView.Adapter<PrivacyIconAdapter.IconViewHolder> {
    private List<Integer> icons = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected; any value outside the item range likewise marks no row.
     */
    private int selectedPosition = -1;
    private OnIconClickListener listener;
    public PrivacyIconAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PrivacyIconAdapter.IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new IconViewHolder(inflater.inflate(R.layout.adapter_privacy_icon, null));
    }

    @Override
    public void onBindViewHolder(PrivacyIconAdapter.IconViewHolder iconViewHolder, int i) {
        // icons holds drawable resource ids rather than drawables, so each is applied with
        // setImageResource.
        final int iconRes = icons.get(i);
        final int position = i;
        iconViewHolder.icon.setImageResource(iconRes);
        if (selectedPosition != -1 && i == selectedPosition) {
            iconViewHolder.checkedIcon.setVisibility(View.VISIBLE);
            iconViewHolder.checkedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_check));
        } else {
            // A recycled holder must have its check reset here, otherwise the mark from a
            // previously selected cell would appear on another icon.
            iconViewHolder.checkedIcon.setVisibility(View.INVISIBLE);
        }

        // The listener is read at tap time, so a listener set after binding still receives taps;
        // with none set, taps are ignored.
        iconViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconClick(iconRes, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView checkedIcon;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.privacy_select_icon);
            checkedIcon = itemView.findViewById(R.id.privacy_select_icon_checked);
        }
    }

    /**
     * Keeps the caller's list and rebinds all rows; selectedPosition is kept, so it must still
     * index the intended icon in the new list.
     */
    public void setIcons(List<Integer> icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    public interface OnIconClickListener {
        void onIconClick(int icon, int position);
    }

    /**
     * Every row is rebound so that both the old and the new selected cells update.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.listener = listener;
    }
}
