package jipa;

/**
 * Thrown when a FITS image cannot be read, is not supported, or a header field is missing.
 */
public class FITSException extends Exception {
    public final static String CLASSNAME = "FITSException";
    public static boolean DEBUG = false;

    public FITSException(String message) {
        super(message);
    }
}
