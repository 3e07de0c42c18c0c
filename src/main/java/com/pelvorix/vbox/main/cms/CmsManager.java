/*
 * Contract for config managers: an asynchronous request, a synchronous read and a refresh.
 */
package com.pelvorix.vbox.main.cms;

public interface CmsManager {

    void requestData(ManagerResultCallback callback);

    CmsData getData();

    void refresh();
}
