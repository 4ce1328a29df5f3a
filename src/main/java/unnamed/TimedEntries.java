/*
 * Holds an array of x07 entries with a presentation time in microseconds, and is Parcelable with
 * ky6 as its CREATOR. Appending never alters an instance: appendEntries and appendMetadata return
 * either this or a new instance over a fresh array copy. Parceling writes the entry count, each
 * entry and then the time, and the Parcel constructor reads them back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public final class TimedEntries implements Parcelable{
    public static final Creator<TimedEntries> CREATOR = new ky6();
    public final x07[] entries;

    public final long presentationTimeUs;
    public final int getEntryCount() {
        return this.entries.length;
    }

    /**
     * An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
     */
    public final x07 getEntry(int index) {
        return this.entries[index];
    }

    /**
     * Keeps this instance's time; for example, 2 existing entries plus 3 new ones give a 5-slot
     * copy with the new ones at indices 2 to 4.
     */
    public final TimedEntries appendEntries(x07... entriesToAppend) {
        if (entriesToAppend.length == 0) {
            return this;
        } else {
            long newPresentationTimeUs = this.presentationTimeUs;
            x07[] newEntries = this.entries;
            int unusedValue = sea.a;
            int i = newEntries.length;
            newEntries = Arrays.copyOf(newEntries, i + entriesToAppend.length);
            System.arraycopy(entriesToAppend, 0, newEntries, i, entriesToAppend.length);
            return new TimedEntries(newPresentationTimeUs, (x07[])newEntries);
        }
    }

    /**
     * Only the other's entries are appended and its presentationTimeUs is dropped; null returns
     * this.
     */
    public final TimedEntries appendMetadata(TimedEntries metadataToAppend) {
        if (metadataToAppend == null) {
            return this;
        } else {
            return this.appendEntries((x07[])metadataToAppend.entries);
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (TimedEntries.class != o.getClass()) {
            return false;
        } else {
            TimedEntries other = (TimedEntries)o;
            // Requires the exact same class, element-wise equal arrays and equal times.
            return Arrays.equals(this.entries, other.entries) && this.presentationTimeUs == other.presentationTimeUs;
        }
    }

    public final int hashCode() {
        int hash = Arrays.hashCode(this.entries);
        long time = this.presentationTimeUs;
        // Folds the 64-bit time into 32 bits by XOR of its halves; for example, time 1 gives 1, so
        // the result is arrayHash * 31 + 1.
        int i = (int)(time ^ time >>> 32);
        return hash * 31 + i;
    }

    public final String toString() {
        long time = this.presentationTimeUs;
        // When the time equals this value, the field is left out; the List constructor sets
        // exactly this value.
        String string = time == -9223372036854775807L ? "" : ", presentationTimeUs=" + time;
        return "entries=" + Arrays.toString(this.entries) + string;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.entries.length);
        for (x07 entry : this.entries) {
            dest.writeParcelable(entry, 0);
        }

        dest.writeLong(this.presentationTimeUs);
    }

    public TimedEntries(List entries) {
        this(-9223372036854775807L, (x07[])((x07[])entries.toArray(new x07[0])));
    }

    /**
     * Stores the given array as is, so later changes the caller makes to it show up here.
     */
    public TimedEntries(long presentationTimeUs, x07... entries) {
        this.presentationTimeUs = presentationTimeUs;
        this.entries = entries;
    }

    public TimedEntries(Parcel parcel) {
        // Reads in the order writeToParcel wrote: count, entries, then time; changing one side
        // alone breaks the other.
        this.entries = new x07[parcel.readInt()];

        // Read entries
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = (x07) parcel.readParcelable(x07.class.getClassLoader());
        }

        // Read presentationTimeUs
        this.presentationTimeUs = parcel.readLong();
    }

}
