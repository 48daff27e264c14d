package com.norvilix.eate.httpclient;

import org.parceler.IdentityCollection;

import parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserGeo$$Parcelable implements Parcelable, ParcelWrapper<UserGeo> {

  public static final Parcelable.Creator<UserGeo$$Parcelable> CREATOR = new ParcelCreator(13);
  private UserGeo userGeo;

  public UserGeo$$Parcelable(UserGeo userGeo) {
    this.userGeo = userGeo;
  }

  @Override
  public UserGeo getParcel() {
    return userGeo;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(userGeo, parcel, flags, new IdentityCollection());
  }

  /**
   * Always writes one int. Only when identity.getKey gives -1 do the three numbers follow, in the order
   * latitude, radius, longitude, which read must consume in that same order.
   */
  public static void write(UserGeo userGeo, Parcel parcel, int flags, IdentityCollection identity) {
    int id = identity.getKey(userGeo);
    if (id != -1) {
      parcel.writeInt(id);
    } else {
      parcel.writeInt(identity.put(userGeo));
      parcel.writeSerializable(userGeo.latitude);
      parcel.writeSerializable(userGeo.radius);
      parcel.writeSerializable(userGeo.longitude);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Mirrors write: the leading int decides whether fields follow, and the field order must stay
   * latitude, radius, longitude.
   */
  public static UserGeo read(Parcel parcel, IdentityCollection identity) {
    int id = parcel.readInt();
    if (identity.containsKey(id)) {
      if(identity.isReserved(id)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (UserGeo) identity.get(id);
    }
    int key = identity.reserve();
    // The instance goes to identity.put before its fields are read, and again under id afterwards.
    UserGeo userGeo = new UserGeo();
    identity.put(key, userGeo);
    userGeo.latitude =(java.lang.Number) parcel.readSerializable();
    userGeo.radius =(java.lang.Number) parcel.readSerializable();
    userGeo.longitude =(java.lang.Number) parcel.readSerializable();
    identity.put(id, userGeo);
    return userGeo;
  }

}
