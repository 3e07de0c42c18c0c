/*
 * Receives parsed config for a key, or a bare key passed through notifyListeners.
 */
package com.pelvorix.vbox.main.cms;

public interface DataCallbackListener {
    void onDataArrived(String key , CmsData data);
    void onKeyUpdated(String key);
}
