package com.pelvorix.vbox.main.home.misc;

/**
 * Posted when the server may have changed the VPN traffic left (a new token, a bound account).
 */
public class UpdateVpnFlowEvent {
}
