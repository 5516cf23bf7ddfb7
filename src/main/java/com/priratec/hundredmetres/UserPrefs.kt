/*
 * Singleton wrapper over a PreferenceStore named "baimi_user_prefs" that holds the user id, token,
 * login flag and first-run flags. Each property reads or writes one key on every access, with no
 * in-memory copy. When a key is missing it supplies a default.
 */
package com.priratec.hundredmetres

import android.content.Context
import com.renvafen.utils.PreferenceStore

class UserPrefs//私有化构造函数
/**
 * Private so the companion's single instance is the only one.
 */
private constructor(context: Context?, name: String) : PreferenceStore(context, name) {

    /*  获取用户 ID */
    /* 设置用户 ID */

    var userId: String?
        get() = getString("user_id", "temp")
        set(userId) = put("user_id", userId)


    /* 获取用户token */
    /*
     * 设置用户token
     */
    var userToken: String?
        get() = getString("user_token", "token")
        set(userToken) = put("user_token", userToken)

    //是否是第一次打开app
    fun isFirstRun(): Boolean {
        // Reads true until setFirstRun(false) has been stored.
        return getBoolean("app_first_run", true)
    }

    fun setFirstRun(isFirstRun: Boolean) {
        put("app_first_run", isFirstRun)
    }

    //是否是第一次打开欢迎页面
    fun isFirstWelcome(): Boolean {
        return getBoolean("app_first_wec", true)
    }

    fun setFirstWelcome(isFirstWel: Boolean) {
        put("app_first_wec", isFirstWel)
    }

    fun setFirstHigh(isFirstWel: Boolean) {
        put("app_first_high", isFirstWel)
    }

    /* 检测用户是否登录状态 */
    /* 设置用户登录状态 */
    var isLoggedIn: Boolean
        set(loginStatus) = put("user_is_login", loginStatus)
        get() = getBoolean("user_is_login")

    /* 移除用户 ID 索引 */
    fun removeUserId() {
        // After removal userId reads back as "temp", which also switches LiteDaoConfig to the
        // "temp_user.db" file.
        remove("user_id")
    }

    /* 移除用户 token 索引 */
    fun removeUserToken() {
        remove("user_token")
    }

    companion object {
        /**
         * Built eagerly from BaiMiApplication.instance, so the companion must not load before the
         * application's onCreate has set that field.
         */
        private val defaultInstance = UserPrefs(BaiMiApplication.instance, "baimi_user_prefs")
        //饿汉式

        val instance: UserPrefs
            get() = defaultInstance
    }

}
