/*
 * Checks that lifecycle listeners fire in ascending priority whatever the order they were
 * registered in. They are removed by name-and-priority equality and may unregister themselves
 * while an event fires. The second test hooks the event bus initializer in, so the dispatcher runs
 * between the app's startup and shutdown.
 */
package com.gp.launch;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.event.EventBusInitializer;
import com.gp.event.EventDispatcher;
import com.gp.event.EventListener;
import com.gp.event.EventPayload;
import com.gp.event.EventType;
import com.gp.event.GenericPayload;
import com.gp.launch.Lifecycle.LifeState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class LifecycleTest {

    /**
     * Minimal lifecycle that sets its state and fires it to its registered listeners.
     */
    static class App extends Lifecycle {
        @Override
        public void startup() {
            state = LifeState.STARTUP;
            fireEvent(state);
        }

        @Override
        public void shutdown() {
            state = LifeState.SHUTDOWN;
            fireEvent(state);
        }
    }

    @Test
    void listenersFireInPriorityOrder() {
        App app = new App();
        List<String> fired = new ArrayList<>();
        // Registered out of order. Only STARTUP gets an action, so shutdown adds nothing to fired.
        for (int priority : new int[] {3, 1, 0, 2}) {
            LifecycleListener listener = new LifecycleListener("p" + priority, priority);
            listener.bind(LifeState.STARTUP, state -> fired.add(listener.getName()));
            app.registerHooker(listener);
        }
        // Listeners are equal by name and priority.
        app.unregisterHooker(new LifecycleListener("p0", 0));
        // An action may unregister its own listener while the event is fired.
        LifecycleListener once = new LifecycleListener("once", -1);
        once.bind(LifeState.STARTUP, state -> {
            fired.add("once");
            app.unregisterHooker(once);
        });
        app.registerHooker(once);
        app.startup();
        app.shutdown();
        // Trace: once at -1, then p1, p2 and p3. p0 was removed before startup.
        assertEquals(List.of("once", "p1", "p2", "p3"), fired);
        assertEquals(LifeState.SHUTDOWN, app.state());
    }

    @Test
    void eventBusInitializerRunsTheBusBetweenStartupAndShutdown() throws Exception {
        App app = new App();
        EventBusInitializer initializer = new EventBusInitializer();
        initializer.initial();
        app.registerHooker(initializer);

        app.startup();
        EventDispatcher dispatcher = EventDispatcher.instance();
        // Firing STARTUP through the initializer has started the shared dispatcher.
        assertTrue(dispatcher.isRunning());
        CountDownLatch delivered = new CountDownLatch(1);
        EventListener listener = new EventListener(EventType.CORE) {
            @Override
            public void process(EventPayload payload) {
                delivered.countDown();
            }
        };
        dispatcher.register(listener);
        dispatcher.sendPayload(new GenericPayload<>(EventType.CORE, "up"));
        // Delivery is awaited with a timeout, since it need not be done when the send returns.
        assertTrue(delivered.await(10, SECONDS));
        dispatcher.unregister(listener);

        app.shutdown();
        // Firing SHUTDOWN through the initializer stops the bus.
        assertFalse(dispatcher.isRunning());
    }
}
