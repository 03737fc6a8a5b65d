/*
 * Pairs an activity's integer result code with an optional Intent and makes the pair Parcelable.
 * writeToParcel writes the code, then a 0/1 presence flag, then the Intent only when it is
 * present. The Parcel constructor reads these back in the same order, and CREATOR sends all
 * unparceling through that constructor. toString uses the shared static formatter so that the
 * standard codes print by name.
 */
package activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a result code and the data Intent returned from an activity.
 */
public final class ActivityResult implements Parcelable {

    /**
     * One formatter is shared by every instance; the null argument only picks the public
     * constructor, which delegates to the private one.
     */
    public static final ResultCodeFormatter formatter = new ResultCodeFormatter(null);

    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ActivityResult(parcel);
        }

        @Override
        public ActivityResult[] newArray(int i) {
            return new ActivityResult[i];
        }
    };

    public final Intent getData() {
        return data;
    }

    /**
     * Returns one of the standard result codes {@link android.app.Activity#RESULT_OK} or
     * {@link android.app.Activity#RESULT_CANCELED} or an implementation-defined code.
     */
    public final int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityResult{" +
                "resultCode=" + formatter.resultCodeName(resultCode) +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(resultCode);
        // The flag tells the reader whether Intent bytes follow. For example, code -1 with no data
        // writes -1, then 0, and nothing else.
        dest.writeInt(this.data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }

    public ActivityResult(Parcel parcel) {
        // Java evaluates arguments left to right, so the code is read before the flag and the
        // Intent. This must mirror the order in writeToParcel, or every field read after it is
        // misaligned.
        this(parcel.readInt(), parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel));
    }

    public static final class ResultCodeFormatter {

        public ResultCodeFormatter(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Any code other than RESULT_OK and RESULT_CANCELED, such as 5, prints as its number.
         */
        public final String resultCodeName(int resultCode) {
            // RESULT_OK is -1 and RESULT_CANCELED is 0, so -1 prints "RESULT_OK" and 0 prints
            // "RESULT_CANCELED".
            switch (resultCode) {
                case Activity.RESULT_OK:
                    return "RESULT_OK";
                case Activity.RESULT_CANCELED:
                    return "RESULT_CANCELED";
                default:
                    return String.valueOf(resultCode);
            }
        }

        private ResultCodeFormatter() {
        }
    }
}
