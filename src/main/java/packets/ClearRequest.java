package packets;

/**
 * Type 5; SocketWriter never gets to write it.
 */
public final class ClearRequest implements Packet {
}
