package com.norvilix.eate.httpclient;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.Arrays;

public final class EndpointStat {

    /**
     * This empty array is only the monitor for recordAttempt and is left out of equals, hashCode
     * and toString. The other fields are read and written without it.
     */
    public final Object[] lock = new Object[0];
    public final ByteBuffer[] byteBuffers = new ByteBuffer[6];
    public EndpointResponse endpointResponse;
    public long rtt = 0L;
    public int tries = 0;
    public AsynchronousSocketChannel socketChannel;

    /**
     * Adds a positive rtt to the running total and counts a try. Zero or negative changes nothing.
     * Returns the try count: on a fresh stat, recordAttempt(40) and then recordAttempt(0) both
     * return 1.
     */
    public final int recordAttempt(long rtt) {
        synchronized (this.lock) {
            if (rtt > 0L) {
                this.rtt += rtt;
                return ++this.tries;
            } else {
                return this.tries;
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EndpointStat)) return false;
        final EndpointStat other = (EndpointStat) o;
        if (this.rtt != other.rtt) return false;
        if (this.tries != other.tries) return false;
        // ByteBuffer equality and hash depend on the buffers' remaining contents, so both change
        // as the buffers are read or written.
        if (!Arrays.deepEquals(this.byteBuffers, other.byteBuffers)) return false;
        final Object this$endpointResponse = this.endpointResponse;
        final Object other$endpointResponse = other.endpointResponse;
        if (this$endpointResponse == null ? other$endpointResponse != null : !this$endpointResponse.equals(other$endpointResponse))
            return false;
        final Object this$asynchronousSocketChannel = this.socketChannel;
        final Object other$asynchronousSocketChannel = other.socketChannel;
        //noinspection RedundantIfStatement
        if (this$asynchronousSocketChannel == null ? other$asynchronousSocketChannel != null : !this$asynchronousSocketChannel.equals(other$asynchronousSocketChannel))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        final long $rtt = this.rtt;
        // Folds the long into an int: rtt 0x100000001 gives 1 ^ 0x100000001, which truncates to 0.
        result = result * 59 + (int) ($rtt >>> 32 ^ $rtt);
        result = result * 59 + this.tries;
        result = result * 59 + Arrays.deepHashCode(this.byteBuffers);
        final Object $endpointResponse = this.endpointResponse;
        result = result * 59 + ($endpointResponse == null ? 43 : $endpointResponse.hashCode());
        final Object $asynchronousSocketChannel = this.socketChannel;
        result = result * 59 + ($asynchronousSocketChannel == null ? 43 : $asynchronousSocketChannel.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "EndpointStat(byteBuffers=" + Arrays.deepToString(this.byteBuffers) + ", endpointResponse=" + this.endpointResponse + ", rtt=" + this.rtt + ", tries=" + this.tries + ", socketChannel=" + this.socketChannel + ")";
    }
}
