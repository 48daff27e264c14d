/*
 * Jackson-mapped record for one server endpoint: a UUID, a server UUID, an IP, a city, a port and
 * a priority. Unknown JSON properties are skipped, "base_port" maps to port and "server_id" to
 * serverId, and the other fields use their own names. equals and hashCode both cover all six
 * fields and treat null values as equal only to null.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndpointResponse {

    /**
     * A subclass that overrides this can refuse equality with the base type, which keeps equals
     * symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof EndpointResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EndpointResponse)) {
            return false;
        }
        EndpointResponse other = (EndpointResponse) o;
        // Asks the other object rather than this one, so a subclass that narrows canEqual also
        // rejects a comparison started from a base instance.
        if (!other.canEqual(this)) {
            return false;
        }
        Integer this_port = getPort();
        Integer other_port = other.getPort();
        if (this_port == null ? other_port != null : !this_port.equals(other_port)) {
            return false;
        }
        Integer this_priority = getPriority();
        Integer other_priority = other.getPriority();
        if (this_priority == null ? other_priority != null : !this_priority.equals(other_priority)) {
            return false;
        }
        UUID this_uuid = getUuid();
        UUID other_uuid = other.getUuid();
        if (this_uuid == null ? other_uuid != null : !this_uuid.equals(other_uuid)) {
            return false;
        }
        UUID this_server_id = getServerId();
        UUID other_server_id = other.getServerId();
        if (this_server_id == null ? other_server_id != null : !this_server_id.equals(other_server_id)) {
            return false;
        }
        String this_ip = getIp();
        String other_ip = other.getIp();
        if (this_ip == null ? other_ip != null : !this_ip.equals(other_ip)) {
            return false;
        }
        String this_city = getCity();
        String other_city = other.getCity();
        if (this_city == null ? other_city != null : !this_city.equals(other_city)) {
            return false;
        }
        return true;
    }

    public String getCity() {
        return this.city;
    }

    public String getIp() {
        return this.ip;
    }

    public Integer getPort() {
        return this.port;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public UUID getServerId() {
        return this.serverId;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public int hashCode() {
        int i;
        Integer $port = getPort();
        // Each field adds 59 times the running total plus its hash, with 43 standing in for null.
        // All fields null: 43+59 = 102, then 102*59+43 = 6061, and so on; later steps wrap on int
        // overflow, which hashing allows.
        int result2 = ($port == null ? 43 : $port.hashCode()) + 59;
        Integer $priority = getPriority();
        int result3 = (result2 * 59) + ($priority == null ? 43 : $priority.hashCode());
        UUID $uuid = getUuid();
        int result4 = (result3 * 59) + ($uuid == null ? 43 : $uuid.hashCode());
        UUID $server_id = getServerId();
        int result5 = (result4 * 59) + ($server_id == null ? 43 : $server_id.hashCode());
        String $ip = getIp();
        int result6 = (result5 * 59) + ($ip == null ? 43 : $ip.hashCode());
        String $city = getCity();
        int i2 = result6 * 59;
        if ($city != null) {
            i = $city.hashCode();
        } else {
            i = 43;
        }
        return i2 + i;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The setter and the field both carry the name, so Jackson reads "base_port" into port
     * whichever accessor it picks.
     */
    @JsonProperty("base_port")
    public void setPort(Integer port) {
        this.port = port;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @JsonProperty("server_id")
    public void setServerId(UUID serverId) {
        // Jackson parses the JSON string into a UUID; text that is not a valid UUID makes
        // deserialization fail.
        this.serverId = serverId;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String toString() {
        return "EndpointResponse(uuid=" + getUuid() + ", serverId=" + getServerId() + ", ip=" + getIp() + ", city=" + getCity() + ", port=" + getPort() + ", priority=" + getPriority() + ")";
    }

    @JsonProperty("base_port")
    public Integer port;

    @JsonProperty("server_id")
    public UUID serverId;

    public String city;

    public UUID uuid;

    public String ip;

    public Integer priority;
}
