/*
 * Parcelable reward bonus made of a type string and an amount, read from the first object of a
 * JSON array and compared by both fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

public final class RewardBonus extends SafeParcelableBase {
    public static final Parcelable.Creator<RewardBonus> CREATOR = new RewardBonusCreator();
    public final String rbType;
    public final int rbAmount;

    public RewardBonus(String type, int amount) {
        this.rbType = type;
        this.rbAmount = amount;
    }

    public static RewardBonus fromJson(JSONArray array) throws JSONException {
        // Null or empty input gives null rather than an object, so callers must check the result.
        if (array == null || array.length() == 0) {
            return null;
        }
        // Only element 0 is read; optString and optInt supply defaults for missing keys, while a
        // first element that is not an object makes getJSONObject throw JSONException.
        return new RewardBonus(array.getJSONObject(0).optString("rb_type"), array.getJSONObject(0).optInt("rb_amount"));
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RewardBonus)) {
            return false;
        }
        RewardBonus rewardBonus = (RewardBonus) obj;
        return ObjectHelper.equal(this.rbType, rewardBonus.rbType) && ObjectHelper.equal(Integer.valueOf(this.rbAmount), Integer.valueOf(rewardBonus.rbAmount));
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances get equal hashes.
        return ObjectHelper.hashAll(this.rbType, Integer.valueOf(this.rbAmount));
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        String type = this.rbType;
        // The value from beginHeader is passed back to finishHeader, so both field writes, with
        // ids 2 and 3, must stay between these two calls.
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeString(parcel, 2, type, false);
        ParcelWriter.writeInt(parcel, 3, this.rbAmount);
        ParcelWriter.finishHeader(parcel, header);
    }
}
