/*
 * Hosts a WebView inside an open fragment base. initView reads the "url" and "title" arguments and
 * inserts a full-size WebView into rl_web_view, and onEnterAnimationEnd later applies settings and
 * attaches a page client and a chrome client, after which subclasses load content. A page's
 * file-upload request goes through the chrome client to an action sheet offering camera or album,
 * each gated by a runtime permission. The stored filePathCallback is answered from the
 * permission-denial or cancel paths, or from onActivityResult. Back navigation walks the WebView
 * history before leaving, and visibility changes pause and resume the WebView.
 */
package com.priratec.hundredmetres.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.LogUtil
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import kotlinx.android.synthetic.main.fragment_base_web.*
import java.io.File

@SuppressLint("SetJavaScriptEnabled,JavascriptInterface,AddJavascriptInterface")
open class WebOtherFragment : BaseFragment() {
    companion object

    /**
     * Created by initWebView and null until then, which is why members reach it through null
     * checks or safe calls.
     */
    var webView: WebView? = null
        private set
    /**
     * Read from the "url" argument in initView; subclasses such as WebViewOtherFragment pass it to
     * loadUrl.
     */
    var url: String? = null
        private set
    /**
     * When set from the "title" argument, it overrides the page's own title in onReceivedTitle.
     */
    var title: String? = null
        private set
    /**
     * Typed as the file-chooser base but holds a ProgressChromeClient, so one client handles
     * uploads, the progress bar and the title.
     */
    private var chromeClient: WebFileChooserClient? = null

    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback for the current file-chooser request; each outcome answers it once and then
     * clears it, and the result branches check it for null first.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /* 网页选择文件时弹出拍照/相册选择框 */
    private fun showImageChooser(callback: ValueCallback<Array<Uri>>?) {
        // Stored before the sheet shows, because the answer arrives later from a permission
        // callback, the cancel listener or onActivityResult.
        this.filePathCallback = callback
        ActionSheetDialog(mContext).builder()
            .addSheetItem(
                "拍照", "#333333",
                object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(index: Int) {
                        // Camera permission is asked only when this item is tapped; when it is
                        // granted, control passes to startCamera.
                        XXPermissions.with(mActivity).permission(Permission.CAMERA)
                            .request(object : OnPermission {
                                override fun hasPermission(
                                    granted: List<String>,
                                    isAll: Boolean
                                ) {
                                    startCamera()
                                }

                                override fun noPermission(
                                    denied: List<String>,
                                    isAll: Boolean
                                ) {
                                    // On denial the request is answered at once with an empty
                                    // array, and only then does the dialog offer a route to the
                                    // system settings, so the page gets no file even if access is
                                    // granted there.
                                    filePathCallback?.onReceiveValue(arrayOf())
                                    filePathCallback = null
                                    ConfirmDialogBuilder(mContext).builder().setTitle("温馨提示")
                                        .setMessage(getString(R.string.apply_permission_camera_hint))
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置", { XXPermissions.gotoPermissionSettings(mContext) })
                                        .show()
                                }
                            })
                    }
                }
            )
            .addSheetItem(
                "从相册选择", "#333333",
                object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(index: Int) {
                        // Same pattern as the camera item, but checks the storage permission group
                        // before startAlbum.
                        XXPermissions.with(mActivity).permission(Permission.Group.STORAGE)
                            .request(object : OnPermission {
                                override fun hasPermission(
                                    granted: List<String>,
                                    isAll: Boolean
                                ) {
                                    startAlbum()
                                }

                                override fun noPermission(
                                    denied: List<String>,
                                    isAll: Boolean
                                ) {
                                    filePathCallback?.onReceiveValue(arrayOf())
                                    filePathCallback = null
                                    ConfirmDialogBuilder(mContext).builder()
                                        .setTitle("温馨提示")
                                        .setMessage(getString(R.string.apply_permission_storage_hint))
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置", {
                                            XXPermissions.gotoPermissionSettings(
                                                mContext
                                            )
                                        }).show()
                                }
                            })
                    }
                }
            )
            .setOnCancelListener(object : ActionSheetDialog.OnCancelListener {
                override fun onCancel() {
                    // Cancelling the sheet answers with an empty array so that the page's pending
                    // chooser is closed.
                    if (filePathCallback != null) {
                        filePathCallback!!.onReceiveValue(arrayOf())
                    }
                    filePathCallback = null
                }
            })
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }


    private fun initWebView() {
        // An anonymous WebView subclass whose setOverScrollMode also reapplies
        // DensityUtil.setCustomDensity on the activity each time it is called.
        webView = object : WebView(mContext) {
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                DensityUtil.setCustomDensity(mActivity, 750, 1334)
            }
        }
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        webView?.layoutParams = lp
        // Index 0 puts the WebView first in rl_web_view, so children added later draw above it.
        rl_web_view.addView(webView, 0)
    }

    private fun initTitleBar() {
        // The left icon steps back through page history first and leaves through the activity only
        // when there is no history.
        title_bar.setLeftLayoutClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (webView != null && webView!!.canGoBack()) {
                        webView!!.goBack()
                    } else {
                        mActivity.onBackPressedSupport()
                    }
                }
            }
        )
        // The left title pops the fragment at once; onPageFinished labels it only when history
        // exists, which gives a one-tap exit from deep pages.
        title_bar.setLeftTitleClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                pop()
            }
        })
    }

    private fun initChromeClient() {
        chromeClient = ProgressChromeClient()
    }

    private fun initWebSettings() {
        val webSettings = webView?.settings

        webSettings?.apply {
            // True on KitKat and later, false on older releases.
            loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            /* 允许与 WebView 相关的 JavaScript。*/
            javaScriptEnabled = true
            /* 设置是否启用应用程序 DOM 存储 API。 */
            domStorageEnabled = true
            /* 设置 WebView 应用程序缓存的最大大小。*/
            setAppCacheMaxSize((8 * 1024 * 1024).toLong())

            /* 设置应用程序缓存路径。 */
            setAppCachePath(mActivity.cacheDir.absolutePath)
            /* 设置WebView是否支持访问文件. */
            allowFileAccess = true
            /* 设置是否应启用 HTML5 API应用程序缓存。 */
            setAppCacheEnabled(true)
        }
    }

    // region 回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch acts only while its callback is pending and clears it afterwards, so a
        // result that arrives after a cancel or denial is ignored.
        when (requestCode) {
            /* 文件选择 */
            5 -> if (null != uploadMessage) {
                val result =
                    if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
            /* 拍照 */
            2 -> if (filePathCallback != null) {
                // The outcome depends only on whether cameraFile exists on disk, not on
                // resultCode: an existing file's URI is returned, otherwise an empty array.
                if (cameraFile != null && cameraFile!!.exists()) {
                    LogUtil.i("相机拍摄图片路径>>>" + cameraFile!!.absolutePath)
                    if (filePathCallback != null) {
                        filePathCallback!!.onReceiveValue(arrayOf(Uri.fromFile(cameraFile)))
                    }
                } else if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(arrayOf())
                }
                filePathCallback = null
            }
            /* 相册 */
            3 -> if (filePathCallback != null) {
                if (data == null) {
                    if (filePathCallback != null) {
                        filePathCallback!!.onReceiveValue(arrayOf())
                    }
                } else {
                    // The album result is a parcelable list of Album under "select_result"; only
                    // the first entry's path is returned, so the page receives at most one file.
                    val selectList: ArrayList<Album>? =
                        data.getParcelableArrayListExtra("select_result")
                    if (selectList.isNullOrEmpty()) {
                        if (filePathCallback != null) {
                            filePathCallback!!.onReceiveValue(arrayOf())
                        }
                    } else {
                        val selectPath: String? = selectList[0].path
                        LogUtil.i("选择的相册路径>>>$selectPath")
                        if (filePathCallback != null) {
                            filePathCallback!!.onReceiveValue(arrayOf(Uri.fromFile(File(selectPath))))
                        }
                    }
                }
                filePathCallback = null
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes the back press after going back one page; false leaves back
        // handling to the caller.
        return if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
            true
        } else {
            false
        }
    }
    // endregion

    override fun onDestroyView() {
        super.onDestroyView()
        if (webView != null) {
            webView!!.destroy()
        }
        rl_web_view.removeAllViews()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Settings and clients are attached only here; subclasses such as WebViewOtherFragment
        // call super first and then load, so the clients are in place before the first request.
        initWebSettings()
        initChromeClient()
        webView?.apply {
            webChromeClient = chromeClient
            webViewClient = WebPageClient()
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        // pauseTimers acts on every WebView in the process, so JavaScript timers in other WebViews
        // also stop until onSupportVisible calls resumeTimers.
        webView?.apply {
            /* 暂停WebView */
            onPause()
            /* 暂停WebView计时器. */
            pauseTimers()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        webView?.apply {
            /* 恢复WebView */
            onResume()
            /* 恢复WebView计时器 */
            resumeTimers()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        // arguments!! throws when the fragment has no bundle; the newInstance factories in the
        // subclasses set one.
        url = arguments!!.getString("url")
        title = arguments!!.getString("title")

        // initWebView creates the WebView that the later settings, clients and loads act on;
        // before it runs, those safe calls on webView do nothing.
        initWebView()
        initTitleBar()
    }

    // region 定义类
    protected inner class WebPageClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogUtil.i("url>>>>$url")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            return if (url.startsWith("tbopen://")) {
                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    /* 未安装可打开该链接的应用 */
                }
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LogUtil.i("网页链接>>>$url")
            // Runs after each page load, so the left title label tracks whether there is history
            // to go back to.
            if (webView != null && webView!!.canGoBack()) {
                title_bar.setLeftTitle("关闭")
            } else {
                title_bar.setLeftTitle("")
            }
        }
    }

    open inner class WebFileChooserClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Returning true tells WebView that the app will invoke filePathCallback itself;
            // fileChooserParams are ignored, so every request shows the camera/album sheet.
            showImageChooser(filePathCallback)
            return true
        }
    }

    inner class ProgressChromeClient : WebFileChooserClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Example: 30 shows a hidden bar and sets it to 30, 100 hides it, and the first value
            // below 100 on the next load shows it again.
            if (newProgress == 100) {
                pb_web.visibility = View.GONE
            } else {
                if (View.GONE == pb_web.visibility) {
                    pb_web.visibility =
                        View.VISIBLE
                }
                pb_web.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, urlTitle: String) {
            super.onReceivedTitle(view, urlTitle)
            LogUtil.i("网页标题>>>$urlTitle")
            // A "title" argument takes precedence; the page title is shown only when none was
            // given.
            title_bar.setTitle(title ?: urlTitle)
        }
    }

// endregion
}
