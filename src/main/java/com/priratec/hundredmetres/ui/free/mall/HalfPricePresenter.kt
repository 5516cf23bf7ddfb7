/*
 * Presenter for the half-price screen with no members of its own.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.content.Context
import com.priratec.hundredmetres.base.BasePresenter

class HalfPricePresenter(context: Context) : BasePresenter(context) {
}
