/*
 * Checks the argument validator, a fluent list of checks over named props. It runs on a map given
 * up front or passed to validate later, and either returns the messages or throws them inside a
 * ServiceException. It covers each check with passing and failing values, chained checks that run
 * only once their parent passes, and slash paths into nested maps. It also covers per-item checks
 * over lists and reuse of one validator across maps.
 */
package com.gp.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gp.exception.AbnormalException;
import com.gp.exception.BaseException;
import com.gp.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ArgsValidatorTest {

    /**
     * Reduces messages to their texts in a sorted set, so assertions compare wording and ignore
     * order.
     */
    static Set<String> texts(Set<ValidateMessage> messages) {
        return messages.stream().map(ValidateMessage::getMessage).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Pairs alternate keys and values, so kv must have even length. A HashMap is used because,
     * unlike Map.of, it accepts the null values needed below.
     */
    static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    void eachCheckPassesAndFails() throws BaseException {
        Map<String, Object> good = args("name", "bob", "id", "42", "age", 30, "big", 5L, "code", "ab12",
            "amount", "12.5", "count", "7", "tags", List.of("a"), "day", "2026-12-17", "mail", "a@b.c", "alt", "x");
        // Each bad value breaks exactly one check, giving eleven messages. The custom name check
        // adds none, because it objects only to "root".
        Map<String, Object> bad = args("name", "", "id", "0", "age", 130, "big", 50L, "code", "abcdef",
            "amount", "1x", "count", "7.5", "tags", List.of(), "day", "17/12/2026", "mail", "ab", "alt", "");

        for (Map<String, Object> map : List.of(good, bad)) {
            Set<ValidateMessage> messages = ArgsValidator.newValidator(map)
                .require("name").requireId("id").requireOne("alt", "none")
                .range(1, 120, "age").range(1L, 10L, "big").length(1, 5, "code")
                .number("amount").digits("count").size(1, 3, "tags")
                .date("yyyy-MM-dd", "day").match("[^@]+@[^@]+", "mail")
                .check("name", (prop, value) -> "root".equals(value) ? new ValidateMessage(prop, "reserved") : null)
                .validate(false);
            if (map == good) {
                assertEquals(Set.of(), texts(messages));
            } else {
                assertEquals(new TreeSet<>(List.of("name is required", "id is required as InfoId",
                    "at least one is requred: alt,none", "age should between 1 - 120", "big should between 1 - 10",
                    "code should between 1 - 5", "amount should be a number", "count should be digits",
                    "tags size should between 1 - 3", "day should be in format yyyy-MM-dd", "mail not match [^@]+@[^@]+")),
                    texts(messages));
            }
        }
        // A null map is refused at creation.
        assertThrows(AbnormalException.class, () -> ArgsValidator.newValidator(null));

        // A date out of range does not roll over; text that is not a number is left to number.
        assertEquals(Set.of("day should be in format yyyy-MM-dd", "age should be a number"),
            texts(ArgsValidator.newValidator(args("day", "2026-13-45", "age", "abc"))
                .date("yyyy-MM-dd", "day").range(1, 120, "age").number("age").validate(false)));
    }

    @Test
    void chainRunsAfterItsParentOnALateMap() throws BaseException {
        // No map is given yet. The chain applies length to the props of require, here a.
        ArgsValidator validator = ArgsValidator.newValidator().require("a").chain(c -> c.length(1, 3));
        // "long" has four characters, one more than the limit of 3.
        assertEquals(Set.of("a should between 1 - 3"), texts(validator.validate(args("a", "long"), false)));
        // A failing parent keeps its chained checks from running.
        assertEquals(Set.of("a is required"),
            texts(ArgsValidator.newValidator().require("a").chain(c -> c.length(1, 3)).validate(args(), false)));
        // number and digits in a chain check the chained props.
        assertEquals(Set.of("qty should be a number"),
            texts(ArgsValidator.newValidator().require("qty").chain(c -> c.number()).validate(args("qty", "x9"), false)));
        assertEquals(Set.of("qty should be digits"),
            texts(ArgsValidator.newValidator().require("qty").chain(c -> c.digits()).validate(args("qty", "1e"), false)));
    }

    @Test
    void requireReadsNestedPaths() throws BaseException {
        // a maps to a nested map holding b, a null n and id "9".
        Map<String, Object> nested = args("a", args("b", "x", "n", null, "id", "9"));
        // Leading and trailing slashes are ignored, and the text "9" passes as an id.
        assertEquals(Set.of(), texts(ArgsValidator.newValidator(nested).require("/a/b/").requireId("a/id").validate(false)));
        // A missing key fails require, and a null value fails requireId. The messages name the
        // path without outer slashes.
        assertEquals(Set.of("a/c is required", "a/n is required as InfoId"),
            texts(ArgsValidator.newValidator(nested).require("a/c").requireId("a/n").validate(false)));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // ArgsCheckers' own main prints to System.out, so output goes to a buffer and the
            // stream is restored in finally.
            ArgsCheckers.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("arg1/arg11/v2: -value2"));
    }

    @Test
    void traverseAndListCheckItems() throws BaseException {
        // items holds two maps, one with an empty sku. flat holds a string instead of a map, and
        // one is a string where a list is expected.
        Map<String, Object> map = args("items", List.of(args("sku", "p1"), args("sku", "")), "flat", List.of("x"), "one", "x");
        Set<ValidateMessage> messages = ArgsValidator.newValidator(map)
            .traverse("items", item -> item.require("sku"))
            .traverse("flat", item -> item.require("sku"))
            .list("one")
            .validate(false);
        // Message wording is asserted exactly as the validator writes it.
        assertEquals(Set.of("sku is required", "flat list item should be map", "one shoule be list"), texts(messages));

        // One validator serves map after map: each run reports its own messages, item checks included.
        ArgsValidator reused = ArgsValidator.newValidator().require("a").traverse("items", item -> item.require("sku"));
        assertEquals(Set.of("a is required", "sku is required"), texts(reused.validate(args("items", List.of(args("sku", ""))), false)));
        assertEquals(Set.of(), texts(reused.validate(args("a", "x", "items", List.of(args("sku", "p"))), false)));
        // The third run shows that item checks run again for each map, not carried over from the
        // earlier clean pass.
        assertEquals(Set.of("sku is required"), texts(reused.validate(args("a", "x", "items", List.of(args("sku", ""))), false)));
    }

    @Test
    void validateThrowsTheMessages() {
        ServiceException excp = assertThrows(ServiceException.class,
            () -> ArgsValidator.newValidator(args("a", "")).require("a", "b").validate(true));
        assertEquals("excp.fail.validate", excp.getCode());
        // These are new instances, so the set matches only if ValidateMessage equality compares
        // prop and text.
        assertEquals(Set.of(new ValidateMessage("a", "a is required"), new ValidateMessage("b", "b is required")),
            excp.getValidateMessages());
        assertTrue(excp.matched());
    }
}
