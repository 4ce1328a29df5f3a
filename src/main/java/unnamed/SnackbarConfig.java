/*
 * Parcelable value that lets a snackbar's settings travel in an Intent or Bundle: writeToParcel
 * writes the four fields in a fixed order and the private constructor reads them back in the same
 * order, so the two must stay matched.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snackbar one screen hands to another in its result: text, action button (string resource, 0
 * for none), duration and whether a tap on it dismisses it.
 */
public final class SnackbarConfig implements Parcelable {

    public final String text;
    public final int actionRes;
    public final SnackbarDuration duration;
    public final boolean dismissOnTap;

    public SnackbarConfig(String text, int actionRes, SnackbarDuration duration, boolean dismissOnTap) {
        this.text = text;
        this.actionRes = actionRes;
        this.duration = duration;
        this.dismissOnTap = dismissOnTap;
    }

    private SnackbarConfig(Parcel in) {
        this.text = in.readString();
        this.actionRes = in.readInt();
        // The duration travels as its ordinal, so writer and reader must share the same
        // SnackbarDuration constant order.
        this.duration = SnackbarDuration.values()[in.readInt()];
        // The boolean travels as 1 or 0; any non-zero int reads back as true.
        this.dismissOnTap = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(actionRes);
        dest.writeInt(duration.ordinal());
        dest.writeInt(dismissOnTap ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<SnackbarConfig> CREATOR = new Creator<SnackbarConfig>() {
        @Override
        public SnackbarConfig createFromParcel(Parcel in) {
            return new SnackbarConfig(in);
        }

        @Override
        public SnackbarConfig[] newArray(int size) {
            return new SnackbarConfig[size];
        }
    };
}
