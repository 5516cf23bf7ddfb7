/* Stand-in for the JD Kepler SDK (not served): see com.kepler.jd.login.KeplerApiManager. Extra data for a JD page. */
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
