package streams;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the server's big-endian fields straight from the socket stream. It buffers nothing, so a
 * new instance per packet loses no bytes.
 */
public final class BigEndianInput extends DataInputStream {
    public BigEndianInput(InputStream in) {
        super(in);
    }
}
