/*
 * Robolectric checks on ActivityResult: writing it to a Parcel and reading it back must keep the
 * result code and the Intent, a null Intent included, and toString must name RESULT_OK and
 * RESULT_CANCELED but print other codes as plain numbers.
 */
package activityresult;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {

    static ActivityResult roundTrip(ActivityResult result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without this rewind
        // createFromParcel would read from there.
        parcel.setDataPosition(0);
        return ActivityResult.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelKeepsCodeAndData() {
        ActivityResult withData = roundTrip(new ActivityResult(Activity.RESULT_OK, new Intent("pick").putExtra("id", "7")));
        assertEquals(Activity.RESULT_OK, withData.getResultCode());
        assertEquals("pick", withData.getData().getAction());
        assertEquals("7", withData.getData().getStringExtra("id"));

        // 5 is neither standard code, and a null data Intent must come back as null.
        ActivityResult withoutData = roundTrip(new ActivityResult(5, null));
        assertEquals(5, withoutData.getResultCode());
        assertNull(withoutData.getData());
    }

    @Test
    public void toStringNamesTheStandardCodes() {
        assertEquals("ActivityResult{resultCode=RESULT_OK, data=null}", new ActivityResult(Activity.RESULT_OK, null).toString());
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}", new ActivityResult(Activity.RESULT_CANCELED, null).toString());
        assertEquals("ActivityResult{resultCode=5, data=null}", new ActivityResult(5, null).toString());
    }
}
