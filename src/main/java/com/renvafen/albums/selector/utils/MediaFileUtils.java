/*
 * Builds a timestamped File path for a new capture, under the external cache directory when
 * external storage is mounted and under the internal cache otherwise. The file itself is not
 * created here. deleteFile removes a file only if it exists.
 */
package com.renvafen.albums.selector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 生成媒体文件的路径
 * 如果SD卡可用,就保存到SD卡中,
 * 如果不可用,就保存到应用的缓存目录中
 */
public class MediaFileUtils {

    /**
     * type 1 gives a VID_ name ending in .mp4, and any other value gives IMG_ with .jpg. The
     * timestamp has one-second resolution, so two calls in the same second produce the same name.
     */
    public static File createMediaFile(Context context, int type) {
        // 时间戳
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // 媒体文件名, type为1时为视频
        String fileName = type == 1 ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg";

        File mediaFile;

        // 检查sd卡是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File picDir = context.getExternalCacheDir();
            mediaFile = new File(picDir, fileName);
        } else {
            File picDir = context.getCacheDir();
            mediaFile = new File(picDir, fileName);
        }

        return mediaFile;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // The boolean result of delete is ignored, so a failed delete is silent.
            file.delete();
        }
    }

}
