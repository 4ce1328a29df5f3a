/*
 * Carries a named event with its parameters, origin and timestamp in milliseconds, and writes them
 * to an Android Parcel, with CREATOR as its Parcelable creator. One constructor takes every field,
 * and the other copies an existing event under a new timestamp.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class EventParcel extends SafeParcelableBase {
    public static final Parcelable.Creator<EventParcel> CREATOR = new EventParcelCreator();
    public final String name;
    public final EventParamsBundle params;
    public final String origin;
    public final long timestampMillis;

    public EventParcel(EventParcel other, long timestampMillis) {
        // A null source fails here; name, params and origin are assigned by reference, so params
        // is the same object as the source's.
        Checks.checkNotNull(other);
        this.name = other.name;
        this.params = other.params;
        this.origin = other.origin;
        this.timestampMillis = timestampMillis;
    }

    public final String toString() {
        // The timestamp is left out of this text.
        return "origin=" + this.origin + ",name=" + this.name + ",params=" + String.valueOf(this.params);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are written under ids 2 to 5, and finishObjectHeader must get the position that
        // beginObjectHeader returned.
        int a = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 2, this.name, false);
        ParcelWriter.writeParcelable(parcel, 3, this.params, i, false);
        ParcelWriter.writeString(parcel, 4, this.origin, false);
        ParcelWriter.writeLong(parcel, 5, this.timestampMillis);
        ParcelWriter.finishObjectHeader(parcel, a);
    }

    public EventParcel(String name, EventParamsBundle params, String origin, long timestampMillis) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestampMillis = timestampMillis;
    }
}
