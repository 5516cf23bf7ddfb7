/*
 * Shares a network image to QQ in two steps: a worker thread downloads it to a cache file, then
 * the UI thread either toasts a download failure or builds the QQ share bundle and reports the
 * share outcome in toasts. download returns null on any failure, and that null is the only thing
 * shareImage checks.
 */
package com.priratec.hundredmetres.widget;

import android.app.Activity;
import android.os.Bundle;

import com.renvafen.utils.LogUtil;
import com.renvafen.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares an image from a URL to QQ: the image is downloaded into the app's cache folder (QQ takes
 * a local file), then handed to QQ. qqSpace 1 shares to a QQ chat, 2 to Qzone.
 */
public class ShareImageUtils {

    public static void shareImage(final Activity activity, final String imageUrl, final int qqSpace) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read runs off the UI thread; everything touching the activity's UI
                // or the QQ SDK is posted back with runOnUiThread.
                final File file = download(activity, imageUrl);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            ToastUtils.show(activity, "图片下载失败，请重试");
                            return;
                        }
                        Bundle params = new Bundle();
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", file.getAbsolutePath());
                        // qqSpace 1 maps to cflag 2, and any other value to cflag 1.
                        params.putInt("cflag", qqSpace == 1 ? 2 : 1);
                        Tencent.createInstance("YOUR_QQ_APP_ID", activity)
                                .shareToQQ(activity, params, new IUiListener() {
                                    @Override
                                    public void onComplete(Object response) {
                                        ToastUtils.show(activity, "分享成功");
                                    }

                                    @Override
                                    public void onError(UiError error) {
                                        ToastUtils.show(activity, "分享失败");
                                    }

                                    @Override
                                    public void onCancel() {
                                        ToastUtils.show(activity, "分享取消");
                                    }
                                });
                    }
                });
            }
        }).start();
    }

    private static File download(Activity activity, String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // The name comes from the URL's hash in hex, so the same URL writes the same file
            // again, and two URLs with equal hashes share one file.
            File file = new File(activity.getCacheDir(), "share_" + Integer.toHexString(imageUrl.hashCode()) + ".png");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks and stops when read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            LogUtil.e("分享图片下载失败: " + e.getMessage());
            return null;
        }
    }
}
