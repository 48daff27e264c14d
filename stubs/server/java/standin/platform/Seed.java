// Stand-in data for the platform REST API (not available here): the catalogue the stand-in starts from
// (accounts, products, servers), read from a JSON file such as standin/seed.json.
package standin.platform;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Seed {
    public List<Account> accounts = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Server> servers = new ArrayList<>();

    public static Seed read(InputStream in) throws IOException {
        return new ObjectMapper().readValue(in, Seed.class);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Account {
        public UUID clientId;
        public String username, password, name;
        public List<String> emails = new ArrayList<>();
        public long trialMsecsLeft, prepaidMsecsLeft;
        public String primaryQiwiBankcardId;
        public boolean useMtsBilling, useSubscription, usePrepaid;
        public List<String> roles = new ArrayList<>();
    }

    /** cardPicture/pagePicture are image names; answers turn them into /_stub/images/{name}.png URLs. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Product {
        public UUID productId;
        public String title, displayName, publisher, developer, requiredAccount, licenseType, ageGroup;
        public String descriptionEn, descriptionRu, aliases, inShopUrl, metacriticScore;
        public String cardPicture, pagePicture;
    }

    /** state: LISTEN (ready), HANDSHAKE, BUSY, or anything else (e.g. OFFLINE, never free). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Server {
        public UUID serverId, ownerId;
        public String name, city, description;
        public double latitude, longitude;
        public List<String> groups = new ArrayList<>();
        public List<UUID> products = new ArrayList<>();
        public boolean published = true;
        public String state = "LISTEN";
        /** Set by the stand-in: the first of the server's six streaming ports. */
        public int basePort;
        /** Set by the stand-in: the session holding the server (HANDSHAKE/BUSY), or null. */
        public UUID currentSession;
    }
}
