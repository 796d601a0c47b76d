/*
 * Holds one resource title and carries it through a Parcel. writeToParcel writes the single
 * string, and the Parcel constructor, called by CREATOR, reads it back in the same order.
 */
package com.alvatix.premium.movie.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable resource of a movie (a torrent or magnet link) and its name.
 */
public class DownloadResource implements Parcelable {
    private final String title;

    public DownloadResource(String title) {
        this.title = title;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order. A new field has to be added
     * to both methods.
     */
    protected DownloadResource(Parcel in) {
        title = in.readString();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    public static final Creator<DownloadResource> CREATOR = new Creator<DownloadResource>() {
        @Override
        public DownloadResource createFromParcel(Parcel in) {
            return new DownloadResource(in);
        }

        @Override
        public DownloadResource[] newArray(int size) {
            // The array's slots start as null and are filled by the caller.
            return new DownloadResource[size];
        }
    };
}
