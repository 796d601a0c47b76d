/*
 * Holds a named, tagged group of MovieItem entries with an optional list, and carries it through
 * an Android Parcel. writeToParcel writes name, tag, a presence flag, then the list size and each
 * item. RelationCreator reads them back in that same order. equals and hashCode both cover all
 * three fields, so two relations with equal name, tag and list compare equal.
 */
package com.alvatix.premium.movie.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvatix.premium.movie.model.home.MovieItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.download.ModelField;

public final class MovieRelation implements Parcelable {
    /**
     * Android looks up this field to rebuild instances from a Parcel, so its reads must stay in
     * step with writeToParcel.
     */
    public static final Creator CREATOR = new RelationCreator();
    @ModelField
    private final List<MovieItem> infos;
    @ModelField
    private final String name;
    @ModelField
    private final String tag;

    public static final class RelationCreator implements Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Name is read before tag because writeToParcel writes them in that order; swapping
            // either side would silently exchange the two values.
            String name = parcel.readString();
            String tag = parcel.readString();
            ArrayList infos = null;
            // A zero flag means infos was null when written, so the list stays null here rather
            // than becoming empty.
            if (parcel.readInt() != 0) {
                int count = parcel.readInt();
                infos = new ArrayList(count);
                // Counts down from the stored size. For example, a count of 2 reads two items and
                // stops when count reaches 0.
                while (true) {
                    int remaining = count - 1;
                    if (count == 0) {
                        break;
                    }
                    // Each item reads its own bytes through MovieItem.CREATOR, so items must have
                    // been written with MovieItem.writeToParcel.
                    infos.add(MovieItem.CREATOR.createFromParcel(parcel));
                    count = remaining;
                }
            }
            return new MovieRelation(name, tag, infos);
        }

        @Override
        public Object[] newArray(int size) {
            return new MovieRelation[size];
        }
    }

    /**
     * Name and tag must be non-null, but infos may be null, and the list reference is stored as
     * passed.
     */
    public MovieRelation(String name, String tag, List<MovieItem> infos) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.name = name;
        this.tag = tag;
        this.infos = infos;
    }

    public final List<MovieItem> getInfos() {
        return this.infos;
    }

    public final String getName() {
        return this.name;
    }

    public final String getTag() {
        return this.tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MovieRelation) {
                MovieRelation movieRelation = (MovieRelation) obj;
                // Intrinsics.areEqual counts two nulls as equal, and lists compare element by
                // element in order.
                if (!Intrinsics.areEqual(this.name, movieRelation.name) || !Intrinsics.areEqual(this.tag, movieRelation.tag) || !Intrinsics.areEqual(this.infos, movieRelation.infos)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String field = this.name;
        int infosHash = 0;
        // The result is nameHash*961 + tagHash*31 + infosHash, with null counting as 0; for
        // example name hash 1, tag hash 2 and null infos give 961 + 62 + 0 = 1023.
        int hashCode = (field != null ? field.hashCode() : 0) * 31;
        field = this.tag;
        hashCode = (hashCode + (field != null ? field.hashCode() : 0)) * 31;
        List infos = this.infos;
        if (infos != null) {
            infosHash = infos.hashCode();
        }
        return hashCode + infosHash;
    }

    @Override
    public String toString() {
        return "MovieRelation(name=" + this.name + ", tag=" + this.tag + ", infos=" + this.infos + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.name);
        parcel.writeString(this.tag);
        List<MovieItem> list = this.infos;
        // Writing flag 1 and then the size lets the reader tell null from empty: an empty list
        // writes 1 then 0, while null writes only 0.
        if (list != null) {
            parcel.writeInt(1);
            parcel.writeInt(list.size());
            for (MovieItem item : list) {
                item.writeToParcel(parcel, 0);
            }
            return;
        }
        parcel.writeInt(0);
    }
}
