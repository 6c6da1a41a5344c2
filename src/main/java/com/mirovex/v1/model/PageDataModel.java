/*
 * Carries one feed tab's settings between screens and through saved state by writing its public
 * fields and the private url to a Parcel and reading them back in the same order. CREATOR is the
 * entry Android's Parcelable machinery uses to rebuild an instance.
 */
package com.mirovex.v1.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of a paged feed: its title, the ids the server knows it by, and the URL its pages are
 * requested from. Kept across a fragment's saved state.
 */
public class PageDataModel implements Parcelable {
    public String title;
    public String id;
    public String pageId;
    public String type;
    public String offset;
    public String category;
    public String cateId;
    /**
     * Starts as an empty string, but a null written to a parcel reads back as null, so a restored
     * copy can hold null here.
     */
    public String lastUpdateTime = "";
    public int index;
    public int position;
    public int sourceType;
    private String url;

    public PageDataModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: 8 strings, 3 ints, then url. A field added
     * to one method must go at the same place in the other, or every later value is read shifted.
     */
    protected PageDataModel(Parcel in) {
        title = in.readString();
        id = in.readString();
        pageId = in.readString();
        type = in.readString();
        offset = in.readString();
        category = in.readString();
        cateId = in.readString();
        lastUpdateTime = in.readString();
        index = in.readInt();
        position = in.readInt();
        sourceType = in.readInt();
        url = in.readString();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the value setUrl stored, under a different name.
     */
    public String getUri() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(pageId);
        dest.writeString(type);
        dest.writeString(offset);
        dest.writeString(category);
        dest.writeString(cateId);
        dest.writeString(lastUpdateTime);
        dest.writeInt(index);
        dest.writeInt(position);
        dest.writeInt(sourceType);
        dest.writeString(url);
    }

    public static final Creator<PageDataModel> CREATOR = new Creator<PageDataModel>() {
        @Override
        public PageDataModel createFromParcel(Parcel in) {
            return new PageDataModel(in);
        }

        @Override
        public PageDataModel[] newArray(int size) {
            return new PageDataModel[size];
        }
    };
}
