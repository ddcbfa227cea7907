/*
 * Exercises a state machine built from named routes between states. A route target may be a choice
 * state that picks the next state from the context, and a route with no source acts as a wildcard.
 * Steppers bound to every state or to one state run on each transition, and async states run
 * theirs on a shared thread pool. The second test checks that a machine registered as a template
 * is copied on lookup and that resizing the pool takes effect.
 */
package com.gp.fsm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;

class StateMachineTest {

    @Test
    void transitsByRoutesChoicesAndWildcard() {
        StateInstruct manual = StateInstruct.newState("manual");
        // On entry this choice reads amount from the context and yields manual above 100,
        // otherwise a fresh auto state. With big every amount reads 500, so submit lands on
        // manual.
        StateInstruct review = StateInstruct.newState("review",
            ctx -> ctx.getProperty("amount", Integer.class) > 100 ? manual : StateInstruct.newState("auto"));
        StateMachine fsm = new StateMachine("order")
            .routine("submit", "draft", review)
            .routine("approve", "manual", "done")
            .routine("cancel", StateInstruct.newState("cancelled"));
        List<String> steps = new ArrayList<>();
        // Binds a stepper for every state, logged with a star; the expected list shows it runs
        // before the stepper bound to one state.
        fsm.bind(next -> steps.add("*" + next));
        fsm.bind("done", next -> steps.add("done"));
        // Returns 500 for any property name, cast to the requested type.
        StateContext big = new StateContext() {
            @Override
            public <T> T getProperty(String prop, Class<T> clazz) {
                return clazz.cast(500);
            }
        };

        fsm.setState(StateInstruct.newState("draft"));
        assertEquals("manual", fsm.transit("submit", big).getInstruct());
        assertSame(big, fsm.getState().getContext());
        // The state the choice hands back may be shared, so the context goes on a copy.
        assertNull(manual.getContext());
        // An unknown command yields null and leaves the state at manual, which approve below
        // relies on.
        assertNull(fsm.transit("unknown", big));
        assertEquals("done", fsm.transit("approve", big).getInstruct());
        // No route from "done": the wildcard route takes it.
        assertEquals("cancelled", fsm.transit("cancel", null).getInstruct());
        // Trace: submit logs *review for the choice and then *manual for its pick. approve logs
        // *done and then the done-only stepper. cancel logs *cancelled.
        assertEquals(List.of("*review", "*manual", "*done", "done", "*cancelled"), steps);

        // Setting a state fires its steppers only when asked to.
        steps.clear();
        fsm.setState(StateInstruct.newState("done"), false);
        assertEquals(List.of(), steps);
        fsm.setState(StateInstruct.newState("done"), true);
        assertEquals(List.of("*done", "done"), steps);

        assertThrows(IllegalArgumentException.class, () -> fsm.routine("cancel", "draft", "closed"));
        // A machine whose state was never set cannot transit.
        assertThrows(IllegalArgumentException.class, () -> new StateMachine("empty").transit("any", null));
    }

    @Test
    void asyncStepperRunsOnThePoolOfATemplateCopy() throws Exception {
        StateMachine template = StateMachine.newStateMachine("job", "idle");
        template.routine("run", StateInstruct.newState("idle"), StateInstruct.newAsyncState("running"));
        CompletableFuture<String> stepperThread = new CompletableFuture<>();
        template.bind("running", next -> stepperThread.complete(Thread.currentThread().getName()));

        // The lookup hands back a copy of the template, started at the given state; the stepper
        // bound on the template comes along, as the completed future shows.
        StateMachine copy = StateMachine.getStateMachine("job", StateInstruct.newState("idle"));
        assertNotSame(template, copy);
        assertEquals("running", copy.transit("run", null).getInstruct());
        // running is async, so its stepper ran on a pool thread, not the test thread.
        assertNotEquals(Thread.currentThread().getName(), stepperThread.get(10, SECONDS));
        // The copy's transit leaves the template at idle. A lookup without a state gives a machine
        // with no state set.
        assertEquals("idle", template.getState().getInstruct());
        assertNull(StateMachine.getStateMachine("job").getState());

        // New pool sizes take effect: with one thread, a second task is refused while the first runs.
        FutureExecutor pool = FutureExecutor.instance();
        pool.initial(1, 1, 10);
        CountDownLatch release = new CountDownLatch(1);
        try {
            pool.submitCall(() -> release.await(10, SECONDS));
            assertThrows(RejectedExecutionException.class, () -> pool.submitTask(() -> { }));
        } finally {
            release.countDown();
            // The pool is shared, so it is enlarged again even when the assertion fails, and later
            // users are not left with one thread.
            pool.initial(8, 32, 10);
        }
    }
}
