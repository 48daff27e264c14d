package com.norvilix.eate.service;

import org.parceler.IdentityCollection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import parcel.ParcelCreator;

public class StartedSessionEvent$$Parcelable implements Parcelable, ParcelWrapper<StartedSessionEvent> {

    private StartedSessionEvent startedSessionEvent;

    public StartedSessionEvent$$Parcelable(StartedSessionEvent event) {
        startedSessionEvent = event;
    }

    @Override
    public StartedSessionEvent getParcel() {
        return startedSessionEvent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(startedSessionEvent, parcel, flags, new IdentityCollection());
    }

    /**
     * Wire order is identity, port, ip, sessionToken, sessionId, and read() must follow it
     * exactly.
     */
    public static void write(StartedSessionEvent event, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(event);
        if (identity != -1) {
            // Already written: only its identity is stored
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(event));
            // -1 marks a null port
            if (event.port == null) {
                // For example, port 8080 is written as the ints 1, 8080, while a null port is the
                // single int -1 with nothing after it.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(event.port);
            }
            parcel.writeString(event.ip);
            parcel.writeSerializable(event.sessionToken);
            parcel.writeSerializable(event.sessionId);
        }
    }

    public static StartedSessionEvent read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity carries no field data, so the instance built earlier is returned.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (StartedSessionEvent) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        StartedSessionEvent event = new StartedSessionEvent();
        identityMap.put(reservation, event);
        // The flag is read first, and a second readInt() happens only when that flag is
        // non-negative.
        event.port = parcel.readInt() < 0 ? null : parcel.readInt();
        event.ip = parcel.readString();
        event.sessionToken = (UUID) parcel.readSerializable();
        event.sessionId = (UUID) parcel.readSerializable();
        identityMap.put(identity, event);
        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StartedSessionEvent$$Parcelable> CREATOR = new ParcelCreator(15);
}
