/*
 * Hosts a WebView that is built in code and placed in the layout's rl_web_view container, and ties
 * it to a title bar, a progress bar, back navigation, URL routing and file uploads from web pages.
 * initView reads the url and title arguments, builds the WebView and wires the title bar, while
 * onEnterAnimationEnd later applies the settings and attaches the chrome and page clients. Uploads
 * start in WebChromeClientImpl: onShowFileChooser stores filePathCallback and shows a camera/album
 * sheet, each option asks for a permission, and onActivityResult answers the stored callback and
 * clears it. The single-Uri openFileChooser path stores fileCallback instead and opens the system
 * chooser under FILE_CHOOSER_RESULT_CODE.
 */
package com.priratec.hundredmetres.ui.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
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
import com.priratec.hundredmetres.R.id as ViewIds
import java.io.File

/**
 * [WebFragment]
 *
 * @description Web页面基类
 */
@Suppress("JavascriptInterface")
@SuppressLint("SetJavaScriptEnabled,JavascriptInterface,AddJavascriptInterface")
open class WebFragment : BaseFragment() {

    /**
     * Null until initWebView runs, so every use goes through a safe call or a null check.
     */
    var mContent: WebView? = null
    /**
     * Read from the arguments in initView; a non-null title overrides every page title in
     * onReceivedTitle.
     */
    var url: String? = null
    var title: String? = null

