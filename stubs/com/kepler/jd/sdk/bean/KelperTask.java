/* Stand-in for the JD Kepler SDK (not served; the name is the SDK's own spelling): see com.kepler.jd.login.KeplerApiManager. */
package com.kepler.jd.sdk.bean;

public class KelperTask {
    private boolean cancelled;

    public void setCancel(boolean cancel) {
        cancelled = cancel;
    }
}
