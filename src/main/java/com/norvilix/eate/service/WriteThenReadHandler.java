package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointStat;

import java.nio.ByteBuffer;
import java.nio.channels.CompletionHandler;

public final class WriteThenReadHandler implements CompletionHandler {
    public final EndpointStat connection;
    public final ByteBuffer writeBuffer;
    public final ByteBuffer readBuffer;
    public final LatchCompletionHandler readHandler;

    public WriteThenReadHandler(
        EndpointStat connection,
        ByteBuffer writeBuffer,
        ByteBuffer readBuffer,
        LatchCompletionHandler readHandler
    ) {
        this.connection = connection;
        this.writeBuffer = writeBuffer;
        this.readBuffer = readBuffer;
        this.readHandler = readHandler;
    }

    /**
     * The write's result is not awaited, so the read is started right after the write is issued.
     */
    @Override
    public final void completed(Object object, Object attachment) {
        this.connection.socketChannel.write(this.writeBuffer);
        // Passing the connection as the attachment is what lets readHandler kind 0 add it to its
        // list.
        this.connection.socketChannel.read(this.readBuffer, this.connection, this.readHandler);
    }

    @Override
    public final void failed(Throwable throwable, Object object) {
        // Failures are ignored
    }

}
