/*
 * Flattens a ProductResponse into an Android Parcel and rebuilds it from one, so the object can
 * pass through Parcelable-based APIs. writeToParcel starts a fresh IdentityCollection and hands
 * off to the static write, and read is the mirror that takes its map from the caller. Each
 * instance gets an integer key: its first appearance writes the key and then fifteen fields, and a
 * repeat writes only the key. Parcel values carry no names, so the field order in write and read
 * must stay identical.
 */
package com.norvilix.eate.httpclient;

import org.parceler.IdentityCollection;

import parcel.ParcelCreator;

import org.parceler.ParcelWrapper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;
import org.parceler.ParcelerRuntimeException;

public class ProductResponse$$Parcelable
implements Parcelable, ParcelWrapper<ProductResponse>
{
    public static final Parcelable.Creator<ProductResponse$$Parcelable> CREATOR = new ParcelCreator(11);
    /**
     * The wrapped object. getParcel returns this same reference.
     */
    private ProductResponse productResponse;

    public int describeContents() {
        return 0;
    }

    public ProductResponse getParcel() {
        return productResponse;
    }

    public ProductResponse$$Parcelable(ProductResponse productResponse) {
        this.productResponse = productResponse;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A new IdentityCollection for each top-level write means keys are shared only within this
        // one parcel operation.
        write(productResponse, parcel, i, new IdentityCollection());
    }

    public static void write(ProductResponse productResponse, Parcel parcel, int i, IdentityCollection parcelIdentityMap) {
        // getKey gives -1 for an instance not yet in the map. Any other value means it was already
        // written in this pass, so only its key goes out.
        int n = parcelIdentityMap.getKey(productResponse);
        if (n != -1) {
            parcel.writeInt(n);
        } else {
            // put registers the instance and returns its new key. The key is written before the
            // fields so that read can recognise later repeats.
            parcel.writeInt(parcelIdentityMap.put(productResponse));
            parcel.writeString(productResponse.metacriticScore);
            parcel.writeString(productResponse.descriptionEn);
            parcel.writeString(productResponse.aliases);
            // productId is the only non-String field: it goes through writeSerializable, and read
            // casts it back to UUID.
            parcel.writeSerializable(productResponse.productId);
            parcel.writeString(productResponse.pagePicture);
            parcel.writeString(productResponse.displayName);
            parcel.writeString(productResponse.ageGroup);
            parcel.writeString(productResponse.title);
            parcel.writeString(productResponse.requiredAccount);
            parcel.writeString(productResponse.licenseType);
            parcel.writeString(productResponse.cardPicture);
            parcel.writeString(productResponse.inShopUrl);
            parcel.writeString(productResponse.publisher);
            parcel.writeString(productResponse.developer);
            parcel.writeString(productResponse.descriptionRu);
        }
    }

    public static ProductResponse read(Parcel parcel, IdentityCollection parcelIdentityMap) {
        // The first int is the key that write emitted. If that key is already in the map, the
        // instance was rebuilt earlier in this read, so the same object is returned.
        int n = parcel.readInt();
        if (parcelIdentityMap.containsKey(n)) {
            // If isReserved(n) holds, reading stops with ParcelerRuntimeException, which the message calls an instance loop.
            if (parcelIdentityMap.isReserved(n)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ProductResponse)parcelIdentityMap.get(n);
        }
        // A new instance is stored under a reserved key before its fields are read, then under the
        // stream key n once all fields are set.
        int n2 = parcelIdentityMap.reserve();
        ProductResponse productResponse = new ProductResponse();
        parcelIdentityMap.put(n2, productResponse);
        productResponse.metacriticScore = parcel.readString();
        productResponse.descriptionEn = parcel.readString();
        productResponse.aliases = parcel.readString();
        productResponse.productId = (UUID)parcel.readSerializable();
        productResponse.pagePicture = parcel.readString();
        productResponse.displayName = parcel.readString();
        productResponse.ageGroup = parcel.readString();
        productResponse.title = parcel.readString();
        productResponse.requiredAccount = parcel.readString();
        productResponse.licenseType = parcel.readString();
        productResponse.cardPicture = parcel.readString();
        productResponse.inShopUrl = parcel.readString();
        productResponse.publisher = parcel.readString();
        productResponse.developer = parcel.readString();
        productResponse.descriptionRu = parcel.readString();
        parcelIdentityMap.put(n, productResponse);
        return productResponse;
    }
}
