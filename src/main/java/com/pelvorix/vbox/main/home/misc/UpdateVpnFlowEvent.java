package com.pelvorix.vbox.main.home.misc;

/**
 * Posted when the user's VPN traffic may have changed (a bind, an invite, a new user id): the
 * VPN screen reads the remaining traffic again.
 */
public class UpdateVpnFlowEvent {
}
