package socket;

import packets.ClearRequest;
import packets.KeepAlive;
import packets.Packet;
import packets.Pong;
import packets.Protocol;
import packets.ImageRequest;
import packets.TextPacket;
import packets.TimeRequest;

import audio.AudioFrame;
import audio.CursorData;
import audio.CursorInfo;

import app.keys.ReaderTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SocketWriter extends SocketWorker {
    public long lastKeepAlive;
    public Thread readerThread;

    public SocketWriter(BlockingQueue queue) {
        super(queue);
    }

    @Override
    public final void exchange(boolean newSocketHasBeenJustObtained) throws IOException, InterruptedException {
        Socket socket = getSocket();
        OutputStream socketOutputStream = socket.getOutputStream();
        if (newSocketHasBeenJustObtained) {
            ByteBuffer sensorPacket = ByteBuffer.allocate(5);
            sensorPacket.order(ByteOrder.LITTLE_ENDIAN);
            sensorPacket.put((byte)21);
            sensorPacket.putInt(4);
            socketOutputStream.write(sensorPacket.array());
            sensorPacket = ByteBuffer.allocate(9);
            sensorPacket.order(ByteOrder.LITTLE_ENDIAN);
            sensorPacket.put((byte)5);
            sensorPacket.putInt(45);
            sensorPacket.putInt(0);
            socketOutputStream.write(sensorPacket.array());
        }
        long nanoTime = System.nanoTime() / 1000L;
        // Send a keep-alive at most every 500000 time units
        if ((nanoTime - lastKeepAlive) > 500000L) {
            ByteBuffer keepAlivePacket = ByteBuffer.allocate(17);
            keepAlivePacket.order(ByteOrder.LITTLE_ENDIAN);
            keepAlivePacket.put((byte)6);
            keepAlivePacket.putLong(nanoTime);
            keepAlivePacket.putLong(0L);
            socketOutputStream.write(keepAlivePacket.array());
            lastKeepAlive = nanoTime;
        }
        Packet item = (Packet)queue.poll(500L, TimeUnit.MILLISECONDS);
        if (item != null) {
            if (item instanceof Pong) {
                ByteBuffer pongPacket = ByteBuffer.allocate(9);
                pongPacket.order(ByteOrder.LITTLE_ENDIAN);
                pongPacket.put((byte)27);
                pongPacket.putLong(((Pong)item).timestamp);
                socketOutputStream.write(pongPacket.array());
            }
            if (item instanceof KeepAlive) {
                ByteBuffer buffer2 = ByteBuffer.allocate(9);
                buffer2.order(ByteOrder.LITTLE_ENDIAN);
                buffer2.put((byte)28);
                buffer2.putLong(0L);
                socketOutputStream.write(buffer2.array());
            }
            if (item instanceof TextPacket) {
                ByteBuffer sendPacket = ByteBuffer.allocate(517);
                sendPacket.order(ByteOrder.LITTLE_ENDIAN);
                sendPacket.put((byte)17);
                for (char ch: ((TextPacket) item).data) {
                    sendPacket.putShort((short) ch);
                }
                for (char ch: ((TextPacket) item).key) {
                    sendPacket.putShort((short) ch);
                }
                sendPacket.putInt(0);
                socketOutputStream.write(sendPacket.array());
            }
            if (item instanceof AudioFrame) {
                ByteBuffer buffer4 = ByteBuffer.allocate((((AudioFrame)item).length) + 61);
                buffer4.order(ByteOrder.LITTLE_ENDIAN);
                buffer4.put((byte)13);
                buffer4.putInt(((AudioFrame)item).sequence);
                buffer4.putInt(((AudioFrame)item).flags);
                buffer4.putInt(((AudioFrame)item).length);
                CursorData cursorData = ((AudioFrame)item).format;
                ByteBuffer cursorData2 = ByteBuffer.allocate(40);
                cursorData2.order(ByteOrder.LITTLE_ENDIAN);
                CursorInfo cursorInfo = (CursorInfo)cursorData.format;
                ByteBuffer cursorInfo2 = ByteBuffer.allocate(18);
                cursorInfo2.order(ByteOrder.LITTLE_ENDIAN);
                cursorInfo2.putShort((short) cursorInfo.formatTag);
                cursorInfo2.putShort((short) cursorInfo.channels);
                cursorInfo2.putInt(cursorInfo.samplesPerSec);
                cursorInfo2.putInt(cursorInfo.avgBytesPerSec);
                cursorInfo2.putShort((short) cursorInfo.blockAlign);
                cursorInfo2.putShort((short) cursorInfo.bitsPerSample);
                cursorInfo2.putShort((short) cursorInfo.extraSize);
                cursorData2.put(cursorInfo2.array());
                cursorData2.putShort((short) cursorData.validBitsPerSample);
                cursorData2.putInt(cursorData.channelMask);
                UUID subFormat = (UUID) cursorData.subFormat;
                if (subFormat == null) {
                    cursorData2.putLong(0L);
                    cursorData2.putLong(0L);
                }
                else {
                    cursorData2.put(Protocol.uuidBytes(subFormat).array());
                }
                buffer4.put(cursorData2.array());
                buffer4.putLong(((AudioFrame)item).timestamp);
                buffer4.put(((AudioFrame)item).data, 0, ((AudioFrame)item).length);
                socketOutputStream.write(buffer4.array());
            }
            if (item instanceof ClearRequest) {
                ByteBuffer buffer5 = ByteBuffer.allocate(9);
                buffer5.order(ByteOrder.LITTLE_ENDIAN);
                buffer5.put((byte)5);
                // Always fails; the rest of this packet is never written
                throw new NullPointerException();
            }
            if (item instanceof TimeRequest) {
                ByteBuffer buffer6 = ByteBuffer.allocate(5);
                buffer6.order(ByteOrder.LITTLE_ENDIAN);
                buffer6.put((byte)22);
                buffer6.putInt(((TimeRequest)item).value);
                socketOutputStream.write(buffer6.array());
            }
            if (item instanceof ImageRequest) {
                ByteBuffer buffer7 = ByteBuffer.allocate(9);
                buffer7.order(ByteOrder.LITTLE_ENDIAN);
                buffer7.put((byte)8);
                buffer7.putInt(((ImageRequest)item).id);
                buffer7.putShort(((ImageRequest)item).width);
                buffer7.putShort(((ImageRequest)item).height);
                socketOutputStream.write(buffer7.array());
            }
        }
        if ((readerThread == null) || (!readerThread.isAlive())) {
            readerThread = new Thread(new ReaderTask(this, socket, 3, false));
            readerThread.start();
        }
    }
}
