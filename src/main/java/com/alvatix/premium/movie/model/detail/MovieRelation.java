package com.alvatix.premium.movie.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvatix.premium.movie.model.home.MovieItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.download.ModelField;

/**
 * Parcelable value holding a name, a tag and an optional list of related movie items. Equality and
 * hashing are by value.
 */
public final class MovieRelation implements Parcelable {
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
            // The parcel layout must match writeToParcel exactly: name, tag, presence flag, count,
            // then each item.
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            String readString = parcel.readString();
            String readString2 = parcel.readString();
            ArrayList arrayList = (ArrayList) null;
            // A flag of 0 means infos was null, so it is rebuilt as null rather than as an empty
            // list.
            if (parcel.readInt() != 0) {
                int readInt = parcel.readInt();
                arrayList = new ArrayList(readInt);
                // Counts down from the stored size. For example, a count of 2 reads two items and
                // stops when readInt reaches 0.
                while (true) {
                    int i2 = readInt - 1;
                    if (readInt == 0) {
                        break;
                    }
                    arrayList.add((MovieItem) MovieItem.CREATOR.createFromParcel(parcel));
                    readInt = i2;
                }
            }
            return new MovieRelation(readString, readString2, arrayList);
        }

        @Override
        public Object[] newArray(int i) {
            return new MovieRelation[i];
        }
    }

    /**
     * name and tag must be non-null. The list may be null.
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
        String str = this.name;
        int i = 0;
        // Standard 31-multiplier combination, in which each null field contributes 0.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        str = this.tag;
        hashCode = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        List list = this.infos;
        if (list != null) {
            i = list.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        return "MovieRelation(name=" + this.name + ", tag=" + this.tag + ", infos=" + this.infos + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.name);
        parcel.writeString(this.tag);
        List<MovieItem> list = this.infos;
        // Layout for two items: name, tag, 1, 2, item, item. A null list writes only name, tag, 0.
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
