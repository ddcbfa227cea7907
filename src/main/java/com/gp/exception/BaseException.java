package com.gp.exception;

import java.util.Locale;

/**
 * The checked twin of {@code AbnormalException}: codes with the "excp." or "mesg." prefix are
 * resolved from the shared bundle with their parameters, other codes are their own message.
 */
public class BaseException extends Exception implements RawException {

    private static final long   serialVersionUID = 1L;

    protected String            message;

    protected Object[]          param;

    protected boolean           matched;

    protected Locale            locale;

    public BaseException(String errorcode, Object... param) {
        // The code becomes the Throwable message, which getCode returns.
        super( errorcode );
        this.locale  = Locale.getDefault();
        this.param   = param;
        // AbnormalException holds the bundle loading and its cache, so the code is resolved there.
        RawException resolved = new AbnormalException( this.locale, errorcode, param );
        message = resolved.getMessage();
        matched = resolved.matched();
    }

    /**
     * A checked exception is one the caller can recover from, so it is never fatal.
     */
    public boolean isFatal() {
        return false;
    }

    public boolean matched() {
        return matched;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public String getCode() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        return message;
    }

    public Object[] getParam() {
        return param;
    }
}
