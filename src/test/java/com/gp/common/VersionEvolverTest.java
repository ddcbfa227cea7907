/*
 * Checks version strings of two to four dot-separated numbers with an optional phase after an
 * underscore. It covers validation, raising or lowering one part, reading and setting parts by
 * ordinal, and comparing against shorter or longer strings. One evolver keeps every change across
 * the steps, so each later assertion depends on the results before it.
 */
package com.gp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.common.VersionEvolver.Part;
import com.gp.exception.AbnormalException;

import org.junit.jupiter.api.Test;

class VersionEvolverTest {

    @Test
    void upgradesDowngradesAndCompares() {
        assertTrue(VersionEvolver.validate("1.2.3.4_beta"));
        assertFalse(VersionEvolver.validate("1"));
        assertFalse(VersionEvolver.validate("1.2.3.4.5"));

        VersionEvolver evolver = new VersionEvolver("1.2.9_rc");
        assertEquals("1.3.9_rc", evolver.upgrade(Part.MINOR));
        assertEquals("1", evolver.getVerPart(Part.MAJOR.ordinal()));
        assertNull(evolver.getVerPart(Part.BUILD.ordinal()));
        // Trace: upgrade left 1.3.9_rc, and this makes it 1.3.0_rc, so the borrow takes minor from
        // 3 to 2 and gives 1.2.0_rc.
        evolver.setVerPart(Part.REVIZ.ordinal(), "0");
        // A zero part borrows from the next higher part.
        assertEquals("1.2.0_rc", evolver.downgrade(Part.REVIZ));
        // With nothing higher to borrow from, the version stays at zero instead of throwing.
        assertEquals("0.0.0", new VersionEvolver("0.0.0").downgrade(Part.REVIZ));
        // The int overload takes a part by ordinal, and 4 lies past the four parts validate
        // accepts.
        assertThrows(IllegalArgumentException.class, () -> evolver.upgrade(4));
        // A part the version does not have overflows as well.
        assertThrows(IllegalArgumentException.class, () -> new VersionEvolver("1.0").upgrade(Part.REVIZ));
        assertThrows(IllegalArgumentException.class, () -> new VersionEvolver("1.0.0").downgrade(Part.BUILD));

        // Parts compare as numbers, so 2 is below 10 even though "2" sorts after "10" as text.
        assertEquals(-1, evolver.compare("1.10"));
        assertEquals(1, evolver.compare("1.1.9"));
        // The evolver holds 1.2.0_rc here, and neither the third part nor the phase counts against
        // equality with 1.2.
        assertEquals(0, evolver.compare("1.2"));
        // A non-numeric part fails in the constructor with an exception, unlike validate, which
        // returns false.
        assertThrows(AbnormalException.class, () -> new VersionEvolver("v1.0"));

        // The phase starts at the first underscore and may hold more.
        VersionEvolver phased = new VersionEvolver("1.2.3_rc_2");
        assertEquals("3", phased.getVerPart(Part.REVIZ.ordinal()));
        assertEquals(-1, phased.compare("1.2.4"));
        assertEquals("1.2.4_rc_2", phased.upgrade(Part.REVIZ));
    }
}
