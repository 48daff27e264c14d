/*
 * Holds one product's catalogue data in public fields. Jackson fills it from JSON and ignores
 * unknown properties, Lombok @Data adds accessors, equals and hashCode, @Parcel pairs it with
 * ProductResponse$$Parcelable, and @Keep protects it from code shrinking.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import androidx.annotation.Keep;

import java.util.UUID;

import lombok.Data;

import org.parceler.Parcel;

@Parcel
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Keep
public class ProductResponse
{
    public UUID productId;
    public String title;
    public String displayName;
    public String publisher;
    public String developer;
    public String requiredAccount;
    public String licenseType;
    public String ageGroup;
    public String descriptionEn;
    public String descriptionRu;
    public String aliases;
    public String inShopUrl;
    public String metacriticScore;
    public String cardPicture;
    public String pagePicture;
}
