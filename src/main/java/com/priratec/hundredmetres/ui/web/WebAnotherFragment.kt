/*
 * Hosts a WebView built in code inside rl_web_view, with a title bar, a progress bar and handling
 * for HTML file inputs. initView reads the url and title arguments and builds the view, but
 * settings, the chrome client and the page client are attached only in onEnterAnimationEnd. When a
 * page asks for a file, a sheet offers a camera or an album route behind a runtime permission. The
 * pending filePathCallback is then answered either from onActivityResult or with an empty array on
 * denial or cancel. Visibility changes pause and resume the WebView and its timers, and
 * onDestroyView destroys it.
 */
package com.priratec.hundredmetres.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.LogUtil
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import java.io.File

@SuppressLint("SetJavaScriptEnabled,JavascriptInterface,AddJavascriptInterface")
open class WebAnotherFragment : BaseFragment() {

    companion object {}

    /**
     * Created in initWebView rather than inflated, so it can override setOverScrollMode; it is
     * null until initView runs, hence the safe calls everywhere.
     */
    private var webView: WebView? = null

    /**
     * Single-Uri callback, answered and cleared only in the request-code 5 branch of
     * onActivityResult.
     */
    private var uploadCallback: ValueCallback<Uri>? = null
    /**
     * Pending request from onShowFileChooser; every handler that answers it sets it back to null,
     * so a late result cannot answer the same request twice.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var url: String? = null
    private var title: String? = null
    /**
     * Set through initChromeClient in onEnterAnimationEnd; the ProgressWebChromeClient it holds
     * inherits the file-chooser handling.
     */
    private var chromeClient: FileChooserChromeClient? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_base_web
    }

    fun getWebView(): WebView? {
        return webView
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        url = arguments!!.getString("url")
        title = arguments!!.getString("title")
        initWebView()
        initTitleBar()
    }


    private fun initWebView() {
        // Each overscroll-mode change reapplies the custom density, so mActivity must already be
        // available whenever the WebView sets that mode.
        webView = object : WebView(mContext) {
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                // Re-apply density adaptation for the 750x1334 design size
                DensityUtil.setCustomDensity(mActivity, 750, 1334)
            }
        }
        // MATCH_PARENT both ways fills rl_web_view, and index 0 in addView places the WebView
        // beneath any children that layout already has.
        val mWebViewParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView?.layoutParams = mWebViewParams
        requireView().findViewById<RelativeLayout>(ViewIds.id.rl_web_view).addView(webView, 0)
    }

    private fun initTitleBar() {
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar)
            .setLeftLayoutClickListener(View.OnClickListener {
                val webView = getWebView()
                if (webView != null && webView.canGoBack()) {
                    getWebView()?.goBack()
                } else {
                    mActivity.onBackPressedSupport()
                }
            })
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar)
            .setLeftTitleClickListener(View.OnClickListener {
                pop()
            })
    }

    private fun initChromeClient() {
        chromeClient = ProgressWebChromeClient()
    }

    private fun initWebSettings() {
        // Called from onEnterAnimationEnd after initView has created the WebView. Images load
        // automatically only from KitKat (API 19) up, and the app cache is capped at 1024 * 1024 *
        // 8 = 8,388,608 bytes in the activity's cache directory.
        val webSettings = webView?.settings
        webSettings?.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        val appCachePath: String = mActivity.cacheDir.absolutePath
        webSettings?.setAppCachePath(appCachePath)
        webSettings?.allowFileAccess = true
        webSettings?.setAppCacheEnabled(true)
    }

    fun getUrl(): String? {
        return url
    }

    fun getTitle(): String? {
        return title
    }


    /**
     * Returning true takes over the request, and the WebView then expects filePathCallback to be
     * answered later, which the chooser and onActivityResult do, with an empty array when nothing
     * is picked. The accept types in fileChooserParams are not consulted.
     */
    open inner class FileChooserChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
        ): Boolean {
            showImageChooser(filePathCallback)
            return true
        }
    }

    /**
     * Stores the callback before the sheet shows, so the permission handlers, the cancel listener
     * and onActivityResult all answer the same pending request.
     */
    private fun showImageChooser(filePathCallback: ValueCallback<Array<Uri>>?) {
        this.filePathCallback = filePathCallback
        ActionSheetDialog(mContext)
            .builder()
            .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(num: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.CAMERA)
                        .request(object : OnPermission {
                            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                this@WebAnotherFragment.filePathCallback?.onReceiveValue(arrayOf())
                                this@WebAnotherFragment.filePathCallback = null
                                ConfirmDialogBuilder(mContext)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_camera_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置",
                                        View.OnClickListener { XXPermissions.gotoPermissionSettings(mContext) })
                                    .show()
                            }

                            // The pending callback is not cleared here; startCamera carries the
                            // request on.
                            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                startCamera()
                            }
                        })
                }
            }).addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(num: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                this@WebAnotherFragment.filePathCallback?.onReceiveValue(arrayOf())
                                this@WebAnotherFragment.filePathCallback = null
                                ConfirmDialogBuilder(mContext)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置",
                                        View.OnClickListener { XXPermissions.gotoPermissionSettings(mContext) })
                                    .show()
                            }

                            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                startAlbum()
                            }
                        })
                }
            }).setOnCancelListener(object : ActionSheetDialog.OnCancelListener {
                // Back and outside touches are disabled below, so an abandoned choice reaches the
                // page through this listener as an empty array.
                override fun onCancel() {
                    this@WebAnotherFragment.filePathCallback?.onReceiveValue(arrayOf())
                    this@WebAnotherFragment.filePathCallback = null
                }

            }).setCancelable(false).setCanceledOnTouchOutside(false).show()
    }


    /**
     * Each request code answers only while its callback is still pending, then nulls it, so a
     * repeated or stale result is ignored; other codes do nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reports cameraFile only if it exists on disk, whatever the resultCode. A missing
            // file becomes an empty array.
            2 -> {
                if (filePathCallback != null) {
                    if (cameraFile?.exists() == true) {
                        LogUtil.i("相机拍摄图片路径>>>" + cameraFile?.absolutePath)
                        filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(cameraFile)))
                    } else {
                        filePathCallback?.onReceiveValue(arrayOf())
                    }
                    filePathCallback = null
                }
            }

            3 -> {
                // 选择的相册图片路径回调
                if (filePathCallback != null) {
                    // Only the first entry of the "select_result" list is reported; for example,
                    // three selected albums still give one Uri. A null intent, null list or empty
                    // list each give an empty array.
                    if (data != null) {
                        val albumList: ArrayList<Album>? = data.getParcelableArrayListExtra("select_result")
                        if (!albumList.isNullOrEmpty()) {
                            val albumPath: String? = albumList[0].path
                            LogUtil.i("选择的相册路径>>>$albumPath")
                            filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(File(albumPath))))
                        } else {
                            filePathCallback?.onReceiveValue(arrayOf())
                        }
                    } else {
                        filePathCallback?.onReceiveValue(arrayOf())
                    }
                    filePathCallback = null
                }
            }

            5 -> {
                if (uploadCallback != null) {
                    // data.data is passed on only for RESULT_OK with an intent; any other outcome
                    // delivers null.
                    val result: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                    uploadCallback?.onReceiveValue(result)
                    uploadCallback = null
                }

            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // True consumes the press after one step back in history; false leaves it to the default
        // back handling.
        if (webView != null && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed first and then detached from rl_web_view through
        // removeAllViews.
        webView?.destroy()
        requireView().findViewById<RelativeLayout>(ViewIds.id.rl_web_view).removeAllViews()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Settings go in before the clients are attached; until this runs, page events get no
        // progress, title or chooser handling.
        initWebSettings()
        initChromeClient()
        webView?.webChromeClient = chromeClient
        webView?.webViewClient = WebPageClient()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // pauseTimers affects every WebView in the process, not just this one, so it must stay
        // paired with resumeTimers in onSupportVisible.
        webView?.onPause()
        webView?.pauseTimers()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        webView?.onResume()
        webView?.resumeTimers()
    }

    protected inner class WebPageClient: WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogUtil.i("url>>>>$url")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            // http and https links load in this same WebView and are reported as handled. Other
            // schemes go to the default, which returns false and lets the WebView load them
            // itself.
            return if (url.startsWith("http:") || url.startsWith("https:")) {
                view?.loadUrl(url)
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LogUtil.i("网页链接>>>$url")
            // After each page, the left title shows a close label when there is history to go back
            // over and is blank otherwise, so the title's pop action appears only after the user
            // has navigated.
            if (getWebView()?.canGoBack() == true) {
                requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftTitle("关闭")
            } else {
                requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftTitle("")
            }
        }
    }

   inner class ProgressWebChromeClient: FileChooserChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar hides, and any lower value shows it again and sets the value, so each
            // new load brings the bar back; for example, 40 shows it at 40 and 100 hides it.
            if (newProgress == 100) {
                requireView().findViewById<ProgressBar>(ViewIds.id.pb_web).visibility = View.GONE // 加载完网页进度条消失
            } else {
                if (View.GONE == requireView().findViewById<ProgressBar>(ViewIds.id.pb_web).visibility) { // 开始加载网页时显示进度条
                    requireView().findViewById<ProgressBar>(ViewIds.id.pb_web).visibility = View.VISIBLE
                }
                requireView().findViewById<ProgressBar>(ViewIds.id.pb_web).progress = newProgress // 设置进度值
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, urlTitle: String) {
            super.onReceivedTitle(view, urlTitle)
            LogUtil.i("网页标题>>>$urlTitle")
            // The title argument takes precedence, and the page's own title is shown only when no
            // title argument was given.
            requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setTitle(title ?: urlTitle)
        }
    }
}
