package jipa;

import java.awt.image.IndexColorModel;
import java.io.Serializable;

/**
 * An IndexColorModel that is Serializable like the classes holding it.
 */
public class SerIndexColorModel extends IndexColorModel implements Serializable {
    public final static String CLASSNAME = "SerIndexColorModel";
    public static boolean DEBUG = false;

    public SerIndexColorModel(int bits, int size, byte[] r, byte[] g, byte[] b) {
        super(bits, size, r, g, b);
    }
}
