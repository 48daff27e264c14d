package packets;

/**
 * Marks what SocketWriter sends on the control channel.
 */
public interface Packet {
}
