/*
 * Serializable holder for one proxy entry: the proxy, a measured delay, a ping shown by the
 * country list, a display name and a selection flag. BY_DELAY orders items by delay and treats any
 * negative delay as unreachable, so delays 120, -1 and 40 sort as 40, 120, -1.
 */
package com.pelvorix.vbox.main.vpn;

import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.Serializable;
import java.util.Comparator;

public class ProxyItem implements Serializable {
    /**
     * Ascending delay; an unreachable proxy (delay -1) sorts after the measured ones.
     */
    static final Comparator<ProxyItem> BY_DELAY = (item1, item2) -> Long.compare(
            item1.getDelay() < 0 ? Long.MAX_VALUE : item1.getDelay(), item2.getDelay() < 0 ? Long.MAX_VALUE : item2.getDelay());

    private Proxy proxy;
    /**
     * Boxed, with a default of 0. If null is set here, BY_DELAY throws when it unboxes the value.
     */
    private Long delay = Long.valueOf(0);
    /**
     * The country list shows this as a number only when it is positive.
     */
    private int ping=0;
    private String name;

    private boolean selected;

    public ProxyItem(){

    }
    public ProxyItem(String name) {
        this.name = name;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public int getPing() {
        return ping;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public Long getDelay() {
        return delay;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
