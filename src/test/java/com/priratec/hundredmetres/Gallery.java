/*
 * Answers media queries with one fixed row each and writes any opened picture to a single cache
 * file. Tests set and read the shared state through the two static fields.
 */
package com.priratec.hundredmetres;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** The phone's gallery: it lists one photo (photo) and one video, and each picture inserted is written to one file (picture). */
public class Gallery extends ContentProvider {
    /**
     * Set by a test before a query; if it is left null, the image row carries a null path.
     */
    public static String photo;
    /**
     * Null until openFile runs, and each open points it at the same cache file again.
     */
    public static File picture;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Columns come from the caller's projection, and addRow throws IllegalArgumentException
        // unless the row has exactly as many values: six for the video URI, four for any other.
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only the external video URI gets the video row; every other URI, images included, gets
        // the photo row.
        boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        cursor.addRow(video ? new Object[]{"/sdcard/DCIM/clip.mp4", "clip.mp4", 2L, 5000, 2L, "video/mp4"}
                : new Object[]{photo, "photo.jpg", 1L, 1L});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert answers id 1 appended to the given URI, whatever the values are.
        return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        picture = new File(getContext().getCacheDir(), "gallery.jpg");
        // Opening in "w" mode creates or truncates the file, so each new picture replaces the last
        // one.
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row updated without storing anything.
        return 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
