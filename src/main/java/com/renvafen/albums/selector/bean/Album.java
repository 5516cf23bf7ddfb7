/*
 * Holds one media entry's path, name, added time, duration in milliseconds and type, and moves it
 * across a Parcel using a fixed field order. Two entries are equal when their paths match ignoring
 * case, which the adapters' contains, indexOf and remove calls rely on.
 */
package com.renvafen.albums.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体文件信息类
 */
public class Album implements Parcelable {

    /**
     * media path
     */
    public String path;
    /**
     * media name
     */
    public String name;
    /**
     * 添加时间
     */
    public long dateAdded;
    /**
     * 视频文件才有此属性
     */
    public int duration; // ms
    /**
     * 媒体类型 1 图片 ; 2 视频
     */
    public int mediaType;

    public Album(String path, String name, long dateAdded, int duration, int mediaType) {
        this.path = path;
        this.name = name;
        this.dateAdded = dateAdded;
        this.duration = duration;
        this.mediaType = mediaType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * misreads every later field.
     */
    protected Album(Parcel in) {
        path = in.readString();
        name = in.readString();
        dateAdded = in.readLong();
        duration = in.readInt();
        mediaType = in.readInt();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // A non-Album argument raises ClassCastException, which is caught and falls back to
        // identity comparison, so it is equal only to itself. "/A.jpg" and "/a.jpg" compare equal.
        try {
            Album other = (Album) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor.
        out.writeString(path);
        out.writeString(name);
        out.writeLong(dateAdded);
        out.writeInt(duration);
        out.writeInt(mediaType);
    }
}
