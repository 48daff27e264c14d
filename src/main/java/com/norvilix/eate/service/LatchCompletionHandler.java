package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.EndpointStat;

import java.nio.channels.CompletionHandler;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Kind 0 collects connections into a List target, and every other kind counts down a
 * CountDownLatch target.
 */
public final class LatchCompletionHandler implements CompletionHandler {
    public final int kind;
    public final Object target;

    public LatchCompletionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void completed(Object object, Object attachment) {
        switch(kind) {
            case 0:
                {
                    // The attachment is what gets collected, not the read result.
                    EndpointStat connection = (EndpointStat) attachment;
                    ((List) target).add(connection);
                    return;
                }
            default:
                {
                    // A -1 result means end of stream and leaves the latch untouched, while
                    // failures below still count down.
                    boolean available = ((Integer) object).intValue() != -1;
                    if (available) ((CountDownLatch) target).countDown();
                    return;
                }
        }
     }

    @Override
    public final void failed(Throwable throwable, Object object) {
        switch(kind) {
            case 0: {
                // Failed connections are not collected
                return;
            }
            default: {
                ((CountDownLatch) target).countDown();
                return;
            }
        }
    }

}
