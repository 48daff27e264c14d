package com.norvilix.eate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import app.keys.ReaderTask;
import audio.AudioFrame;
import packets.Header;
import packets.KeepAlive;
import packets.Pong;
import packets.Protocol;
import packets.TextPacket;
import socket.SocketReader;
import socket.SocketWriter;

/** Plain JUnit: the wire rules the player's channels rest on. */
public class StreamRulesTest {

    /** A socket that reads the given bytes and records what is written. */
    private static Socket socket(byte[] in, ByteArrayOutputStream out) {
        InputStream input = new ByteArrayInputStream(in);
        return new Socket() {
            @Override
            public InputStream getInputStream() {
                return input;
            }

            @Override
            public OutputStream getOutputStream() {
                return out;
            }
        };
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void tokenIsSentInGuidLayout() {
        UUID token = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        assertArrayEquals(bytes(0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66,
                0x88, 0x99, 0xaa, 0xbb, 0xcc, 0xdd, 0xee, 0xff), Protocol.uuidBytes(token).array());
    }

    @Test
    public void endpointRules() throws Exception {
        SocketReader reader = new SocketReader(new ArrayBlockingQueue<>(1), 3);
        // A nil session token is never sent
        reader.connect("127.0.0.1", 1, new UUID(0, 0));
        assertThrows(IOException.class, reader::connect);
        try (ServerSocket server = new ServerSocket(0)) {
            UUID token = UUID.randomUUID();
            reader.connect("127.0.0.1", server.getLocalPort(), token);
            reader.connect();
            Socket first = reader.getSocket();
            // The same endpoint keeps the connection, another session drops it
            reader.connect("127.0.0.1", server.getLocalPort(), token);
            assertEquals(first, reader.getSocket());
            reader.connect("127.0.0.1", server.getLocalPort(), UUID.randomUUID());
            assertNull(reader.getSocket());
            assertTrue(first.isClosed());
        }
    }

    @Test
    public void videoReaderKeepsTheDataSection() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(wire);
        d.writeByte(0); // keep-alive
        d.writeByte(2);
        d.writeInt(3);
        d.writeInt(2);
        d.writeInt(4);
        d.writeShort(64);
        d.writeShort(64);
        d.writeShort(0);
        d.writeShort(2); // codec config
        d.writeLong(123456789L);
        d.write(bytes(9, 9, 9, 8, 8, 0, 0, 0, 1));
        d.writeByte(7); // unknown type
        ArrayBlockingQueue<Object> queue = new ArrayBlockingQueue<>(4);
        SocketReader reader = new SocketReader(queue, 3);
        reader.socket = socket(wire.toByteArray(), new ByteArrayOutputStream());

        reader.exchange(false);
        assertTrue(queue.isEmpty());
        reader.exchange(false);
        Header header = (Header) queue.poll();
        assertEquals(2, header.flags);
        assertEquals(4, header.dataLength);
        assertArrayEquals(bytes(0, 0, 0, 1), header.data);
        assertThrows(ProtocolException.class, () -> reader.exchange(false));
    }

    @Test
    public void audioReaderReadsTheFrameAndItsFormat() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(wire);
        d.writeByte(3);
        d.writeInt(17);
        d.writeInt(0);
        d.writeInt(8);
        d.writeShort(0xFFFE);
        d.writeShort(2);
        d.writeInt(48000);
        d.writeInt(192000);
        d.writeShort(4);
        d.writeShort(16);
        d.writeShort(22);
        d.writeShort(16);
        d.writeInt(3);
        d.write(new byte[16]); // sub-format GUID
        d.write(bytes(1, 2, 3, 4, 5, 6, 7, 8));
        ArrayBlockingQueue<Object> queue = new ArrayBlockingQueue<>(4);
        SocketReader reader = new SocketReader(queue, 0);
        reader.socket = socket(wire.toByteArray(), new ByteArrayOutputStream());

        reader.exchange(false);
        AudioFrame frame = (AudioFrame) queue.poll();
        assertEquals(17, frame.sequence);
        assertEquals(8, frame.length);
        assertEquals(0xFFFE, frame.format.format.formatTag);
        assertEquals(2, frame.format.format.channels);
        assertEquals(48000, frame.format.format.samplesPerSec);
        assertEquals(16, frame.format.format.bitsPerSample);
        assertEquals(3, frame.format.channelMask);
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), frame.data);
    }

    @Test
    public void controlWriterEncodesLittleEndian() throws Exception {
        ArrayBlockingQueue<Object> queue = new ArrayBlockingQueue<>(4);
        SocketWriter writer = new SocketWriter(queue);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.socket = socket(new byte[0], out);
        TextPacket text = new TextPacket();
        text.data = new char[128];
        text.key = new char[128];
        text.data[0] = 0x0820;
        text.key[127] = 0xBEEF;
        queue.add(text);

        // A new connection opens with 21 and 5, then a keep-alive (6) and the queued clipboard (17)
        writer.exchange(true);
        ByteBuffer sent = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(5 + 9 + 17 + 517, sent.remaining());
        assertEquals(21, sent.get());
        assertEquals(4, sent.getInt());
        assertEquals(5, sent.get());
        assertEquals(45, sent.getInt());
        assertEquals(0, sent.getInt());
        assertEquals(6, sent.get());
        assertEquals(writer.lastKeepAlive, sent.getLong());
        assertEquals(0, sent.getLong());
        assertEquals(17, sent.get());
        assertEquals(0x0820, sent.getChar());
        assertEquals(0xBEEF, sent.getChar(sent.position() + 254 * 2));
        assertEquals(0, sent.getInt(sent.limit() - 4));

        // Within half a second no keep-alive; a pong carries the ping's timestamp
        out.reset();
        Pong pong = new Pong();
        pong.timestamp = 0x0102030405060708L;
        queue.add(pong);
        writer.exchange(false);
        queue.add(new KeepAlive());
        writer.exchange(false);
        assertArrayEquals(bytes(27, 8, 7, 6, 5, 4, 3, 2, 1, 28, 0, 0, 0, 0, 0, 0, 0, 0), out.toByteArray());
    }

    @Test
    public void readerTaskAnswersPingsUntilAnUnknownType() {
        ArrayBlockingQueue<Object> queue = new ArrayBlockingQueue<>(4);
        SocketWriter writer = new SocketWriter(queue);
        ByteBuffer wire = ByteBuffer.allocate(30);
        wire.put((byte) 0).put((byte) 26).putLong(0x0102030405060708L).put((byte) 0).put((byte) 26).putLong(42)
                .put((byte) 99).put((byte) 26).putLong(7);
        new ReaderTask(writer, socket(wire.array(), new ByteArrayOutputStream()), 3, false).run();

        assertEquals(2, queue.size());
        assertEquals(0x0102030405060708L, ((Pong) queue.poll()).timestamp);
        assertEquals(42, ((Pong) queue.poll()).timestamp);
    }
}
