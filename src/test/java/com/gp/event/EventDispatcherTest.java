/*
 * Runs the shared event dispatcher through one start-to-shutdown cycle with two recording
 * listeners. It checks that each listener gets payloads of its own type, that payloads chained
 * from process are delivered too, and that a failing process does not stop the bus. Results are
 * read from blocking queues with timeouts, so the checks do not depend on delivery finishing
 * before sendPayload returns.
 */
package com.gp.event;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.exception.BaseException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

class EventDispatcherTest {

    /**
     * Records each payload's data, but throws on "boom" before recording it. On "chain" it first
     * adds a SYNC payload to the chain.
     */
    static class Recorder extends EventListener {

        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        Recorder(EventType eventType) {
            super(eventType);
        }

        @Override
        public void process(EventPayload payload) throws BaseException {
            if ("boom".equals(payload.data())) {
                throw new BaseException("excp.unknown");
            }
            if ("chain".equals(payload.data())) {
                payload.getChainPayloads().add(new GenericPayload<>(EventType.SYNC, "chained"));
            }
            received.add(payload.data());
        }

        /**
         * Collects up to count items, waiting at most ten seconds for each. A timeout stops early,
         * so a lost delivery shows up as a smaller set rather than a hang. A set is used because
         * arrival order is not asserted.
         */
        Set<Object> take(int count) throws InterruptedException {
            Set<Object> got = new HashSet<>();
            for (int i = 0; i < count; i++) {
                Object item = received.poll(10, SECONDS);
                if (item == null) {
                    break;
                }
                got.add(item);
            }
            return got;
        }
    }

    @Test
    void listenersGetTheirOwnTypeAndChainedPayloads() throws Exception {
        EventDispatcher dispatcher = EventDispatcher.instance();
        Recorder audit = new Recorder(EventType.AUDIT);
        Recorder sync = new Recorder(EventType.SYNC);
        // Registered before startup, so subscribed when the bus is made.
        dispatcher.register(audit);
        dispatcher.startup();
        dispatcher.register(sync);
        try {
            assertTrue(dispatcher.isRunning());
            // A BaseException from process is logged and the bus goes on.
            dispatcher.sendPayload(new GenericPayload<>(EventType.AUDIT, "boom"), true);
            dispatcher.sendPayload(new GenericPayload<>(EventType.AUDIT, "first"), true);
            dispatcher.sendPayload(new GenericPayload<>(EventType.SYNC, "second"));
            // The SYNC payload that process chains onto this one is what gives sync its "chained"
            // entry below.
            dispatcher.sendPayload(new GenericPayload<>(new EventType(10), "chain"));

            // "boom" is absent because process threw before adding it to the queue.
            assertEquals(Set.of("first", "chain"), audit.take(2));
            assertEquals(Set.of("second", "chained"), sync.take(2));
        } finally {
            // The dispatcher is a singleton that other tests reuse, so listeners are removed and
            // the bus is shut down even when an assertion fails.
            dispatcher.unregister(audit);
            dispatcher.unregister(sync);
            dispatcher.shutdown();
        }
        assertFalse(dispatcher.isRunning());
        // After shutdown, a send ends in NullPointerException rather than being queued.
        assertThrows(NullPointerException.class, () -> dispatcher.sendPayload(new GenericPayload<>(EventType.CORE, "late")));
    }
}
