/*
 * Server entry read from JSON with unknown properties ignored and marked for Parceler; Lombok
 * @Data supplies accessors.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import androidx.annotation.Keep;

import java.util.List;
import java.util.UUID;

import lombok.Data;

import org.parceler.Parcel;

@Parcel
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class ServerResponse {
	@JsonProperty("uuid")
	public UUID serverId;
	public String state;
	@JsonProperty("user_id")
	public UUID clientId;
	public String name;
	public Number longitude;
	public Number latitude;
	public Number distance;

	@JsonProperty("city_name")
	public String cityName;
	public String description;

	public List<String> groups_list;

	/**
	 * Returns null when groups_list is null, otherwise true only if the list holds the exact
	 * string "Free trial volunteers".
	 */
	public Boolean hasTrial(){
		if (groups_list == null) return null;
		return groups_list.contains("Free trial volunteers");
	}
}
