/*
 * Shows theme choices from a list of VipModule entries. Each row takes its preview drawable and
 * label from fixed arrays by row index. A saved subscription flag, the module's unlock state and
 * status, and VipMemberManager decide whether the lock icon, the remaining-time text and the
 * selection frame are shown. A tap passes the row position and its module to the
 * ColorClickListener. onStatusChanged simply redraws all rows.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectAdapter extends RecyclerView.Adapter<ColorSelectAdapter.ColorSelectHolder> {


    private List<VipModule> vipModules = new ArrayList<>();
    private LayoutInflater inflater;
    private ColorClickListener listener;
    private Context context;

    /**
     * Indexed by row position, not by module. Seven entries, so rows at position 7 and above get
     * no preview and keep whatever image a recycled view last had.
     */
    int [] colorBackgrounds = new int[] {R.drawable.whats_app_theme_normal, R.drawable.select_color_dark_bg,
            R.drawable.select_color_black_gold, R.drawable.select_color_blue_bg, R.drawable.select_color_orange_bg,
            R.drawable.select_color_coffe_bg, R.drawable.select_color_purple_bg};

    /**
     * Seven labels in the same index order as colorBackgrounds.
     */
    String [] colorNames = new String[] {"NORMAL", "DARK", "BLACK GOLDEN", "BLUE", "GOLDEN", "NIGHT", "CYAN"};


    public ColorSelectAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return vipModules.size();
    }


    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void setModules(List<VipModule> data) {
        vipModules = data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ColorSelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_width and layout_height are not turned
        // into LayoutParams for a parent.
        View v = inflater.inflate(R.layout.adapter_select_color, null);
        ColorSelectHolder holder = new ColorSelectHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorSelectHolder holder, int position) {
        VipModule model = vipModules.get(position);

        if (position < colorBackgrounds.length && position >= 0) {
            int res = colorBackgrounds[position];
            holder.colorPreview.setImageResource(res);
        }

        if (position < colorNames.length && position >= 0) {
            String res = colorNames[position];
            holder.colorName.setText(res);
        }

        // When the VPNSUBSUCCESS preference is true, the lock icon and time text are hidden for
        // every module, subject to the status-3 override below.
        if (PrefsManager.getPreferences().getBoolean("VPNSUBSUCCESS", false)) {
            holder.lockIcon.setVisibility(View.GONE);
            holder.leftTime.setVisibility(View.GONE);
        } else {
            if (!model.isUnlock){
                holder.lockIcon.setVisibility(View.VISIBLE);
            }else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // Days left are shown only for unlocked modules in single mode. The word is singular
            // only for exactly 1, so 1 gives "Left:1day" and 3 gives "Left:3days".
            if(model.isUnlock&&VipMemberManager.getInstance().isSingleMode()){
                holder.leftTime.setVisibility(View.VISIBLE);
                if(model.getResidueDay()==1){
                    holder.leftTime.setText("Left:" + model.getResidueDay() + "day");
                }else {
                    holder.leftTime.setText("Left:" + model.getResidueDay() + "days");
                }
            }else {
                holder.leftTime.setVisibility(View.GONE);
            }
        }

        // Checked after both branches above, so status 3 always ends with the lock hidden and the
        // text "Free", even when the subscription flag is set.
        if(model.getVipStatue() == 3){
            holder.lockIcon.setVisibility(View.GONE);
            holder.leftTime.setVisibility(View.VISIBLE);
            holder.leftTime.setText("Free");
        }
        // The frame marks the module whose function name matches the selected theme name, ignoring
        // case.
        if(VipMemberManager.getInstance().getSelectedThemeName().equalsIgnoreCase(model.getFunctionName())){
            holder.selectFrame.setVisibility(View.VISIBLE);
        }else{
            holder.selectFrame.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read without a null check, so setItemClickListener must run before
                // the first tap.
                listener.onItemClick(position, model);
            }
        });
    }

    /**
     * Redraws every row so that lock and time labels are rebuilt from current state.
     */
    public void onStatusChanged(int preStatus, String curStatus) {
        notifyDataSetChanged();
    }

    class ColorSelectHolder extends RecyclerView.ViewHolder {
        ImageView colorPreview;
        TextView colorName;
        ImageView lockIcon;
        TextView leftTime;
        RelativeLayout selectFrame;

        public ColorSelectHolder(@NonNull View itemView) {
            super(itemView);
            colorPreview = (ImageView) itemView.findViewById(R.id.select_image);
            colorName = (TextView) itemView.findViewById(R.id.select_color_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.unlock_statue);
            leftTime = (TextView) itemView.findViewById(R.id.left_time);
            selectFrame =(RelativeLayout) itemView.findViewById(R.id.rl_select);
        }
    }

    public void setItemClickListener(ColorClickListener clickListener) {
        this.listener = clickListener;
    }

    public interface ColorClickListener {
        void onItemClick(int position, VipModule model);
    }
}
