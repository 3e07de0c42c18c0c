/*
 * Lets the user choose between two install modes stored as an int under "installMode" in
 * PrefsManager, where 32 is clone and 256 is ghost. Each option row is wrapped in a ModeOption
 * that draws a single-select icon. A tap writes its mode to the preferences, and
 * refreshInstallMode then reads the stored value back to set both icons, so exactly one appears
 * selected.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.PrefsManager;

public class InstallModeSettingActivity extends EsActivity {
    private ModeOption cloneItem;
    private ModeOption ghostItem;

    public void refreshInstallMode() {
        // Default 32 makes an unset preference show as clone; any stored value other than 32, such
        // as 256, selects ghost.
        boolean clone = PrefsManager.getInstance().getInt("installMode", 32) == 32;
        cloneItem.setSelected(clone);
        ghostItem.setSelected(!clone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_installmode);
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());

        View vClone = findViewById(R.id.setting_install_clone);
        cloneItem = new ModeOption(vClone, 32);
        cloneItem.setTitle(R.string.clone_install);

        View vGhost = findViewById(R.id.setting_install_ghost);
        ghostItem = new ModeOption(vGhost, 256);
        ghostItem.setTitle(R.string.ghost_install);

        // Must run after both ModeOption fields are built, since it dereferences both.
        refreshInstallMode();
    }

    /**
     * Inner class, so its click listener can call the outer refreshInstallMode. Each instance
     * binds the icon and text found inside one row view.
     */
    class ModeOption {
        private boolean selected;
        private TextView title;
        private ImageView icon;

        public ModeOption(View v, int mode) {
            icon = (ImageView) v.findViewById(R.id.item_setting_icon);
            title = (TextView) v.findViewById(R.id.item_setting_content);
            // After the mode is saved, refreshInstallMode re-reads it and updates both rows, which
            // is what clears the icon on the option that was not tapped.
            v.setOnClickListener(v1 -> {
                setSelected(true);
                PrefsManager.getInstance().putInt("installMode", mode);
                refreshInstallMode();
            });
        }

        /**
         * Returns this so the call can be chained after construction.
         */
        public ModeOption setTitle(int titleId) {
            title.setText(titleId);
            return this;
        }

        /**
         * Keeps the flag and the icon drawable in step; returns this for chaining.
         */
        public ModeOption setSelected(boolean selected) {
            this.selected = selected;
            icon.setImageResource(selected ? R.drawable.icon_singleselect_pressed : R.drawable.icon_singleselect_normal);
            return this;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
