package app.keys;

import packets.Pong;

import socket.SocketWriter;

import java.io.IOException;
import java.net.Socket;

import streams.BigEndianInput;

/**
 * Reads what the server sends on the control channel: keep-alives (type 0) and pings (type 26
 * with a timestamp), which are answered with a Pong through the writer's queue. It stops at the
 * end of the stream, on an I/O error, on interruption or at a type it does not know.
 */
public final class ReaderTask implements Runnable {
    public final SocketWriter writer;
    public final Socket socket;

    public ReaderTask(SocketWriter writer, Socket socket, int kind, boolean flag) {
        this.writer = writer;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            BigEndianInput in = new BigEndianInput(socket.getInputStream());
            while (!Thread.currentThread().isInterrupted()) {
                int type = in.readUnsignedByte();
                if (type == 26) {
                    Pong pong = new Pong();
                    pong.timestamp = in.readLong();
                    writer.queue.offer(pong);
                } else if (type != 0) {
                    return;
                }
            }
        } catch (IOException ignored) {
        }
    }
}
