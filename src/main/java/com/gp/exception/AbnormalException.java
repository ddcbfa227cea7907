package com.gp.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The base exception for RUNTIME, internal error should use {@code AbnormalException}
 * <p>
 * The base exception permit to set locale for {@code detailMessage} {@code locale}<br/>
 * The isFatal status can represent the exception (!isFatal()), whether can return to project start
 */
public class AbnormalException extends RuntimeException implements RawException {

    private static final long            serialVersionUID = 1L;

    /**
     * Bundles are cached per locale and shared by all instances. A null result is cached too, so a
     * missing bundle is not searched for again.
     */
    private static Map<Locale, ResourceBundle> base_bundles = Collections.synchronizedMap(new HashMap<>());

    protected String                     message;

    protected Object[]                   param;

    private boolean                      fatal            = false;

    protected boolean                      matched;
    
    protected Locale                            locale;
    
    /**
     * This function will load classname.properties with the suffix of the locale
     *      
     * @param locale the locale of the bundle
     * @param selfclazz the class which trigger the resource loading 
     * @return Resource Bundle for the caller class, or null if not found
     */
    protected  static ResourceBundle  loadResourceBundle(Locale locale, Class<?> selfclazz) {
        ResourceBundle rb = null;
        /*
         * The filename uses the classname
         */
        String fullname = selfclazz.getName();
        /*
         * The simplest way to translate the class fullname to classfilename 
         */
        fullname = fullname.replace('.', '/');
        
        // The dotted class name with slashes is used as the bundle base name, e.g.
        // "com/gp/exception/BaseException" plus a locale suffix.
        try {
            rb = ResourceBundle.getBundle(fullname, locale);
        } catch (MissingResourceException e) {
            /* expect if there is no exception properties */
        }
        // Returns null when no bundle exists for the class and locale.
        return rb;
    }

    /**
     * Create the exception with the unknown code
     */
    public AbnormalException() {
        this( Locale.getDefault(), RawException.UNKNOWN_CODE );
    }

    public AbnormalException(String errorcode, Object... param) {
        this( Locale.getDefault(), errorcode, param );
    }

    public AbnormalException(Throwable cause, String errorcode, Object... param) {
        this( Locale.getDefault(), cause, errorcode, param );
    }

    public AbnormalException(Locale locale, String errorcode, Object... param) {
        // The code becomes the Throwable message, which getCode returns. getMessage returns the
        // resolved text instead.
        super( errorcode );
        this.locale  = locale;
        this.param   = param;
        message = findMessage(this.locale, errorcode, param);
    }

    public AbnormalException(Locale locale, Throwable cause, String errorcode, Object... param) {
        super( errorcode, cause);
        this.locale  = locale;
        this.param   = param;
        // If the cause already resolved its message, that text is reused instead of looking up
        // this code.
        if ( cause instanceof RawException && ((RawException)cause).matched() ) {
            message  = ((RawException)cause).getMessage();
        } else {
            message = findMessage(this.locale, errorcode, param);
        }
    }

    public AbnormalException(Throwable cause) {
        // The code is taken from the cause or falls back to UNKNOWN_CODE. message stays null
        // unless the cause matched, and param stays null.
        super( cause instanceof RawException ? ((RawException)cause).getCode() : RawException.UNKNOWN_CODE, cause );
        if ( cause instanceof RawException && ((RawException)cause).matched() ) {
            message  = ((RawException)cause).getMessage();
        } 
        locale = Locale.getDefault();
    }

    public boolean isFatal() {
        return fatal;
    }
    
    public void setFatal(boolean fatal) {
        this.fatal = fatal;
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

    protected String findMessage(Locale locale, String code, Object... param) {
        // Codes without the excp. or mesg. prefix are returned as the message, and matched keeps
        // its current value.
        if ( !checkPatternCode(code) ) { return code; }
        
        ResourceBundle rb = base_bundles.get(locale);
        if ( null == rb ) {
            // Bundles are always loaded under BaseException's name, not the subclass's, so all
            // exceptions share one message file per locale.
            rb = loadResourceBundle(locale, BaseException.class);
            base_bundles.put(locale, rb);
        }
        String messagePattern = null;
        
        if ( null != rb && rb.containsKey(code) ) {
            messagePattern = rb.getString(code);
            // matched is set as a side effect here, and constructors read it through matched().
            matched        = true;
            // Placeholders are filled from param, e.g. pattern "file {0} missing" with param
            // "a.txt" gives "file a.txt missing".
            return MessageFormat.format(messagePattern, param);
        }
        matched = false;
        return code;
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
    }

    @Override
    public void printStackTrace() {
        // Writes to System.err through the PrintStream overload.
        printStackTrace(System.err);
    }

}
