// Stand-in for the IronSource mediation SDK, which no registry serves: it loads no ads, and every
// load reports no fill later on the main thread.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
