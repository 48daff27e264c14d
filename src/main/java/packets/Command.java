package packets;

/**
 * Marks what SocketReader kind 1 sends on the input channel.
 */
public interface Command {
}
