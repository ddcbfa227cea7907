/*
 * Builds 64-bit ids under a lock from three parts: the milliseconds elapsed since TWEPOCH, a
 * worker id, and a per-millisecond sequence. Each instance keeps the last timestamp and sequence
 * it used. Calls to nextValue therefore return increasing ids while the clock does not step back.
 */
package com.gp.common;

import java.util.concurrent.locks.ReentrantLock;

public class IdGenerator {

    final ReentrantLock lock = new ReentrantLock();

    public final static long TWEPOCH = 1483200000000L;

    public final static long WORKER_ID_BITS = 10L;
    /**
     * 10 bits allow worker ids 0 to 1023.
     */
    private final static long MAX_WORKER_ID = (1 << WORKER_ID_BITS) - 1;

    public final static long SEQUENCE_BITS = 12L;

    private final static long WORKER_ID_SHIFT = SEQUENCE_BITS;
    public final static long TIMESTAMP_LEFT_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    /**
     * 12 bits allow sequence values 0 to 4095 within one millisecond.
     */
    private final static long SEQUENCE_MASK = (1 << SEQUENCE_BITS) - 1;

    private long sequence = 0L;
    private long lastTimestamp = -1L;
    private final long workerId;

    public IdGenerator(final long workerId) {
        if (workerId > MAX_WORKER_ID || workerId < 0) {
            throw new IllegalArgumentException(
                String.format("%s must range from %d to %d", "work id", 0, MAX_WORKER_ID));
        }
        this.workerId = workerId;
    }

    public long nextValue() {

        try {
            lock.lock();
            long timestamp = time();
            // If the clock has moved back past the last issued time, this throws rather than risk
            // repeating an id.
            if (timestamp < lastTimestamp) {
                throw new RuntimeException(
                    "Clock moved backwards, refuse to generate id for " + (lastTimestamp - timestamp) + " milliseconds");
            }

            if (lastTimestamp == timestamp) {
                // In the same millisecond the sequence goes up by one. Going past 4095 wraps it to
                // 0, and the code then waits for the next millisecond so ids stay distinct.
                sequence = (sequence + 1) & SEQUENCE_MASK;
                if (sequence == 0) {
                    timestamp = fetchNextMillis(lastTimestamp);
                }
            }
            else {
                sequence = 0;
            }

            lastTimestamp = timestamp;

            // Layout from high bits to low: elapsed time shifted left by 22, then the worker id
            // shifted left by 12, then the sequence in the low 12 bits.
            return ((timestamp - TWEPOCH) << TIMESTAMP_LEFT_SHIFT) | (workerId << WORKER_ID_SHIFT) | sequence;

        }
        finally {
            lock.unlock();
        }

    }

    private long fetchNextMillis(long lastTimestamp) {
        long timestamp = time();
        // Spins on the clock until it passes lastTimestamp.
        while (timestamp <= lastTimestamp) {
            timestamp = time();
        }
        return timestamp;
    }

    private long time() {
        return System.currentTimeMillis();
    }

}
