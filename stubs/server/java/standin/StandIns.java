// Stand-ins for the servers that are not available here: starts the platform REST / web account
// stand-in and the streaming stand-in on 127.0.0.1 from a seed file, for the tests and the start run.
package standin;

import standin.platform.PlatformStandIn;
import standin.platform.Seed;
import standin.stream.StreamStandIn;

import java.io.IOException;
import java.io.InputStream;

public final class StandIns {
    public static final String SEED_RESOURCE = "/standin/seed.json";

    public final StreamStandIn stream = new StreamStandIn();
    public final PlatformStandIn platform = new PlatformStandIn(stream);

    private StandIns() {
    }

    /** Both stand-ins on a free port, seeded from standin/seed.json on the class path. */
    public static StandIns start() throws IOException {
        try (InputStream seed = StandIns.class.getResourceAsStream(SEED_RESOURCE)) {
            if (seed == null) {
                throw new IOException(SEED_RESOURCE + " is not on the class path");
            }
            StandIns standIns = new StandIns();
            standIns.platform.seed(Seed.read(seed));
            standIns.platform.start(0);
            return standIns;
        }
    }

    /** http://127.0.0.1:port, for both API settings and the city photo host. */
    public String baseUrl() {
        return platform.baseUrl();
    }

    /** Points the app's settings (api.baseUrl, site.baseUrl, files.baseUrl) at this stand-in. */
    public StandIns useForApp() {
        System.setProperty("api.baseUrl", baseUrl());
        System.setProperty("site.baseUrl", baseUrl());
        System.setProperty("files.baseUrl", baseUrl());
        return this;
    }

    public void stop() {
        platform.stop();
        stream.stop();
    }
}
