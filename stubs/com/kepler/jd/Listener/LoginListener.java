/* Stand-in for the JD Kepler SDK (not served): see com.kepler.jd.login.KeplerApiManager. */
package com.kepler.jd.Listener;

public interface LoginListener<T> {
    void authSuccess(T result);

    void authFailed(int errorCode);
}
