/*
 * Parcelable pairing an int with a list, written as a framed object with the int as field 1 and
 * the list as field 2.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import parcel.ParcelableBase;
import writers.Callbacks;

public final class ResultListParcel extends ParcelableBase {
    public static final Parcelable.Creator<ResultListParcel> CREATOR = new ParcelCreator(0);

    public final int number;

    public final List items;

    /**
     * Arguments come as (items, number), the reverse of the field order.
     */
    public ResultListParcel(ArrayList items, int number) {
        this.number = number;
        this.items = items;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The offset from beginObject must be passed back to finishObject after both fields are
        // written.
        int o = Callbacks.beginObject(parcel, 20293);
        Callbacks.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.number);
        Callbacks.writeList(parcel, 2, this.items);
        Callbacks.finishObject(parcel, o);
    }
}
