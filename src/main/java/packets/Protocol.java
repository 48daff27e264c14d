package packets;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Greeting of every streaming channel: prefix, the session token as a GUID, suffix.
 */
public final class Protocol {
    public static final byte[] prefix = {'E', 'A', 'T', 'E'};
    public static final byte[] suffix = new byte[256];

    /**
     * Windows GUID layout: Data1, Data2 and Data3 little-endian, Data4 as in the canonical form.
     */
    public static ByteBuffer uuidBytes(UUID u) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        long high = u.getMostSignificantBits();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt((int) (high >>> 32));
        buffer.putShort((short) (high >>> 16));
        buffer.putShort((short) high);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(u.getLeastSignificantBits());
        return buffer;
    }
}
