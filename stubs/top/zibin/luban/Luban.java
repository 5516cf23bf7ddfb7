/*
 * Replacement for Luban (top.zibin.luban, image compression; not served by any registry), written
 * from this app's calls: with(context).load(file).get() re-encodes each image as a JPEG of lower
 * quality in the app's cache folder and returns the new files. A file that cannot be decoded as
 * an image is returned as it is.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /** Compresses synchronously; the result has one file per loaded file, in order. */
        public List<File> get() throws IOException {
            List<File> result = new ArrayList<>();
            for (File file : files) result.add(compress(file));
            return result;
        }

        private File compress(File file) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) return file;
            File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
