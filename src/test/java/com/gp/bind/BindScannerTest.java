/*
 * Tests the bind scanner after it has scanned the sample package once. Beans are pooled by key and
 * type, and the lower priority number wins a shared key. Dependencies are pooled before the bean
 * that needs them. Before and after hooks frame injection. Sealed field types resolve through
 * their permitted subclass, and two beans that inject each other close their cycle.
 */
package com.gp.bind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.bind.asm.BindKey;
import com.gp.bind.sample.Canvas;
import com.gp.bind.sample.Circle;
import com.gp.bind.sample.GreetService;
import com.gp.bind.sample.Greeter;
import com.gp.bind.sample.LoudGreeter;
import com.gp.bind.sample.PlainGreeter;
import com.gp.bind.sample.Shape;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BindScannerTest {

    /**
     * Collects each class the bean monitor reports as pooled, so the tests can check which beans
     * were pooled.
     */
    static final List<Class<?>> pooled = new CopyOnWriteArrayList<>();

    @BindComponent(key = "clock")
    static class Clock {
    }

    /**
     * Implements IBeanBinder so newBean can be called on an instance; it has no BindComponent, so
     * it is built but never pooled.
     */
    static class Report implements IBeanBinder {
        @BindAutowired
        Clock clock;
    }

    /**
     * Egg and Hen inject each other, so building either one needs the other.
     */
    @BindComponent
    static class Egg {
        @BindAutowired
        Hen hen;
    }

    @BindComponent
    static class Hen {
        @BindAutowired
        Egg egg;
    }

    @BeforeAll
    static void scan() {
        BindScanner scanner = BindScanner.instance();
        // The monitor is set before scanPackages so that every bean pooled during the scan is
        // recorded.
        scanner.setBeanMonitor((clazz, bean) -> pooled.add(clazz));
        scanner.scanPackages("com.gp.bind.sample");
    }

    @Test
    void scanBuildsInjectsAndPoolsByPriority() {
        BindScanner scanner = BindScanner.instance();
        // The strategy comes from system.bind.strategy in reference.conf.
        assertEquals(BindScanner.STRTG_KEY, scanner.getStrategy());

        // Priority 1 is built first and keeps the shared key; priority 2 is never pooled.
        Greeter byKey = scanner.getBean("greeter");
        assertInstanceOf(PlainGreeter.class, byKey);
        assertSame(byKey, scanner.getBean(Greeter.class));
        // The same pooled bean is reached by key, by type, and by a BindKey of type name and key.
        assertSame(byKey, scanner.getBean(BindKey.newKey(Greeter.class.getName(), "greeter")));
        assertTrue(pooled.contains(PlainGreeter.class));
        assertFalse(pooled.contains(LoudGreeter.class));

        GreetService service = scanner.getBean(GreetService.class);
        assertEquals("hello bob", service.welcome("bob"));
        // An unknown key gives null rather than an exception.
        assertNull(scanner.getBean("no-such-key"));
    }

    @Test
    void newBeanBuildsDependenciesFirstAndRunsHooks() {
        BindScanner scanner = BindScanner.instance();
        BindKey reportKey = BindKey.newKey(Report.class.getName(), null);
        // An array, because the hook lambdas cannot assign to local variables but can write array
        // slots.
        boolean[] seen = new boolean[3];
        // Hooks are keyed by the class name with a null key, the same BindKey built above for
        // Report.
        scanner.setBindBefore(reportKey, bean -> {
            seen[0] = scanner.getBean("clock") != null;
            seen[1] = ((Report) bean).clock == null;
        });
        scanner.setBindAfter(reportKey, bean -> seen[2] = ((Report) bean).clock != null);

        Report report = new Report().newBean(Report.class);

        assertNotNull(report.clock);
        assertTrue(seen[0], "the clock is pooled before the report is built");
        assertTrue(seen[1], "the before hook sees unset fields");
        assertTrue(seen[2], "the after hook sees injected fields");
        assertSame(report.clock, scanner.getBean("clock"));
        // The report has no BindComponent, so it is not pooled: each call builds a fresh one.
        assertFalse(report == scanner.newBean(Report.class));

        // A field of a sealed type: ASM reads its PermittedSubclasses.
        assertInstanceOf(Circle.class, scanner.getBean(Shape.class));
        // Canvas itself is unpooled, but its shape field receives the pooled Circle.
        assertSame(scanner.getBean(Shape.class), scanner.newBean(Canvas.class).shape);

        // Two beans that inject each other: each is pooled before its fields are filled.
        scanner.newBean(Hen.class);
        // The Hen is fetched from the pool rather than taken from newBean, so the check runs on
        // the pooled instance whose egg points back to it.
        Hen hen = scanner.getBean(Hen.class);
        assertSame(hen, hen.egg.hen);
    }
}
