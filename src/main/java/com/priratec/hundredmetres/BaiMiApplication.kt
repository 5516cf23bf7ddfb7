/*
 * Application subclass that, at process start, stores itself in a static instance and sets up the
 * local database, crash reporting, push and two shopping SDKs. It also registers a lifecycle
 * listener. The listener records the most recently resumed activity in a weak reference, exposed
 * as currentActivity. It also applies a custom screen density to BaseActivity screens.
 */
package com.priratec.hundredmetres

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.kepler.jd.Listener.AsyncInitListener
import com.kepler.jd.login.KeplerApiManager
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.LogUtil
import com.tencent.bugly.Bugly
import java.lang.ref.WeakReference

class BaiMiApplication : MultiDexApplication() {

    /**
     * Held weakly so the application does not keep a finished activity alive. It is replaced on
     * every resume and never cleared on pause or destroy, so it can name a paused activity until
     * that one is collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    /**
     * Null before the first resume and after the referenced activity has been collected.
     */
    val currentActivity: Activity?
        get() = if (currentActivityRef != null) this.currentActivityRef?.get() else null

    /**
     * These four location values live only in memory, are null until something assigns them and
     * are lost when the process ends.
     */
    var province: String? = null

    var city: String? = null

    var district: String? = null

    var adCode: String? = null

    private inner class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity?) {
        }

        override fun onActivityResumed(activity: Activity?) {
            if (activity != null) {
                this@BaiMiApplication.currentActivityRef = WeakReference(activity)
            }
            // Density is adjusted only for BaseActivity subclasses, and again on every resume
            // rather than once at creation.
            if (activity is BaseActivity) {
                DensityUtil.setCustomDensity(activity, 750, 1334)
            }
        }

        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because UserPrefs builds its shared store from BaiMiApplication.instance
        // when its companion first loads, and LiteDaoConfig reads UserPrefs for the database name.
        instance = this
        LogUtil.level = 0
        LiteDao.initialize(this, LiteDaoConfig())

        //Bugly
        Bugly.init(instance, "YOUR_BUGLY_APP_ID", false)

        //Jpush
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)

        // Initialises asynchronously; the outcome is only logged and onCreate continues without
        // waiting for it.
        AlibcTradeSDK.asyncInit(this, object : AlibcTradeInitCallback {
            override fun onSuccess() {
                LogUtil.i("阿里百川初始化成功")
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtil.e("阿里百川初始化失败$msg")
            }
        })

        registerActivityLifecycleCallbacks(ActivityLifecycleListener())


        /*京东联盟*/
        KeplerApiManager.asyncInitSdk(this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET",
                object : AsyncInitListener {
                    // Both outcomes are only logged; nothing here retries a failed initialisation.
                    override fun onSuccess() {
                        Log.e("Kepler", "Kepler asyncInitSdk onSuccess ")
                    }

                    override fun onFailure() {
                        Log.e("Kepler", "Kepler asyncInitSdk 授权失败，请检查 lib 工程资源引用；包名,签名证书是否和注册一致")
                    }
                })


    }

    companion object {

        /**
         * Null until onCreate runs; only this class can assign it.
         */
        var instance: BaiMiApplication? = null
            private set
    }
}
