package com.pelvorix.vbox.main.home.misc;

/**
 * Posted when a subscription succeeds, so screens that lock VIP content redraw.
 */
public class RefreshEvent {
}
