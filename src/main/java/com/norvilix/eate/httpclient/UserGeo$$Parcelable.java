package com.norvilix.eate.httpclient;

import I2.f0_2;

import parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public class UserGeo$$Parcelable implements Parcelable, f0_2 {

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
    write(userGeo, parcel, flags, new I2.a());
  }

  /**
   * Always writes one int. Only when identity.b gives -1 do the three numbers follow, in the order
   * latitude, radius, longitude, which read must consume in that same order.
   */
  public static void write(UserGeo userGeo, Parcel parcel, int flags, I2.a identity) {
    int id = identity.b(userGeo);
    if (id != -1) {
      parcel.writeInt(id);
    } else {
      parcel.writeInt(identity.d(userGeo));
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
  public static UserGeo read(Parcel parcel, I2.a identity) {
    int id = parcel.readInt();
    if (identity.a(id)) {
      if(identity.c(id)) {
        throw new F2.g_2("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (UserGeo) identity.a.get(id);
    }
    int key = identity.d(I2.a.b);
    // The instance goes to identity.e before its fields are read, and again under id afterwards.
    UserGeo userGeo = new UserGeo();
    identity.e(key, userGeo);
    userGeo.latitude =(java.lang.Number) parcel.readSerializable();
    userGeo.radius =(java.lang.Number) parcel.readSerializable();
    userGeo.longitude =(java.lang.Number) parcel.readSerializable();
    identity.e(id, userGeo);
    return userGeo;
  }

}
