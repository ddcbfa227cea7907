package com.gp.common;

import com.gp.exception.AbnormalException;

import java.util.regex.Pattern;

/**
 * The evolver resolves a version string and can upgrade or downgrade its parts,
 * e.g. upgrade of the revision part: 1.0.0 -> 1.0.1
 */
public class VersionEvolver {

    final static String    VER_SEPARATOR = ".";
    final static String    PHA_SEPARATOR = "_";
    private static final Pattern pattern = Pattern.compile("\\d+\\.\\d+(\\.\\d+)?(\\.\\d+)?(_\\w+)?");

    /** The enumerated index name for version elements */
    public static enum Part {
        MAJOR, 
        MINOR, 
        REVIZ, 
        BUILD
    }

    /**
     * The numeric version parts and the optional phase suffix
     */
    private String[] verParts  = null;
    private String   phasePart;

    /**
     * @param currentVersion the version status
     */
    public  VersionEvolver(String currentVersion) {
        resolve(currentVersion);
    }
    
    /** resolve the version string */
    private void resolve(String currentVersion) {
        if ( !validate(currentVersion) ) {
            throw new AbnormalException("illegal version string: " +  currentVersion);
        }
        
        // The pattern requires a leading digit, so an underscore can never sit at index 0 and
        // phasePos > 0 means a suffix exists.
        int    phasePos = currentVersion.indexOf(PHA_SEPARATOR);
        String pureVer  = null;
        
        if ( phasePos > 0 ) {
            pureVer  = currentVersion.substring(0, phasePos);
            phasePart= currentVersion.substring(phasePos + 1);
        } else {
            pureVer = currentVersion;
        }
        
        String[] vers    = pureVer.split("\\" + VER_SEPARATOR);
        // Validation allows at most four numeric parts, so the array holds two to four entries
        // indexed by Part ordinal.
        verParts = new String[ vers.length > 4 ? 4 : vers.length ];
        
        for (int i = 0; i < vers.length; i++) {
            if ( i == Part.MAJOR.ordinal() ) {
                verParts[i] = vers[i];
            } else if ( i == Part.MINOR.ordinal() ) {
                verParts[i] = vers[i];
            } else if ( i == Part.REVIZ.ordinal() ) {
                verParts[i] = vers[i];
            } else if ( i == Part.BUILD.ordinal() ) {
                verParts[i] = vers[i];
            } else {
                break;
            }
        }
    }
    
    /**
     * Set the version part (default index starting from 0)
     */
    public void setVerPart(int partInd, String value) {
        // An index past the parsed parts is ignored, e.g. setting BUILD on "1.0.0" changes
        // nothing.
        if ( partInd >= verParts.length ) return;
        verParts[partInd] = value;
    }
    
    /**
     * Get the version part (default index starting from 0)
     */
    public String getVerPart(int partInd) {
        if ( partInd >= verParts.length ) return null;
        return verParts[partInd];
    }
    
    /**
     * Upgrade the version part with enumerated index (default index starting from 0)
     */
    public String upgrade(Part part) {
        return upgrade(part.ordinal());
    }
    
    /**
     * Upgrade the version part (default index starting from 0)
     */
    public String upgrade(int partInd) {
        // An index past the parsed parts overflows too, e.g. REVIZ on "1.0".
        if ( partInd < Part.MAJOR.ordinal() || partInd >= verParts.length)
            throw new IllegalArgumentException("The version index overflow");
        // Lower parts are not reset, e.g. upgrade(MINOR) on "1.2.9" gives "1.3.9".
        int ver = Integer.parseInt(verParts[partInd]);
        verParts[partInd] = String.valueOf(ver + 1);
        return toString();
    }
    
    /**
     * Downgrade the version part with enumerated index (default index starting from 0)
     */
    public String downgrade(Part part) {
        return downgrade(part.ordinal());
    }
    
    /**
     * Downgrade the version part (default index starting from 0)
     */
    public String downgrade(int partInd) {
        if ( partInd < Part.MAJOR.ordinal() || partInd >= verParts.length)
            throw new IllegalArgumentException("The version index overflow");
        int ver = Integer.parseInt(verParts[partInd]);
        // A zero part borrows from the next higher part and stays zero itself, e.g.
        // downgrade(REVIZ) on "2.3.0" gives "2.2.0" and on "1.0.0" gives "0.0.0".
        if ( 0 == ver && partInd > 0) {
            return downgrade(partInd - 1);
        } 
        // When every part up to MAJOR is zero, nothing changes and the current version is
        // returned.
        if ( 0 == ver && partInd == 0) {
            return toString();
        }
        verParts[partInd] = String.valueOf(ver - 1);
        return toString();
    }
    
    /**
     * Compare with other version, if other version is bigger than local than return -1, if it is equal return 0 , otherwise return 1.
     */
    public int compare(String otherVersion) {
        // An invalid other version throws AbnormalException from the constructor.
        VersionEvolver ve = new VersionEvolver(otherVersion);
        String[] otherVerParts = ve.verParts;
        String[] localVerParts = verParts;
        // Only the parts both versions have are compared, and the phase suffix is ignored, so
        // "1.0" equals "1.0.5" and "1.0_a" equals "1.0_b".
        int length = localVerParts.length < otherVerParts.length ? localVerParts.length : otherVerParts.length;
        for( int i = 0; i < length; i++ ) {
            if ( Integer.parseInt(otherVerParts[i]) > Integer.parseInt(localVerParts[i])) {
                return -1;
            } else if ( Integer.parseInt(otherVerParts[i]) < Integer.parseInt(localVerParts[i])) {
                return 1;
            }
        }
        return 0;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < verParts.length; i++) {
            if ( i != verParts.length - 1 ) {
                builder.append(verParts[i]).append(VER_SEPARATOR);
            } else {
                builder.append(verParts[i]);
            }  
        }
        // The phase suffix is written only when it is present and non-empty.
        if ( null != phasePart && !phasePart.isEmpty() ) {
            builder.append(PHA_SEPARATOR).append(phasePart);
        }
        return builder.toString();
    }
    
    public static boolean validate(String verStr) {
        return pattern.matcher(verStr).matches();
    }
    
}
