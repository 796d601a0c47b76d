/*
 * Carries a single title through a Parcel for a movie shown in a list. writeToParcel and the
 * Parcel constructor write and read that one string, and CREATOR builds items and empty arrays on
 * the way back.
 */
package com.alvatix.premium.movie.model.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie in a list (a movie's related movies): its title.
 */
public class MovieItem implements Parcelable {
    private final String title;

    public MovieItem(String title) {
        this.title = title;
    }

    /**
     * Must mirror writeToParcel exactly, since a Parcel is read back in the order it was written.
     */
    protected MovieItem(Parcel in) {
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
        return 0;
    }

    public static final Creator<MovieItem> CREATOR = new Creator<MovieItem>() {
        @Override
        public MovieItem createFromParcel(Parcel in) {
            return new MovieItem(in);
        }

        @Override
        public MovieItem[] newArray(int size) {
            // Returns an array of nulls that the unparcelling code fills in.
            return new MovieItem[size];
        }
    };
}
