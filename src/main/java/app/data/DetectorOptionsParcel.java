/*
 * Immutable carrier of four ints and one long that writes itself into a Parcel as a framed object,
 * one numbered field per value, with ids 1 to 5 in field order.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import writers.Callbacks;

public final class DetectorOptionsParcel extends ParcelableBase {
    public static final Parcelable.Creator<DetectorOptionsParcel> CREATOR = new androidx.activity.result.a_2(29);

    public final int firstValue;

    public final int secondValue;

    public final int thirdValue;

    public final int fourthValue;

    public final long fifthValue;

    public DetectorOptionsParcel(int firstValue, int secondValue, int thirdValue, int fourthValue, long fifthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObject returns a position that finishObject needs to close the frame, so every
        // field write must sit between the two calls.
        int o = Callbacks.beginObject(parcel, 20293);
        // The last argument tracks the width of the value written next: 4 before each writeInt,
        // and 8 before the writeLong of fifthValue.
        Callbacks.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.firstValue);
        Callbacks.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.secondValue);
        Callbacks.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.thirdValue);
        Callbacks.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.fourthValue);
        Callbacks.writeHeader(parcel, 5, 8);
        parcel.writeLong(this.fifthValue);
        Callbacks.finishObject(parcel, o);
    }
}
