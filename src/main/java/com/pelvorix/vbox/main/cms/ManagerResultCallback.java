/*
 * Single-method callback that receives a manager's result, which may be null.
 */
package com.pelvorix.vbox.main.cms;

public interface ManagerResultCallback {
    void onResult(CmsData data);
}
