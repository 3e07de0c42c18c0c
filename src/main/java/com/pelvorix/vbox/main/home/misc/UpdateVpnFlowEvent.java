package com.pelvorix.vbox.main.home.misc;

/**
 * Posted when the VPN traffic left may have changed (a new token, a bound account, an entered
 * invite code): the VPN screen reads the remaining traffic again.
 */
public class UpdateVpnFlowEvent {
}
