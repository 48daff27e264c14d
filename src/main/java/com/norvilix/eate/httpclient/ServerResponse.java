package com.norvilix.eate.httpclient;

import N0.FieldName;
import N0.IgnoreUnknownProperties;
import c.MarkerAnnotation;

import java.util.List;
import java.util.UUID;

import lombok.Data;

import org.parceler.Parcel;

@Parcel
@Data
@IgnoreUnknownProperties(ignoreUnknown = true)
@MarkerAnnotation
public class ServerResponse {
	@FieldName("uuid")
	public UUID serverId;
	public String state;
	@FieldName("user_id")
	public UUID clientId;
	public String name;
	public Number longitude;
	public Number latitude;
	public Number distance;

	@FieldName("city_name")
	public String cityName;
	public String description;

	public List<String> groups_list;

	/**
	 * Three-valued: null when groups_list is absent, otherwise whether it holds this exact,
	 * case-sensitive group name.
	 */
	public Boolean hasTrial(){
		if (groups_list == null) return null;
		return groups_list.contains("Free trial volunteers");
	}
}
