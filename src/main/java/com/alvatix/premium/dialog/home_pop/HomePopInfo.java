/*
 * Holds one record of nine values that Gson fills from JSON keys named in the SerializedName
 * annotations, and that Android can carry between components as a Parcelable. isActive decides
 * whether the record applies now: id and image must be non-empty and the current time in seconds
 * must fall within the start and end bounds. writeToParcel and HomePopInfoCreator.createFromParcel
 * must handle the fields in the same order, or values land in the wrong fields. Equality and
 * hashing cover all nine fields.
 */
package com.alvatix.premium.dialog.home_pop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class HomePopInfo implements Parcelable {

   @SerializedName("id")
   private final String id;
   @SerializedName("intent")
   private final String intent;
   @SerializedName("image")
   private final String image;
   @SerializedName("extra_for_log")
   private final String extraForLog;
   @SerializedName("start_time")
   private final long startTime;
   @SerializedName("end_time")
   private final long endTime;
   @SerializedName("total_pop_count")
   private final int totalPopCount;
   @SerializedName("install_time_bigger_than")
   private final int installTimeBiggerThan;
   @SerializedName("launch_count_bigger_than")
   private final int launchCountBiggerThan;
   /**
    * Android rebuilds instances from a Parcel through this static field, which must be named
    * CREATOR.
    */
   public static final android.os.Parcelable.Creator CREATOR = (android.os.Parcelable.Creator)(new HomePopInfo.HomePopInfoCreator());

   public final String getId() {
      return this.id;
   }

   public final String getIntent() {
      return this.intent;
   }

   public final String getImage() {
      return this.image;
   }

   public final String getExtraForLog() {
      return this.extraForLog;
   }

   public final int getTotalPopCount() {
      return this.totalPopCount;
   }

   public final int getInstallTimeBiggerThan() {
      return this.installTimeBiggerThan;
   }

   public final int getLaunchCountBiggerThan() {
      return this.launchCountBiggerThan;
   }

   public final boolean isActive() {
      // Integer division truncates toward zero, so 5999 ms becomes 5 seconds.
      long currentSeconds = System.currentTimeMillis() / 1000L;
      // TextUtils.isEmpty treats null and "" alike; both bounds are inclusive, so with startTime
      // 100 and endTime 200 a time of 200 is active and 201 is not; an all-default instance (null
      // id, both bounds 0) is never active.
      return !TextUtils.isEmpty(this.id) && !TextUtils.isEmpty(this.image) && currentSeconds >= this.startTime && currentSeconds <= this.endTime;
   }

   @Override
   public String toString() {
      return "HomePopInfo(id=" + this.id + ", intent=" + this.intent + ", image=" + this.image + ", extra=" + this.extraForLog + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", totalPopCount=" + this.totalPopCount + ", installTimeBiggerThan=" + this.installTimeBiggerThan + ", launchCountBiggerThan=" + this.launchCountBiggerThan + ")";
   }

   public HomePopInfo(String id, String intent, String image, String extraForLog, long startTime, long endTime, int totalPopCount, int installTimeBiggerThan, int launchCountBiggerThan) {
      this.id = id;
      this.intent = intent;
      this.image = image;
      this.extraForLog = extraForLog;
      this.startTime = startTime;
      this.endTime = endTime;
      this.totalPopCount = totalPopCount;
      this.installTimeBiggerThan = installTimeBiggerThan;
      this.launchCountBiggerThan = launchCountBiggerThan;
   }

   // Each set bit of defaultsMask replaces the matching parameter with its default value.
   public HomePopInfo(String id, String intent, String image, String extraForLog, long startTime, long endTime, int totalPopCount, int installTimeBiggerThan, int launchCountBiggerThan, int defaultsMask, DefaultConstructorMarker marker) {
      // Bit 1 maps to id and each later parameter doubles the bit, up to 256 for
      // launchCountBiggerThan, so a mask of 511 (all nine bits) replaces every argument.
      this((defaultsMask & 1) != 0 ? (String)null : id,
           (defaultsMask & 2) != 0 ? (String)null : intent,
           (defaultsMask & 4) != 0 ? (String)null : image,
           (defaultsMask & 8) != 0 ? (String)null : extraForLog,
           (defaultsMask & 16) != 0 ? 0L : startTime,
           (defaultsMask & 32) != 0 ? 0L : endTime,
           (defaultsMask & 64) != 0 ? 0 : totalPopCount,
           (defaultsMask & 128) != 0 ? 0 : installTimeBiggerThan,
           (defaultsMask & 256) != 0 ? 0 : launchCountBiggerThan);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof HomePopInfo) {
            HomePopInfo info = (HomePopInfo)other;
            // Intrinsics.areEqual compares null-safely, so two null strings count as equal.
            if(Intrinsics.areEqual(this.id, info.id) && Intrinsics.areEqual(this.intent, info.intent) && Intrinsics.areEqual(this.image, info.image) && Intrinsics.areEqual(this.extraForLog, info.extraForLog) && this.startTime == info.startTime && this.endTime == info.endTime && this.totalPopCount == info.totalPopCount && this.installTimeBiggerThan == info.installTimeBiggerThan && this.launchCountBiggerThan == info.launchCountBiggerThan) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      String value = this.id;
      int result = 0;
      // Each string adds its hashCode, or 0 when null, before the running total is multiplied by
      // 31; int overflow simply wraps.
      int partial = (value != null?value.hashCode():0) * 31;
      value = this.intent;
      partial = (partial + (value != null?value.hashCode():0)) * 31;
      value = this.image;
      partial = (partial + (value != null?value.hashCode():0)) * 31;
      value = this.extraForLog;
      if(value != null) {
         result = value.hashCode();
      }

      result = (partial + result) * 31;
      // Folds the 64-bit value into 32 bits by XORing its high and low halves.
      partial = (int)(this.startTime ^ this.startTime >>> 32);
      // Declared as short but promoted to int in the arithmetic below, so it acts as the usual 31.
      short multiplier = 31;
      result = ((result + partial) * multiplier + (int)(this.endTime ^ this.endTime >>> 32)) * multiplier + this.totalPopCount;
      return (result * multiplier + this.installTimeBiggerThan) * multiplier + this.launchCountBiggerThan;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Fails at once when parcel is null instead of on the first write.
      Intrinsics.checkParameterIsNotNull(parcel, "parcel");
      // Order here is four strings, two longs, then three ints; createFromParcel reads back in
      // exactly this order.
      parcel.writeString(this.id);
      parcel.writeString(this.intent);
      parcel.writeString(this.image);
      parcel.writeString(this.extraForLog);
      parcel.writeLong(this.startTime);
      parcel.writeLong(this.endTime);
      parcel.writeInt(this.totalPopCount);
      parcel.writeInt(this.installTimeBiggerThan);
      parcel.writeInt(this.launchCountBiggerThan);
   }

   public HomePopInfo() {
      // Passes mask 511, so every field gets its default: null strings and zero numbers.
      this((String)null, (String)null, (String)null, (String)null, 0L, 0L, 0, 0, 0, 511, (DefaultConstructorMarker)null);
   }

   public static final class HomePopInfoCreator implements android.os.Parcelable.Creator {
      @Override
      public final Object createFromParcel(Parcel in) {
         Intrinsics.checkParameterIsNotNull(in, "in");
         // Java evaluates constructor arguments left to right, so the reads follow the order
         // writeToParcel used.
         return new HomePopInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong(), in.readInt(), in.readInt(), in.readInt());
      }

      @Override
      public final Object[] newArray(int size) {
         // Returns an array of nulls of the requested size for Parcel to fill.
         return new HomePopInfo[size];
      }
   }
}
