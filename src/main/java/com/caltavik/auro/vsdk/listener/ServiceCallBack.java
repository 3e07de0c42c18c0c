package com.caltavik.auro.vsdk.listener;

/**
 * Tunnel events. States: 0 idle or connect sent, 1 connecting, 2 connected, 3 stopping,
 * 4 stopped, 5 connectivity lost, 6 connect refused (msg holds the error code). Rates are bytes
 * per second, totals bytes.
 */
public interface ServiceCallBack {

    void stateChanged(int state, String ip, String msg);

    void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal);
}