    /**
     * Built in initWebChromeClient and attached to the WebView only in onEnterAnimationEnd.
     */
    private var chromeClient: WebChromeClientImpl? = null
    /**
     * Pending callback of the openFileChooser path; answered and cleared in onActivityResult under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser. Cancel, a permission denial and request codes 2 and
     * 3 all call onReceiveValue and then null it, so any later safe call on it does nothing.
     * WebView expects the callback to be answered once onShowFileChooser has returned true.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun getLayoutId(): Int = R.layout.fragment_base_web

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The !! throws if the fragment was created without arguments; a missing key just gives
        // null.
        this.url = arguments!!.getString(EXTRA_URL)
        this.title = arguments!!.getString(EXTRA_TITLE)
        initWebView()
        initTitleBar()
    }


    private fun initWebView() {
        // Anonymous subclass that calls DensityUtil.setCustomDensity(mActivity, 750, 1334) every
        // time the over-scroll mode is set.
        mContent = object : WebView(context) {
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                DensityUtil.setCustomDensity(mActivity, 750, 1334)
            }
        }
        mContent?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Index 0 puts the WebView first in the container's child order, so siblings declared in
        // the layout draw on top of it.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_web_view)!!.addView(mContent, 0)
    }


    /**
     * Keeps the callback in the field so the sheet's cancel listener, the permission callbacks and
     * onActivityResult can answer it.
     */
    private fun showUploadDialog(filePathCallback: ValueCallback<Array<Uri>>) {
        this.filePathCallback = filePathCallback
        ActionSheetDialog(context)
            .builder()
            .addSheetItem("拍照", "#333333", CameraOptionListener())
            .addSheetItem("从相册选择", "#333333", AlbumOptionListener())
            .setOnCancelListener {
                // An empty array tells the WebView that no file was chosen.
                this.filePathCallback?.onReceiveValue(arrayOf())
                this.filePathCallback = null
            }
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    /**
     * [CameraOptionListener]
     *
     * @description 相机选项监听
     */
    private inner class CameraOptionListener : ActionSheetDialog.OnSheetItemClickListener {

        override fun onClick(position: Int) {
            // On grant this goes on to startCamera; on denial the upload is answered empty.
            XXPermissions.with(mActivity)
                    .permission(Manifest.permission.CAMERA)
                    .request(CameraPermissionCallback())
        }
    }

    /**
     * [CameraPermissionCallback]
     *
     * @description 相机权限访问回调
     */
    private inner class CameraPermissionCallback : OnPermission {

        override fun hasPermission(granted: List<String>?, all: Boolean) {
            startCamera()
        }

        /**
         * The pending upload is answered empty before the dialog is shown, so the page is not left
         * waiting while the user goes to settings and must pick again afterwards.
         */
        override fun noPermission(denied: List<String>?, never: Boolean) {
            filePathCallback?.onReceiveValue(arrayOf())
            filePathCallback = null
            ConfirmDialogBuilder(context)
                    .builder()
                    .setTitle("温馨提示")
                    .setMessage(getString(R.string.apply_permission_camera_hint))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton("带我去设置") {
                        XXPermissions.gotoPermissionSettings(context)
                    }
                    .show()
        }
    }

    /**
     * [AlbumOptionListener]
     *
     * @description 相册选项监听
     */
    private inner class AlbumOptionListener : ActionSheetDialog.OnSheetItemClickListener {

        override fun onClick(position: Int) {
            // Requests the storage group; a grant calls startAlbum, and a denial answers empty
            // just as the camera path does.
            XXPermissions.with(mActivity)
                    .permission(Permission.Group.STORAGE)
                    .request(AlbumPermissionCallback())
        }
    }

    /**
     * [AlbumPermissionCallback]
     *
     * @description 相册权限访问回调
     */
    private inner class AlbumPermissionCallback : OnPermission {

        override fun hasPermission(granted: List<String>?, all: Boolean) {
            startAlbum()
        }

        override fun noPermission(denied: List<String>?, never: Boolean) {
            filePathCallback?.onReceiveValue(arrayOf())
            filePathCallback = null
            ConfirmDialogBuilder(context)
                    .builder()
                    .setTitle("温馨提示")
                    .setMessage(getString(R.string.apply_permission_storage_hint))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton("带我去设置") {
                        XXPermissions.gotoPermissionSettings(context)
                    }
                    .show()
        }
    }


    private fun initTitleBar() {
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar)!!.setLeftLayoutClickListener {
            // The left layout steps back through web history while there is any and only then pops
            // via mActivity. The left title, which onPageFinished sets to "关闭" when history
            // exists, closes the fragment straight away with pop().
            if (mContent != null && mContent!!.canGoBack()) {
                mContent?.goBack()
            } else {
                mActivity.pop()
            }
        }
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar)!!.setLeftTitleClickListener {
            pop()
        }
    }


    private fun initWebChromeClient() {
        chromeClient = object : WebChromeClientImpl() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress 100 hides the bar, and any lower value shows it again and sets its
                // progress. For example, 30 makes the bar visible at 30, 100 hides it, and the
                // next navigation's first event makes it visible again.
                if (newProgress == 100) {
                    requireView().findViewById<ProgressBar>(ViewIds.pb_web)!!.visibility = View.GONE//加载完成
                } else {
                    if (View.GONE == requireView().findViewById<ProgressBar>(ViewIds.pb_web)!!.visibility) {
                        requireView().findViewById<ProgressBar>(ViewIds.pb_web)!!.visibility = View.VISIBLE
                    }
                    requireView().findViewById<ProgressBar>(ViewIds.pb_web)!!.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, urlTitle: String) {
                super.onReceivedTitle(view, urlTitle)
                LogUtil.log("网页标题>>>" + urlTitle)
                // The argument title, when given, wins over the title the page reports.
                if (title != null) {
                    requireView().findViewById<AppTitleBar>(ViewIds.title_bar)!!.setTitle(title!!)
                } else {
                    requireView().findViewById<AppTitleBar>(ViewIds.title_bar)!!.setTitle(urlTitle)
                }
            }
        }
    }

    private fun configWebSettings() {
        val webSet = mContent?.settings
        // Images load automatically only on API 19 and above; below that the setting is false.
        webSet?.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT//加载图片
        webSet?.javaScriptEnabled = true
        webSet?.domStorageEnabled = true// 开启 DOM storage API 功能
        // The app cache is capped at 8 * 1024 * 1024 = 8388608 bytes and stored under the
        // activity's cache directory.
        webSet?.setAppCacheMaxSize(8 * 1024 * 1024)// 设置缓存大小
        webSet?.setAppCachePath(mActivity.cacheDir.absolutePath)
        webSet?.allowFileAccess = true   //文件访问
        webSet?.setAppCacheEnabled(true) //应用缓存
        webSet?.useWideViewPort = true
        webSet?.loadWithOverviewMode = true
        webSet?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Pins text zoom at 100 percent.
        mContent?.settings?.textZoom = 100
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 2 and 3 are literals and FILE_CHOOSER_RESULT_CODE is 5, so they must stay
        // distinct; other codes are ignored here.
        when (requestCode) {
            // 拍照返回
            2 -> {
                // Success is decided only by whether cameraFile is non-null and exists on disk;
                // resultCode and data are not checked.
                if (filePathCallback != null) {
                    val file = cameraFile
                    if (file != null && file?.exists() == true) {
                        LogUtil.log("相机拍摄图片路径>>>" + file.absolutePath)
                        filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(file)))
                    } else {
                        filePathCallback?.onReceiveValue(arrayOf())
                    }
                    filePathCallback = null
                }
            }
            FILE_CHOOSER_RESULT_CODE -> {
                if (fileCallback != null) {
                    var result: Uri? = null
                    // Only RESULT_OK with an intent yields the picked Uri; otherwise null is
                    // passed, which tells the WebView nothing was chosen.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data?.data;
                    }
                    fileCallback!!.onReceiveValue(result)
                    fileCallback = null
                }
            }
            // 相册选择返回
            3 -> {
                if (filePathCallback != null) {
                    if (data != null) {
                        // Only the first Album in "select_result" is used, even when several are
                        // returned, and its path is sent as a file Uri.
                        val selects = data?.getParcelableArrayListExtra<Album>("select_result")
                        if (selects == null || selects.isEmpty()) {
                            filePathCallback?.onReceiveValue(arrayOf())
                        } else {
                            val resultPath = selects!![0]!!.path
                            LogUtil.log("选择的相册路径>>>$resultPath")
                            filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(File(resultPath))))
                        }
                    } else {
                        filePathCallback?.onReceiveValue(arrayOf())
                    }
                    filePathCallback = null
                }
            }
        }
    }


    /**
     * Sets the title bar's left title after each page and decides which URLs stay in the WebView
     * and which go to other apps.
     */
    protected inner class WebPageClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LogUtil.log("网页链接>>>" + url)
            // The close label appears only while there is history to go back through.
            if (mContent != null && mContent!!.canGoBack()) {
                requireView().findViewById<AppTitleBar>(ViewIds.title_bar)!!.setLeftTitle("关闭")
            } else {
                requireView().findViewById<AppTitleBar>(ViewIds.title_bar)!!.setLeftTitle("")
            }
        }

        override fun onPageStarted(view: WebView, s: String, bitmap: Bitmap?) {
            super.onPageStarted(view, s, bitmap)
            LogUtil.log("url>>>>" + s)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (url!!.startsWith("http:") || url.startsWith("https:")) {
                view?.loadUrl(url)
                true
            } else if (url!!.contains("alipays://")) {
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            } else if (url!!.contains("tbopen://")) {
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            } else if (url!!.startsWith("tel:")) {
                startActivity(Intent(Intent.ACTION_DIAL,
                        Uri.parse(url)))
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    open inner class WebChromeClientImpl : WebChromeClient() {

        /**
         * Returning true takes over the chooser; the callback is answered later from the sheet,
         * the permission callbacks or onActivityResult.
         */
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            showUploadDialog(filePathCallback)
            return true
        }

        /**
         * The first two override nothing. Older WebView versions look them up by name and
         * signature, so the signatures must stay exactly as they are.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            startImageChooser(uploadMsg)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            startImageChooser(uploadMsg)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            startImageChooser(uploadMsg)
        }
    }

    /**
     * Stores the callback, then opens a system chooser limited to openable images. The result
     * comes back to onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    private fun startImageChooser(uploadMsg: ValueCallback<Uri>) {
        fileCallback = uploadMsg
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        this.startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE)
    }

    /**
     * True consumes the back press by going back in web history; false leaves it to the default
     * handling.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (mContent != null && mContent!!.canGoBack()) {
            mContent?.goBack()
            true
        } else {
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the WebView and then removes it from its container.
        mContent?.destroy()
        requireView().findViewById<RelativeLayout>(ViewIds.rl_web_view)!!.removeAllViews()
    }

    /**
     * Pauses the WebView while the fragment is hidden. pauseTimers is process-wide and affects
     * every WebView in the app, not just this one.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mContent?.onPause()
        mContent?.pauseTimers()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mContent?.onResume()
        mContent?.resumeTimers()
    }

    /**
     * Settings and both clients are applied only when the enter animation ends. Until then the
     * WebView runs with defaults, so progress, titles, URL routing and uploads are not handled.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        configWebSettings()
        initWebChromeClient()
        mContent?.webChromeClient = chromeClient
        mContent?.webViewClient = WebPageClient()
    }

    companion object {

        /**
         * Argument keys read in initView.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        /**
         * Must stay different from the literal request codes 2 and 3 used in onActivityResult.
         */
        const val FILE_CHOOSER_RESULT_CODE = 5
    }
}
