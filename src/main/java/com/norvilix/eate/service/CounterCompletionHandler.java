package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointStat;

import java.nio.channels.CompletionHandler;
import java.util.concurrent.atomic.AtomicInteger;

public final class CounterCompletionHandler implements CompletionHandler {
    public final Long startTime;
    public final AtomicInteger counter;

    public CounterCompletionHandler(Long startTime, AtomicInteger counter) {
        this.startTime = startTime;
        this.counter = counter;
    }

    @Override
    public final void completed(Object object, Object attachment) {
        int bytesRead = ((Integer) object).intValue();
        final var connection = (EndpointStat) attachment;
        // Counts single-byte 'h' replies
        if (bytesRead != 1) return;
        else if (connection.byteBuffers[connection.recordAttempt(0L)].get(0) != 104) return;
        else {
            // nanoTime is only meaningful as a difference, here measured from startTime.
            long nanos = System.nanoTime() - startTime.longValue();
            if (connection.recordAttempt(nanos) == 6L) {
                // The counter is atomic because completions may arrive on different channel-group
                // threads.
                counter.incrementAndGet();
            }
        }
     }

    @Override
    public final void failed(Throwable throwable, Object object) {
        // Failures are ignored
    }

}
