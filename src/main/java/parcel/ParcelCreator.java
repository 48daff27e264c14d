package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilix.eate.httpclient.ProductResponse$$Parcelable;
import com.norvilix.eate.httpclient.ServerResponse$$Parcelable;
import com.norvilix.eate.httpclient.UserGeo$$Parcelable;
import com.norvilix.eate.service.StartSessionEvent$$Parcelable;
import com.norvilix.eate.service.StartedSessionEvent$$Parcelable;

import org.parceler.IdentityCollection;

/**
 * The CREATOR of the hand-kept $$Parcelable wrappers, one kind per wrapper: 11 ProductResponse,
 * 12 ServerResponse, 13 UserGeo, 14 StartSessionEvent, 15 StartedSessionEvent. Each read starts
 * from a new IdentityCollection, as writeToParcel does.
 */
public final class ParcelCreator implements Parcelable.Creator {

    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel p) {
        switch (this.kind) {
            case 11:
                return new ProductResponse$$Parcelable(ProductResponse$$Parcelable.read(p, new IdentityCollection()));
            case 12:
                return new ServerResponse$$Parcelable(ServerResponse$$Parcelable.read(p, new IdentityCollection()));
            case 13:
                return new UserGeo$$Parcelable(UserGeo$$Parcelable.read(p, new IdentityCollection()));
            case 14:
                return new StartSessionEvent$$Parcelable(StartSessionEvent$$Parcelable.read(p, new IdentityCollection()));
            default:
                return new StartedSessionEvent$$Parcelable(StartedSessionEvent$$Parcelable.read(p, new IdentityCollection()));
        }
    }

    @Override
    public Object[] newArray(int n) {
        switch (this.kind) {
            case 11:
                return new ProductResponse$$Parcelable[n];
            case 12:
                return new ServerResponse$$Parcelable[n];
            case 13:
                return new UserGeo$$Parcelable[n];
            case 14:
                return new StartSessionEvent$$Parcelable[n];
            default:
                return new StartedSessionEvent$$Parcelable[n];
        }
    }
}
