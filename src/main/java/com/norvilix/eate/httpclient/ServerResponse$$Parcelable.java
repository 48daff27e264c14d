/*
 * Converts a ServerResponse to and from an Android Parcel. writeToParcel starts write with a fresh
 * IdentityCollection. write emits an id and, the first time an object is seen, its fields in a
 * fixed order, which read consumes in the same order. read uses the id either to return an
 * instance already built from this parcel or to build a new one, reserving its id first.
 */
package com.norvilix.eate.httpclient;

import org.parceler.ParcelerRuntimeException;

import org.parceler.ParcelWrapper;

import parcel.ParcelCreator;

import org.parceler.IdentityCollection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.UUID;

public class ServerResponse$$Parcelable
    implements Parcelable, ParcelWrapper<ServerResponse>
{

  private ServerResponse serverResponse;

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<ServerResponse$$Parcelable> CREATOR = new ParcelCreator(12);

  public ServerResponse$$Parcelable(ServerResponse serverResponse)
  {
    this.serverResponse = serverResponse;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    write(serverResponse, parcel, flags, new IdentityCollection());
  }

  public static void write(ServerResponse serverResponse, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey gives -1 for an object not yet written under this map; otherwise only the earlier id
    // is written, so a repeated instance is stored once.
    int identity = identityMap.getKey(serverResponse);
    if (identity != (-1)) {
      parcel.writeInt(identity);
    } else {
      int nextId = identityMap.put(serverResponse);
      parcel.writeInt(nextId);
      // This field order must match read exactly, because a Parcel stores no field names and
      // reordering either side shifts every later value.
      parcel.writeSerializable(serverResponse.clientId);
      parcel.writeSerializable(serverResponse.distance);
      parcel.writeString(serverResponse.cityName);
      parcel.writeSerializable(serverResponse.latitude);
      parcel.writeString(serverResponse.name);
      parcel.writeString(serverResponse.description);
      parcel.writeString(serverResponse.state);
      // A null list is written as size -1 so read can restore null rather than an empty list; for
      // example ["a","b"] writes 2, "a", "b".
      if (serverResponse.groups_list == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(serverResponse.groups_list.size());
        for (String group : serverResponse.groups_list) {
          parcel.writeString(group);
        }
      }
      parcel.writeSerializable(serverResponse.serverId);
      parcel.writeSerializable(serverResponse.longitude);
    }
  }

  public int describeContents()
  {
    return 0;
  }

  public ServerResponse getParcel()
  {
    return serverResponse;
  }

  public static ServerResponse read(Parcel parcel, IdentityCollection identityMap)
  {
    int id = parcel.readInt();
    // A known id means the object came earlier in this parcel, and a reserved id means it is still
    // being built.
    if (identityMap.containsKey(id)) {
      if (identityMap.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ServerResponse) identityMap.get(id);
    } else {
      // The empty object is registered under a reserved id before any field is read, so a nested
      // reference back to it can resolve.
      int reservedId = identityMap.reserve();
      ServerResponse serverResponse = new ServerResponse();
      identityMap.put(reservedId, serverResponse);
      serverResponse.clientId = (UUID) parcel.readSerializable();
      serverResponse.distance = (Number) parcel.readSerializable();
      serverResponse.cityName = parcel.readString();
      serverResponse.latitude = (Number) parcel.readSerializable();
      serverResponse.name = parcel.readString();
      serverResponse.description = parcel.readString();
      serverResponse.state = parcel.readString();
      int size = parcel.readInt();
      ArrayList<String> groups;
      // A negative size, the -1 written for a null list, restores null.
      if (size < 0) {
        groups = null;
      } else {
        groups = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          groups.add(parcel.readString());
        }
      }
      serverResponse.groups_list = groups;
      serverResponse.serverId = (UUID) parcel.readSerializable();
      serverResponse.longitude = (Number) parcel.readSerializable();
      identityMap.put(id, serverResponse);
      return serverResponse;
    }
  }
}
