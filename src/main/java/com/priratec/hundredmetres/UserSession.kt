/*
 * Process-wide holder of the current user's record and login helpers. userInfo loads the last
 * UserInfoEntity from LiteDao once and caches it. saveUser updates both cache and database,
 * clearUser drops only the cache, and isLoggedOut reports whether a load found anything.
 * installLoginGuard uses reflection to swap a view's click listener for a wrapper. On every click
 * the wrapper checks UserPrefs.isLoggedIn and opens LoginActivity when it is false.
 */
package com.priratec.hundredmetres

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.renvafen.litedao.crud.DataSupport
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.model.UserInfoEntity
import com.priratec.hundredmetres.ui.LoginActivity

object UserSession {

    private var cachedUserInfo: UserInfoEntity? = null

    /** 获取当前用户信息 (首次从DB加载) */
    val userInfo: UserInfoEntity
        get() {
            if (cachedUserInfo == null) {
                try {
                    cachedUserInfo = DataSupport.findLast(UserInfoEntity::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // When nothing is cached an empty entity is returned but not stored, so every later
            // read retries the database.
            return cachedUserInfo ?: UserInfoEntity()
        }

    /** 跳转登录页 */
    fun navigateToLogin(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java))
        (context as Activity).overridePendingTransition(R.anim.activity_open_pop_enter, R.anim.activity_open_pop_exit)
    }

    /**
     * 给 View 注入登录拦截: 包装原始 OnClickListener，
     * 点击时先检查登录态，未登录跳转登录页。
     *
     * 注意: setOnClickListener 注册后再调用，确保能拿到原始 listener
     */
    fun installLoginGuard(context: Context, target: View) {
        try {
            // getListenerInfo and ListenerInfo.mOnClickListener are non-public members of View,
            // reached only through reflection.
            val infoMethod = View::class.java.getDeclaredMethod("getListenerInfo")
            infoMethod.isAccessible = true
            val listenerInfo = infoMethod.invoke(target)

            val infoClass = Class.forName("android.view.View\$ListenerInfo")
            val listenerField = infoClass.getDeclaredField("mOnClickListener")
            listenerField.isAccessible = true

            // If no click listener was set, the cast to a non-null type throws and the view is
            // left unchanged apart from the log line.
            val rawListener = listenerField.get(listenerInfo) as View.OnClickListener
            listenerField.set(listenerInfo, LoginGuardClickListener(context, rawListener))
        } catch (e: Exception) {
            LogUtil.e("hook OnClickListener failed>>>${e.message}")
        }
    }

    /** 更新用户信息 */
    fun saveUser(userInfo: UserInfoEntity) {
        // The cache is updated before the write, so the in-memory user changes even if the
        // database save fails.
        cachedUserInfo = userInfo
        try {
            // Matches on user_id, so saving the same id again updates that row instead of adding
            // another.
            userInfo.saveOrUpdate("user_id = ?", userInfo.user_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 清除缓存的用户信息 */
    fun clearUser() {
        // Only the memory copy is dropped; the next userInfo read reloads the last row from the
        // database.
        cachedUserInfo = null
    }

    /** 清除 Cookie */
    fun clearCookies(context: Context) {
        try {
            // createInstance must come before CookieSyncManager.getInstance, which the sync call
            // below relies on.
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 用户是否已登出 */
    fun isLoggedOut(): Boolean = userInfo.let { cachedUserInfo == null }

    /**
     * 登录态拦截点击监听器
     */
    private class LoginGuardClickListener(
        private val context: Context,
        private val originalListener: View.OnClickListener?
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Login state is read on each click, not when the guard is installed.
            if (!UserPrefs.instance.isLoggedIn) {
                navigateToLogin(context)
                return
            }
            originalListener?.onClick(v)
        }
    }
}
