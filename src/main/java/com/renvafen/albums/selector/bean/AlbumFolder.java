/*
 * Groups the albums of one parent folder. Two folders are equal when their paths match ignoring
 * case, and a non-folder argument falls back to identity comparison.
 */
package com.renvafen.albums.selector.bean;

import java.util.List;

/**
 * 媒体文件夹信息类
 */
public class AlbumFolder {

    /**
     * media parent folder path
     */
    public String path;
    /**
     * media parent folder name
     */
    public String name;
    /**
     * 当前文件夹下的媒体文件
     */
    public List<Album> albums;

    @Override
    public boolean equals(Object o) {
        try {
            AlbumFolder other = (AlbumFolder) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
