package socket;

import packets.Command;
import packets.Header;
import app.mouse.MouseEvent;
import app.events.MouseMove;

import audio.AudioFrame;
import audio.CursorData;
import audio.CursorInfo;

import org.greenrobot.eventbus.EventBus;

import app.gamepad.CursorPosition;

import android.graphics.Bitmap;
import android.view.PointerIcon;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.service.NoOpHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import streams.BigEndianInput;

public final class SocketReader extends SocketWorker {
    // Selects which stream this worker handles
    public final int kind;

    public SocketReader(BlockingQueue queue, int reading) {
        super(queue);
        kind = reading;
    }

    private static byte[] readBytes(BigEndianInput in, int length) throws IOException {
        if (length < 0) {
            throw new IOException();
        }
        int chunkSize = Math.min(length, 65536);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (n < chunk.length) {
                chunk = new byte[n];
            }
            in.readFully(chunk);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public final void exchange(boolean thisSocketHasBeenJustObtained) throws IOException, InterruptedException {
        switch (kind) {
            case 0:
                BigEndianInput gameDataStream = new BigEndianInput(getSocket().getInputStream());
                byte packetType;
                switch (packetType = (byte)gameDataStream.readUnsignedByte()) {
                    case 0:
                        break;
                    case 3:
                        AudioFrame audioFrame = new AudioFrame();
                        audioFrame.sequence = gameDataStream.readInt();
                        audioFrame.flags = gameDataStream.readInt();
                        audioFrame.length = gameDataStream.readInt();
                        CursorData cursorData = new CursorData();
                        CursorInfo cursorInfo = new CursorInfo();
                        cursorInfo.formatTag = gameDataStream.readUnsignedShort();
                        cursorInfo.channels = gameDataStream.readUnsignedShort();
                        cursorInfo.samplesPerSec = gameDataStream.readInt();
                        cursorInfo.avgBytesPerSec = gameDataStream.readInt();
                        cursorInfo.blockAlign = gameDataStream.readUnsignedShort();
                        cursorInfo.bitsPerSample = gameDataStream.readUnsignedShort();
                        cursorInfo.extraSize = gameDataStream.readUnsignedShort();
                        cursorData.format = cursorInfo;
                        cursorData.validBitsPerSample = gameDataStream.readUnsignedShort();
                        cursorData.channelMask = gameDataStream.readInt();
                        ByteBuffer cursorDataStream = ByteBuffer.allocate(16);
                        int readInt = gameDataStream.readInt();
                        int readUnsignedShort = gameDataStream.readUnsignedShort();
                        int readUnsignedShort2 = gameDataStream.readUnsignedShort();
                        byte[] bytes = new byte[8];
                        gameDataStream.readFully(bytes);
                        cursorDataStream.putInt(readInt);
                        cursorDataStream.putShort((short) readUnsignedShort);
                        cursorDataStream.putShort((short) readUnsignedShort2);
                        cursorDataStream.put(bytes);
                        cursorData.subFormat = new UUID(cursorDataStream.getLong(0), cursorDataStream.getLong(8));
                        audioFrame.format = cursorData;
                        audioFrame.data = readBytes(gameDataStream, audioFrame.length);
                        queue.put(audioFrame);
                        break;
                    case 11:
                        break;
                    default:
                        throw new ProtocolException();
                }
                break;
            case 1:
                Socket gameCommandSocket = getSocket();
                Command command = (Command)this.queue.poll(500L, TimeUnit.MILLISECONDS);
                if (command != null) {
                    if (command instanceof MouseMove) {
                        OutputStream commandOutputStream = gameCommandSocket.getOutputStream();
                        ByteBuffer commandBuffer = ByteBuffer.allocate(36);
                        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        commandBuffer.put((byte)10);
                        commandBuffer.put((byte)-17);
                        commandBuffer.putInt(0);
                        commandBuffer.putInt(((MouseMove)command).code);
                        commandBuffer.putInt(((MouseMove)command).flags);
                        commandBuffer.putInt(0);
                        commandBuffer.putInt(0);
                        commandOutputStream.write(commandBuffer.array());
                    }
                    if (command instanceof MouseEvent) {
                        OutputStream commandOutputStream2 = gameCommandSocket.getOutputStream();
                        ByteBuffer commandBuffer2 = ByteBuffer.allocate(36);
                        commandBuffer2.order(ByteOrder.LITTLE_ENDIAN);
                        commandBuffer2.put((byte)9);
                        commandBuffer2.putInt(0);
                        commandBuffer2.putInt(((MouseEvent)command).flags);
                        commandBuffer2.putShort(((MouseEvent) command).wheelDelta);
                        commandBuffer2.putInt(0);
                        commandBuffer2.putDouble(((MouseEvent)command).x);
                        commandBuffer2.putDouble(((MouseEvent)command).y);
                        commandBuffer2.put(((MouseEvent)command).absolute);
                        commandBuffer2.putInt(0);
                        commandOutputStream2.write(commandBuffer2.array());
                    }
                    if (command instanceof CursorPosition) {
                        OutputStream commandOutputStream3 = gameCommandSocket.getOutputStream();
                        ByteBuffer commandBuffer3 = ByteBuffer.allocate(17);
                        commandBuffer3.order(ByteOrder.LITTLE_ENDIAN);
                        commandBuffer3.put((byte)18);
                        commandBuffer3.putInt(0);
                        commandBuffer3.putShort(((CursorPosition)command).report.buttons);
                        commandBuffer3.put(((CursorPosition)command).report.leftTrigger);
                        commandBuffer3.put(((CursorPosition)command).report.rightTrigger);
                        commandBuffer3.putShort(((CursorPosition)command).report.thumbLX);
                        commandBuffer3.putShort(((CursorPosition)command).report.thumbLY);
                        commandBuffer3.putShort(((CursorPosition)command).report.thumbRX);
                        commandBuffer3.putShort(((CursorPosition)command).report.thumbRY);
                        commandOutputStream3.write(commandBuffer3.array());
                    }
                }
                break;
            case 2:
                BigEndianInput cursorStream = new BigEndianInput(getSocket().getInputStream());
                byte portFll;
                switch (portFll = (byte)cursorStream.readUnsignedByte()) {
                    case 0:
                        break;
                    case 1:
                        cursorStream.readInt();
                        int cursorImageWidth = cursorStream.readInt();
                        int cursorImageHeight = cursorStream.readInt();
                        cursorStream.readInt();
                        int cursorHotspotX = cursorStream.readInt();
                        int cursorHotspotY = cursorStream.readInt();
                        cursorStream.readInt();
                        cursorStream.readInt();
                        int cursorIsVisible = cursorStream.readInt();
                        int cps = cursorStream.readInt();
                        cursorStream.readInt();
                        cursorStream.readLong();
                        byte[] cursorArgb = readBytes(cursorStream, cps);
                        MyApplication.isReady.set(cursorIsVisible > 0);
                        if (cursorIsVisible > 0) {
                            IntBuffer cursor = ByteBuffer.wrap(cursorArgb).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
                            int[] cursorPixels = new int[cursor.remaining()];
                            cursor.get(cursorPixels);
                            Bitmap cursorBitmap = Bitmap.createBitmap(cursorPixels, cursorImageWidth, cursorImageHeight, Bitmap.Config.ARGB_8888);
                            PointerIcon cursorPointerIcon = PointerIcon.create(cursorBitmap, cursorHotspotX, cursorHotspotY);
                            synchronized (MyApplication.lock) {
                                MyApplication.pointerIcon = cursorPointerIcon;
                            }
                        } else {
                            synchronized (MyApplication.lock) {
                                MyApplication.pointerIcon = null;
                            }
                        }
                        EventBus.getDefault().post(new NoOpHolder());
                        break;
                    case 11:
                        break;
                    default:
                        throw new ProtocolException();
                }
                break;
            default:
                BigEndianInput decoderInputStream = new BigEndianInput(getSocket().getInputStream());
                byte status;
                switch (status = (byte)decoderInputStream.readUnsignedByte()) {
                    case 0:
                        break;
                    case 2:
                        Header header = new Header();
                        header.headerLength = decoderInputStream.readInt();
                        header.extraLength = decoderInputStream.readInt();
                        header.dataLength = decoderInputStream.readInt();
                        decoderInputStream.readUnsignedShort();
                        decoderInputStream.readUnsignedShort();
                        decoderInputStream.readUnsignedShort();
                        header.flags = decoderInputStream.readUnsignedShort();
                        decoderInputStream.readLong();
                        // Only the last of the three sections is kept
                        readBytes(decoderInputStream, Math.toIntExact(header.headerLength));
                        readBytes(decoderInputStream, Math.toIntExact(header.extraLength));
                        header.data = readBytes(decoderInputStream, Math.toIntExact(header.dataLength));
                        queue.put(header);
                        break;
                    case 11:
                        break;
                    default:
                        throw new ProtocolException();
                }
                break;
        }
    }
}
