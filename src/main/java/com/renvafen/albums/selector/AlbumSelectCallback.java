/*
 * Receives the picker's results in its host activity: captured camera files, single or multiple
 * item choices, deselections and the done tap.
 */
package com.renvafen.albums.selector;

import com.renvafen.albums.selector.bean.Album;

import java.io.File;

public interface AlbumSelectCallback {
    void onImageCaptured(File file);

    void onVideoCaptured(File file);

    void onSingleAlbumSelected(Album album);

    void onAlbumSelected(Album album);

    void onAlbumDeselected(Album album);

    void onDoneClick();
}
