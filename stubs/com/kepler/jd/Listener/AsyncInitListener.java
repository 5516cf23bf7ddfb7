/* Stand-in for the JD Kepler SDK (not served): see KeplerApiManager. */
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
