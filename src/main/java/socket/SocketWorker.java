package socket;

import packets.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

public abstract class SocketWorker extends Thread {
    public final Object[] lock = new Object[]{};
    public String host;
    public int port;
    public UUID sessionId;
    public Socket socket;
    public final BlockingQueue queue;

    public SocketWorker(BlockingQueue queue) {
        this.queue = queue;
        setPriority(7);
    }

    public final Socket getSocket() {
        synchronized (lock) {
            return socket;
        }
    }

    public final void connect() throws IOException {
        synchronized (lock) {
            if ((host == null) || (port == 0) || new UUID(0, 0).equals(sessionId))
            {
                throw new IOException();
            }
            if (socket != null) {
                socket.close();
            }
            socket = new Socket(host, port);
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            OutputStream outputStream = socket.getOutputStream();
            UUID socketSession = sessionId;
            ByteArrayOutputStream streamToWrite = new ByteArrayOutputStream(276);
            streamToWrite.write(Protocol.prefix);
            streamToWrite.write(Protocol.uuidBytes(socketSession).array());
            streamToWrite.write(Protocol.suffix);
            streamToWrite.writeTo(outputStream);
        }
    }

    public abstract void exchange(boolean newSocketHasBeenJustObtained) throws IOException, InterruptedException;

    public final void connect(String host, int port, UUID sessionId) throws IOException {
        synchronized (lock) {
            Socket socket1 = socket;
            // Drop the current connection when the endpoint or session changes
            if ((!host.equals(this.host)) || port != this.port || !sessionId.equals(this.sessionId)) {
                if (socket1 != null) {
                    socket = null;
                    socket1.close();
                }
            }
            if (this.socket != null) {
                return;
            }
            this.host = host;
            this.port = port;
            this.sessionId = sessionId;
        }
    }

    @Override
    public final void interrupt() {
        super.interrupt();
        try {
            Object[] objArr = lock;
            synchronized (objArr) {
                Socket socket = this.socket;
                if (socket != null) {
                    socket.close();
                    this.socket = null;
                    this.host = null;
                }
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void run() {
        while (true) {
            boolean thisSocketHasBeenJustObtained = false;
            // Reconnect after any failure except interruption or a protocol error
            while (true) {
                try {
                    exchange(thisSocketHasBeenJustObtained);
                    break;
                } catch (InterruptedException unused) {
                    return;
                } catch (ProtocolException e) {
                    throw new RuntimeException(e);
                } catch (Exception unused2) {
                    try {
                        connect();
                        thisSocketHasBeenJustObtained = true;
                    } catch (IOException unused3) {
                        try {
                            sleep(1000L);
                        } catch (InterruptedException unused4) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
