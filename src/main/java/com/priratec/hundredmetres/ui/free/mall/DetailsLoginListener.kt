/*
 * Implements LoginListener with empty callbacks, so both authentication success and failure are
 * ignored.
 */
package com.priratec.hundredmetres.ui.free.mall

import com.kepler.jd.Listener.LoginListener

class DetailsLoginListener : LoginListener<Any?> {
    override fun authSuccess(o: Any?) {

    }

    override fun authFailed(errCode: Int) {

    }
}
