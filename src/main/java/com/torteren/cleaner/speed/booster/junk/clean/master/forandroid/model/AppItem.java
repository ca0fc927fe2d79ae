/*
 * Parcelable record holding a name, icon bitmap, size, count, selection flag, path and package
 * name. writeToParcel and the Parcel constructor must use the same field order. That order puts
 * count last, even though the public constructor takes it before packageName. CREATOR rebuilds
 * items through the Parcel constructor, so whole items and arrays can be passed in intents and
 * bundles.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItem implements Parcelable {
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    private String name;

    private Bitmap icon;

    private long size;

    private int count;

    private boolean selected;

    private String path;

    private String packageName;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one method without the
     * other shifts every later field to the wrong type or value.
     */
    protected AppItem(Parcel in) {
        this.name = in.readString();
        this.icon = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        this.size = in.readLong();
        // The boolean travels as a byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        this.selected = in.readByte() != 0;
        this.path = in.readString();
        this.packageName = in.readString();
        this.count = in.readInt();
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setIcon(Bitmap bitmap) {
        this.icon = bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * count is unboxed, so a null Integer throws NullPointerException.
     */
    public AppItem(String name, Bitmap icon, long size, boolean selected, String path, String packageName, Integer count) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.selected = selected;
        this.path = path;
        this.packageName = packageName;
        this.count = count.intValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The incoming flags are passed on, so the bitmap writes itself with the same parcelable
        // flags.
        dest.writeParcelable(this.icon, flags);
        dest.writeLong(this.size);
        dest.writeByte(this.selected ? (byte) 1 : 0);
        dest.writeString(this.path);
        dest.writeString(this.packageName);
        dest.writeInt(this.count);
    }
}
