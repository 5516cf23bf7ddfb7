/*
 * Replacement for kevin-crop's UCrop builder (com.kevin.crop, not served by any registry), written
 * from this app's calls: of(source, output).withTargetActivity(..).withAspectRatio(x, y)
 * .start(context, fragment) opens the crop activity for REQUEST_CROP, and getOutput(result) reads
 * the cropped image's Uri back. The crop itself is done by UCropActivity (or a subclass of it
 * named with withTargetActivity).
 */
package com.kevin.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.kevin.crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.kevin.crop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.kevin.crop.AspectRatioY";
    static final String EXTRA_ERROR = "com.kevin.crop.Error";

    private final Intent extras = new Intent();
    private Class<? extends Activity> targetActivity = UCropActivity.class;

    private UCrop(Uri source, Uri destination) {
        extras.putExtra(EXTRA_INPUT_URI, source);
        extras.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The activity that does the crop; by default UCropActivity. */
    public UCrop withTargetActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putExtra(EXTRA_ASPECT_RATIO_X, x);
        extras.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** Starts the crop activity; the result comes back to the fragment under REQUEST_CROP. */
    public void start(Context context, Fragment fragment) {
        Intent intent = new Intent(context, targetActivity);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The cropped image's Uri from the crop activity's result, or null. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
