/*
 * Checks equality and map views of KVPair, TriPair getters, reference-based child removal in
 * TrunkLink, and the three InterimBool states.
 */
package com.gp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ValueTypesTest {

    @Test
    void pairsLinksAndInterimFlags() {
        IPair<String, Integer> pair = KVPair.newPair("a", 1);
        assertEquals(KVPair.newPair("a", 1), pair);
        assertEquals(KVPair.newPair("a", 1).hashCode(), pair.hashCode());
        // An anonymous subclass with the same contents is not equal, so equality also compares the
        // exact class.
        assertNotEquals(new KVPair<String, Integer>("a", 1) { }, pair);
        assertEquals(Map.of("k", "a", "v", 1), ((KVPair<String, Integer>) pair).toMap("k", "v"));
        // When both names are the same, the value's put overwrites the key's entry, leaving one
        // entry.
        assertEquals(Map.of("k", 1), ((KVPair<String, Integer>) pair).toMap("k", "k"));

        TriPair<String, Integer, Boolean> triple = TriPair.newPair("l", 2, true);
        assertEquals(List.of("l", 2, true), List.of(triple.getLeft(), triple.getMiddle(), triple.getRight()));

        TrunkLink<String> link = new TrunkLink<>();
        // A new link has null children, not an empty list, until the first addChild.
        assertNull(link.getChildren());
        String child = "child";
        link.addChild(child);
        link.addChild("other");
        // Children are removed by reference only.
        assertFalse(link.removeChild(new String("child")));
        assertTrue(link.removeChild(child));
        assertEquals(List.of("other"), link.getChildren());

        assertTrue(InterimBool.newTrue().isTrue());
        assertTrue(InterimBool.newFalse().isFalse());
        assertTrue(InterimBool.newInterim().isInterim());
        // value on a false instance returns the shared FALSE constant.
        assertEquals(InterimBool.FALSE, InterimBool.newFalse().value());
    }
}
