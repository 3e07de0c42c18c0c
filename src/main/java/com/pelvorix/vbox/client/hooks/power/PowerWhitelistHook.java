/*
 * Wraps the "power_whitelist" device-idle service through IDeviceIdleController.Stub.asInterface.
 * It registers a DefaultValueHook, each built with the method name and the value 0, for five calls
 * that add apps to the power-save or temporary whitelists.
 */
package com.pelvorix.vbox.client.hooks.power;

import com.pelvorix.vbox.client.hooks.base.BaseHook;
import com.pelvorix.vbox.client.hooks.base.DefaultValueHook;

import openref.android.os.IDeviceIdleController;

public class PowerWhitelistHook extends BaseHook {

    public PowerWhitelistHook() {
        super(IDeviceIdleController.Stub.asInterface, "power_whitelist");
    }

    @Override
    protected void addHooks() {
        super.addHooks();
        addHook(new DefaultValueHook("addPowerSaveTempWhitelistApp", 0));
        addHook(new DefaultValueHook("addPowerSaveWhitelistApps", 0));
        addHook(new DefaultValueHook("addPowerSaveTempWhitelistAppForMms", 0));
        addHook(new DefaultValueHook("addPowerSaveTempWhitelistAppForSms", 0));
        addHook(new DefaultValueHook("whitelistAppTemporarily", 0));
    }
}
