/* Stand-in for the JD Kepler SDK (not served): see com.kepler.jd.login.KeplerApiManager. The progress of opening a JD page. */
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int code, String url);
}
