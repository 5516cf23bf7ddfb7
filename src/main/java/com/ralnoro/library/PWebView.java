/*
 * Wraps a WebView in a vertical layout with a thin load progress bar above it and a row of browser
 * controls below it. The constructor builds all three pieces in order, and the web view's
 * callbacks then drive the other two: load progress shows or hides the bar, and each finished page
 * records its URL and updates whether back and forward are enabled. The control buttons act on
 * that same web view and on the recorded URL to step through history, reload, or hand the page to
 * another app.
 */
package com.ralnoro.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PWebView extends LinearLayout {
    private ProgressBar progressBar;
    private WebView webView;
    private View controllerView;
    private String currentUrl;
    private ImageButton backButton;
    private ImageButton forwardButton;

    public PWebView(Context context) {
        this(context, null);
    }

    public PWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Children of a vertical LinearLayout stack in the order they are added, so this order puts
     * the progress bar on top, the page in the middle and the controls at the bottom. It also
     * creates the buttons before any page can finish, which matters because onPageFinished uses
     * them.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        initProgressBar();
        initWebView();
        initController();
    }

    private void initProgressBar() {
        // Inflating with a null parent drops the layout params of the XML root, so the size is set
        // in addView below instead.
        progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.progress_horizontal, null);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // COMPLEX_UNIT_PX returns the value unchanged, so the bar is 5 raw pixels tall on every
        // screen density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getResources().getDisplayMetrics());
        addView(progressBar, LayoutParams.MATCH_PARENT, height);
    }

    private void initWebView() {
        webView = new WebView(getContext());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置网页的默认编码格式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // A height of 0 with weight 1 gives the web view all the vertical space left after the bar
        // and the controls take their own heights.
        LayoutParams webLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        addView(webView, webLayoutParams);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A new load reports values below 100 again, which makes the bar visible once more
                // after it was hidden.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The URL is recorded only when a page finishes, so refresh and go use the last
                // completed page, not one that is still loading.
                currentUrl = url;
                // History can change on every navigation, so both buttons are re-evaluated here
                // rather than once at setup.
                backButton.setEnabled(webView.canGoBack());
                forwardButton.setEnabled(webView.canGoForward());
            }
        });

    }

    private void initController() {
        controllerView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.browser_controller, null);
        backButton = (ImageButton) controllerView.findViewById(ResourceIds.Id.controller_back);
        forwardButton = (ImageButton) controllerView.findViewById(ResourceIds.Id.controller_forward);
        ImageButton goButton = (ImageButton) controllerView.findViewById(ResourceIds.Id.controller_go);
        ImageButton refreshButton = (ImageButton) controllerView.findViewById(ResourceIds.Id.controller_refresh);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoBack()) {
                    goBack();
                }
            }
        });
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoForward()) {
                    goForward();
                }
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads by loading the recorded URL again instead of asking the web view to
                // reload.
                loadUrl(currentUrl);
            }
        });
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a page has finished, currentUrl is empty and the tap does nothing;
                // otherwise the URL goes out as an ACTION_VIEW intent so another activity can open
                // it.
                if (!TextUtils.isEmpty(currentUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(currentUrl));
                    getContext().startActivity(intent);
                }
            }
        });
        addView(controllerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        // The null checks let these public methods be called before initWebView has created the
        // view.
        return webView != null && webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack(); //goBack()表示返回webView的上一页面
        }
    }

    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

}
