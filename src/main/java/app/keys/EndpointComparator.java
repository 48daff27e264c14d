package app.keys;

import com.norvilix.eate.httpclient.EndpointStat;

import java.util.Comparator;

/**
 * Sorts the probed endpoints fastest first. All of them passed the six-tries filter, so their
 * summed round-trip times compare directly. The kind is not used.
 */
public final class EndpointComparator implements Comparator<EndpointStat> {
    public final int kind;

    public EndpointComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(EndpointStat a, EndpointStat b) {
        return Long.compare(a.rtt, b.rtt);
    }
}
