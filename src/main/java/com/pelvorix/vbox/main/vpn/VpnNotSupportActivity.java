package com.pelvorix.vbox.main.vpn;

import android.os.Bundle;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;

/**
 * Opened in place of the VPN screen where the VPN is not offered: it says so.
 */
public class VpnNotSupportActivity extends EsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_not_support);
    }
}
