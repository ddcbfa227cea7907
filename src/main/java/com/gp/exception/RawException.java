package com.gp.exception;

import java.util.Locale;

/**
 * <ul>
 * <li>The {@code code} can be started with "excp." (which is come from BaseException)
 * or "mesg." (which be defined locally usually)</li>
 * <li>The BaseException will search the properties with "excp." prefix to parse the code,
 * so exception usually begin with "excp."</li>
 * <li>the local defined code is like "mesg.[local-specified-codename]", the prefix can not be changed.
 * The Message code is pure message info resource reference</li>
 * </ul>
 */
public interface RawException {

    /**
     * Carries the excp. prefix, so it is looked up in the bundle like any other code.
     */
    public final static String UNKNOWN_CODE  = "excp.unknown";
    
    public final static String PREFIX_EXCP   = "excp.";
    
    public final static String PREFIX_MESG   = "mesg.";

    /**
     * @return maybe cause by {@code checkPatternCode} fail
     */
    boolean matched();
    
    boolean isFatal();
    
    String getCode();
    
    Object[] getParam();
    
    Locale getLocale();
    
    String getMessage();
    
    /**
     * Only codes with one of the two prefixes are looked up. Null or any other string is used as
     * the message unchanged.
     */
    default boolean checkPatternCode(String code) {
        if ( null == code ) { return false; }
        return  code.startsWith(PREFIX_EXCP) || code.startsWith(PREFIX_MESG);
    }
    
}
