/*
 * An image entry that Android can pass between components as a Parcel: writeToParcel writes six
 * strings and CREATOR reads them back in the same order.
 */
package com.jalretix;

import android.os.Parcel;
import android.os.Parcelable;

//新闻列表图集接口
public class ImageListMode implements Parcelable {

    public String thumb;
    /**
     * Default for new objects only; createFromParcel overwrites it with the parcelled value, so a
     * null ext comes back null.
     */
    public String ext = ".png";
    public String path;
    public String desc;
    public String width, height;

    public ImageListMode() {
    }

    public ImageListMode(String path) {
        this.path = path;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        // The order path, thumb, ext, desc, width, height must match the reads in
        // createFromParcel, or fields would come back swapped.
        dest.writeString(path);
        dest.writeString(thumb);
        dest.writeString(ext);
        dest.writeString(desc);
        dest.writeString(width);
        dest.writeString(height);
    }

    public static final Parcelable.Creator<ImageListMode> CREATOR = new Creator<ImageListMode>() {

        @Override
        public ImageListMode[] newArray(int size) {
            return new ImageListMode[size];
        }

        @Override
        public ImageListMode createFromParcel(Parcel in) {
            ImageListMode ilm = new ImageListMode();
            ilm.path = in.readString();
            ilm.thumb = in.readString();
            ilm.ext = in.readString();
            ilm.desc = in.readString();
            ilm.width = in.readString();
            ilm.height = in.readString();
            return ilm;
        }
    };
}
