package com.norvilix.eate.service;

import org.parceler.IdentityCollection;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilix.eate.httpclient.ProductResponse$$Parcelable;
import com.norvilix.eate.httpclient.ServerResponse$$Parcelable;
import com.norvilix.eate.httpclient.UserGeo$$Parcelable;

import java.util.UUID;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import parcel.ParcelCreator;

/**
 * Wraps a StartSessionEvent for Android parceling; write() and read() must visit the fields in
 * exactly the same order.
 */
public class StartSessionEvent$$Parcelable implements Parcelable, ParcelWrapper<StartSessionEvent> {

    private StartSessionEvent startSessionEvent;

    public StartSessionEvent$$Parcelable(StartSessionEvent event) {
        startSessionEvent = event;
    }

    @Override
    public StartSessionEvent getParcel() {
        return startSessionEvent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level parcel write starts from a new IdentityCollection.
        write(startSessionEvent, parcel, flags, new IdentityCollection());
    }

    public static void write(StartSessionEvent event, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(event);
        if (identity != -1) {
            // Already written: only its identity is stored
            parcel.writeInt(identity);
        } else {
            // The sequence below is the wire format and must match read() line for line; a swap
            // shifts every later value.
            parcel.writeInt(identityMap.put(event));
            parcel.writeSerializable(event.clientId);
            ProductResponse$$Parcelable.write(event.productResponse, parcel, flags, identityMap);
            parcel.writeSerializable(event.sessionToken);
            ServerResponse$$Parcelable.write(event.serverResponse, parcel, flags, identityMap);
            // Booleans go out as the ints 1 or 0, and read() treats only 1 as true.
            parcel.writeInt(event.force ? 1 : 0);
            parcel.writeSerializable(event.sessionId);
            parcel.writeInt(event.isTrial ? 1 : 0);
            UserGeo$$Parcelable.write(event.userGeo, parcel, flags, identityMap);
            parcel.writeInt(event.forceTest ? 1 : 0);
            parcel.writeSerializable(event.token);
        }
    }

    public static StartSessionEvent read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity means write() stored just that int, so no field data follows it.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (StartSessionEvent) identityMap.get(identity);
        }
        // The new event is registered before its nested objects are read, then registered again
        // under the stream identity once complete.
        int reservation = identityMap.reserve();
        StartSessionEvent event = new StartSessionEvent();
        identityMap.put(reservation, event);
        event.clientId = (UUID) parcel.readSerializable();
        event.productResponse = ProductResponse$$Parcelable.read(parcel, identityMap);
        event.sessionToken = (UUID) parcel.readSerializable();
        event.serverResponse = ServerResponse$$Parcelable.read(parcel, identityMap);
        event.force = parcel.readInt() == 1;
        event.sessionId = (UUID) parcel.readSerializable();
        event.isTrial = parcel.readInt() == 1;
        event.userGeo = UserGeo$$Parcelable.read(parcel, identityMap);
        event.forceTest = parcel.readInt() == 1;
        event.token = (UUID) parcel.readSerializable();
        identityMap.put(identity, event);
        return event;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Parcelable.Creator<StartSessionEvent$$Parcelable> CREATOR = new ParcelCreator(14);
}
