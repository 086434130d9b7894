/*
 * Writes ll values to a Parcel and reads them back through CREATOR, checking that the three
 * constructor strings, including a null second one, are read back.
 */
package com.google.android.gms.internal.firebase_auth_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class llTest {

    @Test
    public void aParcelReadsBackIntoAnEqualValue() {
        ll read = roundTrip(new ll("first", "second", "third"));

        assertEquals("first", read.X());
        assertEquals("second", read.Y());
        assertEquals("third", read.a());
    }

    @Test
    public void aMissingStringReadsBackAsNull() {
        ll read = roundTrip(new ll("first", null, "third"));

        assertNull(read.Y());
        assertEquals("third", read.a());
    }

    private static ll roundTrip(ll value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Reading starts at the current position, which writing left at the end, so it is reset to
        // zero first.
        parcel.setDataPosition(0);
        ll read = ll.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the read, since the new value has already
        // been built from it.
        parcel.recycle();
        return read;
    }
}
