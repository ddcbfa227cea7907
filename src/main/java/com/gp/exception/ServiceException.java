/*
 * A checked BaseException whose code and parameters are resolved as in the base class, carrying
 * failed-validation messages that callers add after construction.
 */
package com.gp.exception;

import com.google.common.collect.Sets;
import com.gp.validate.ValidateMessage;

import java.util.Set;

/**
 * Carries the messages of a failed validation to the catcher.
 */
public class ServiceException extends BaseException {

    private static final long serialVersionUID = 1L;

    private final Set<ValidateMessage> validateMessages = Sets.newHashSet();

    public ServiceException(String errorcode, Object... param) {
        super( errorcode, param );
    }

    /**
     * Adds to the messages already held and replaces none; a message equal on property and text to
     * one already held is kept once.
     */
    public void addValidateMessages(Set<ValidateMessage> messages) {
        validateMessages.addAll(messages);
    }

    public Set<ValidateMessage> getValidateMessages() {
        return validateMessages;
    }
}
