/*
 * Static helpers for UI chores: short toasts, loading images into an ImageView through Glide with
 * optional rounded corners, inflating a layout without a parent, and starting a direct phone call.
 * The shorter loadImage overloads fill in defaults and pass through to the full one.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/** Short toasts, image loading into views, inflating and calling a number. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        if (context == null) return;
        // The application context keeps the toast from holding on to an activity; a null context
        // has already returned.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** Loads a URL or a local path; a placeholder of -1 means none. */
    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        // A radius of 0 skips the rounding transform.
        loadImage(context, view, url, placeholder, 0);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder, int radius) {
        loadImage(context, view, url, placeholder, radius, true, true, true, true);
    }

    /** The same with the chosen corners rounded by {@code radius} pixels. */
    public static void loadImage(Context context, ImageView view, String url, int placeholder, int radius,
                                 boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        if (context == null || view == null) return;
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        // The placeholder also serves as the error image when loading fails.
        if (placeholder != -1) request = request.placeholder(placeholder).error(placeholder);
        if (radius > 0) {
            // Center-crops to the view first and then rounds, so the corners fall on the visible
            // edges of the cropped image.
            request = request.bitmapTransform(new CenterCrop(context),
                    new RoundedCornersTransformation(context, radius, topLeft, topRight, bottomLeft, bottomRight));
        }
        request.into(view);
    }

    public static View inflate(Context context, int layoutId) {
        // With a null parent, the root's layout_ attributes in the XML are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** Calls the number; callers hold CALL_PHONE. */
    public static void callPhone(Context context, String tel) {
        if (context == null) return;
        // ACTION_CALL dials at once without opening the dialer screen; without the CALL_PHONE
        // permission, startActivity throws a SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        // A context that is not an Activity needs a new task to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
