// Stand-ins for the servers that are not available here: starts the platform REST / web account
// stand-in and the streaming stand-in on 127.0.0.1 from a seed file, for tests and for manual runs.
package standin;

import standin.platform.PlatformStandIn;
import standin.platform.Seed;
import standin.stream.StreamStandIn;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StandIns implements AutoCloseable {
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
            return start(0, seed);
        }
    }

    /** Both stand-ins on the given port (0 = free port), seeded from the given JSON. */
    public static StandIns start(int port, InputStream seed) throws IOException {
        StandIns standIns = new StandIns();
        standIns.platform.seed(Seed.read(seed));
        standIns.platform.start(port);
        return standIns;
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

    @Override
    public void close() {
        stop();
    }

    /** Manual runs: [port [seed.json]]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandIns standIns;
        if (args.length > 1) {
            try (InputStream seed = new FileInputStream(args[1])) {
                standIns = start(port, seed);
            }
        } else {
            try (InputStream seed = StandIns.class.getResourceAsStream(SEED_RESOURCE)) {
                standIns = start(port, seed);
            }
        }
        System.out.println(standIns.baseUrl());
        for (var s : standIns.platform.servers()) {
            System.out.println("server " + s.name + " " + s.state + " base_port " + s.basePort);
        }
        Thread.currentThread().join();
    }
}
