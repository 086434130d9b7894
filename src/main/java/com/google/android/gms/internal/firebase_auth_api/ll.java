/*
 * Holds three strings and writes them to an Android Parcel in safe-parcel format, each under its
 * own numbered field id.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ll extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ll> CREATOR = new ml();

    private final String n;

    private final String p;

    private final String o;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids follow constructor order rather than declaration order: first argument is id 1, the
        // second (field o) id 2, the third (field p) id 3; passing false means a null string is
        // left out instead of written.
        SafeParcelWriter.writeString(parcel, 1, this.n, false);
        SafeParcelWriter.writeString(parcel, 2, this.o, false);
        SafeParcelWriter.writeString(parcel, 3, this.p, false);
        // Writes the object's total size back into the header begun at headerStart, so it must
        // come after every field.
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
    
    /**
     * The second argument goes to o and the third to p, so Y returns the second and a returns the
     * third.
     */
    public ll(final String first, final String second, final String third) {
        this.n = first;
        this.o = second;
        this.p = third;
    }
    
    public final String X() {
        return this.n;
    }
    
    public final String Y() {
        return this.o;
    }
    
    public final String a() {
        return this.p;
    }
}
