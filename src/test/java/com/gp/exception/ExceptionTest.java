/*
 * Checks how exception codes turn into messages through a resource bundle. A code with a bundle
 * entry is matched and its text becomes the message, while other codes and plain text stand as
 * their own message. A locale selects the bundle and parameters fill its pattern. It also checks
 * how a cause's code and message carry over into a wrapping exception.
 */
package com.gp.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ExceptionTest {

    @Test
    void codesResolveFromTheSharedBundle() {
        BaseException base = new BaseException("excp.fail.validate");
        assertTrue(base.matched());
        assertEquals("excp.fail.validate", base.getCode());
        assertEquals("Fail to validate the arguments", base.getMessage());

        ServiceException service = new ServiceException("excp.miss.args");
        assertTrue(service.matched());
        assertEquals("The argument map is missing", service.getMessage());

        // Codes without a bundle entry, or without the prefix, are their own message.
        BaseException unknown = new BaseException("excp.illegal.argument:-");
        assertFalse(unknown.matched());
        assertEquals("excp.illegal.argument:-", unknown.getMessage());
        assertEquals("plain text", new AbnormalException("plain text").getMessage());
        // With no code at all, the message is the same "Unknown error" text that excp.unknown
        // resolves to.
        assertEquals("Unknown error", new AbnormalException().getMessage());
    }

    @Test
    void parametersFillThePatternAndCausesLendTheirMessage() {
        // The test bundle for French adds a "mesg." code with a parameter to the shipped ones.
        AbnormalException excp = new AbnormalException(Locale.FRENCH, "mesg.file.missing", "a.txt");
        assertTrue(excp.matched());
        assertEquals("fichier a.txt absent", excp.getMessage());
        // A code the French test bundle does not redefine still resolves to the shipped text.
        assertEquals("Unknown error", new AbnormalException(Locale.FRENCH, "excp.unknown").getMessage());

        BaseException cause = new BaseException("excp.miss.args");
        AbnormalException wrapped = new AbnormalException(cause, "excp.unknown");
        // A BaseException cause lends its resolved message to the wrapper, while getCode still
        // reports the wrapper's own code.
        assertEquals("The argument map is missing", wrapped.getMessage());
        assertEquals("excp.unknown", wrapped.getCode());
        assertSame(cause, wrapped.getCause());
        // When no code is given, the cause's code is taken instead.
        assertEquals("excp.miss.args", new AbnormalException(cause).getCode());

        AbnormalException other = new AbnormalException(new IOException("disk"), "excp.fail.validate");
        // A cause that is not a BaseException lends nothing, so the message is the wrapper's own
        // code text, not "disk".
        assertEquals("Fail to validate the arguments", other.getMessage());
    }
}
