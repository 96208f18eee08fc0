/*
 * Loads one two-dimensional FITS image, from a URL or a jar resource, on a background thread, and
 * keeps its header, typed pixels, statistics and coordinate solution for later queries. start()
 * resets state and runs loadImage, where getContentInfo sniffs four bytes to choose plain or GZIP
 * reading, header cards go into a Vector plus a keyword-to-index Hashtable, and readRaw (or
 * hdecomp when HCOMSTAT says so) fills the pixel array matching BITPIX. setupWCS and
 * computeImageStats follow, then isLoaded() turns true and waiters on the object are woken.
 * create8BitArray must then build the colour index map before getColIdx or setFlipXY use it.
 */
package jipa;

import java.awt.Image;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Loads and stores FITS formatted image data.
 */
public class FITSImage implements Serializable, Runnable {
    public final static String CLASSNAME = "FITSImage";
    public static boolean DEBUG = false;

    /**
     * Sized in loadImage to 2^min(bitPerPix, 16) bins: 256 for 8-bit data, 65536 for anything
     * wider. computeImageStats first fills it with pixel counts per bin and then overwrites each
     * bin with an equalised colour level from 0 to 255, which create8BitArray reads when eqFlag is
     * set.
     */
    public int[] histo;

    /**
     * Linear lookup table from a pixel value, or its shifted or scaled bin, to a colour byte;
     * computePix2Byte builds it at the end of readRaw, and create8BitArray uses it when eqFlag is
     * false.
     */
    private byte[] pix2byte;
    private GZIPInputStream gzipIn;
    /**
     * All header and pixel reads go through dis; for GZIP input it wraps gzipIn, and after hdecomp
     * it wraps an in-memory copy of the decoded pixels. closeStreams closes and clears every
     * stream field.
     */
    private DataInputStream dis;
    private InputStream is;
    private DataInputStream headdis;
    /**
     * headis and headdis serve only the separate probe opening in getContentInfo, which reads the
     * first four bytes and closes them again.
     */
    private InputStream headis;
    final static String EVEN_SIGN = "/";
    final static String ODD_SIGN = "\\";
    final static String TBD = "[TBD]";
    /**
     * setCntAndStatus posts a progress message only once at least this many bytes have been read
     * since the previous one, apart from the final stretch when the total size is known.
     */
    final static int BYTE_THRESH = 20000;
    /**
     * Flipped at every progress message so the message prefix alternates between EVEN_SIGN and
     * ODD_SIGN, showing that reading still moves on.
     */
    boolean even;
    /**
     * bytesRead counts every byte taken from dis for the current image, header cards included;
     * byteCnt holds that count at the last progress message; totalBytes stays -1 unless the server
     * sends a Decompressed-length header.
     */
    int bytesRead;
    int byteCnt;
    int totalBytes;
    int fileFormatIdx; // 1 = plain FITS, 2 = GZIP, 3 = other compressed format
    String fileFormatText;
    /**
     * Total size in kilobytes as text for progress messages, or TBD while unknown, in which case
     * the " of ..." part is left out of the message.
     */
    String sign;
    String tbStr;
    /**
     * Header in use by all single-name getters: each Vector element is one 80-character card and
     * the Hashtable maps a keyword to the index of its card. loadImage points these at either the
     * primary header or the chosen extension header.
     */
    Vector hdrlines;
    Hashtable hdrnames;
    /**
     * Both are -1 after a reset; loadImage sets them from BSCALE and BZERO, or to 1 and 0 when
     * those cards are missing, so physPix then shows the raw value.
     */
    double bscale;
    double bzero;
    Image img;
    /**
     * Only the array matching pixType is allocated, with w*h elements in row-major order (index
     * y*w+x); rows are stored already flipped according to flipX and flipY, and the other four
     * arrays stay null.
     */
    byte[] bpix;
    short[] spix;
    int[] ipix;
    float[] fpix;
    double[] dpix;
    /**
     * One colour index per pixel, built by create8BitArray in the same order as the pixel array;
     * levels 128 to 255 are stored as negative bytes and getColIdx turns them back.
     */
    byte[] imgMap;
    int w;
    int h;
    /**
     * Holds BITPIX as read, negative for floating-point data, until loadImage replaces it with its
     * absolute value.
     */
    int bitPerPix;
    int bytePerPix;
    /**
     * Only set for 32-bit integer images, as the ratio by which their largest magnitude exceeds
     * half the histogram length.
     */
    float eqScaleFactor;
    /**
     * For floating-point images a pixel v falls into bin (int)(v * histoScale) + histoOffs, so the
     * pixel range is spread over the whole histogram.
     */
    double histoScale;
    int histoOffs;
    /**
     * Added to a pixel's bin index to reach its entry in pix2byte; both computePix2Byte variants
     * set it.
     */
    int mapOffs;
    /**
     * 2^(bitPerPix - 1), e.g. 128 for 8-bit and 32768 for 16-bit data; adding it to a signed value
     * gives a histogram index counted from 0, and getPixVal adds it back to stored bytes.
     */
    long sign2unsign;
    long signOrMask;
    long signAndMask;
    /**
     * For 32-bit integers a pixel is shifted right by histoShift and then ANDed with histoMask to
     * form a 16-bit bin; bytes and shorts use 0 and -1, which keep every bit.
     */
    int histoShift;
    int histoMask;
    int pixType; // 1 = byte, 2 = short, 3 = int, 4 = float, 5 = double, -1 = invalid
    String contentType;
    /**
     * Running minima start at the type's largest value and maxima at its lowest, so the first
     * pixel read replaces both; readRaw derives each DynRange as maximum minus minimum.
     */
    byte bPixValMin = Byte.MAX_VALUE;
    byte bPixValMax = Byte.MIN_VALUE;
    int bDynRange;
    short sPixValMin = Short.MAX_VALUE;
    short sPixValMax = Short.MIN_VALUE;
    int sDynRange;
    int iPixValMin = Integer.MAX_VALUE;
    int iPixValMax = Integer.MIN_VALUE;
    long iDynRange;
    float fPixValMin = Float.MAX_VALUE;
    float fPixValMax = -Float.MAX_VALUE;
    float fDynRange;
    double dPixValMin = Double.MAX_VALUE;
    double dPixValMax = -Double.MAX_VALUE;
    double dDynRange;
    SerIndexColorModel cm;
    Status status;
    URL url;
    String filename;
    boolean isInJar;
    boolean flipX;
    boolean flipY;
    /**
     * Set from setupWCS once the pixels are read; xy2RADec throws while it is false.
     */
    private boolean wcsok = false;
    /**
     * Linear world-coordinate parameters from CRVAL, CRPIX and either CDELT with CROTA2 or the CD
     * matrix; rotmat tells which set xy2RADec uses, and coorflip marks a first axis holding
     * declination.
     */
    double xref;
    double yref;
    double xrefpix;
    double yrefpix;
    double xinc;
    double yinc;
    double rot;
    double cd1_1;
    double cd1_2;
    double cd2_1;
    double cd2_2;
    boolean coorflip;
    boolean rotmat;
    /**
     * Plate-solution parameters read by plateWCS; when all are present plate_fit is true and
     * xy2RADec uses them instead of the linear parameters.
     */
    boolean plate_fit;
    double x_p_size;
    double y_p_size;
    double x_p_oset;
    double y_p_oset;
    double p_dec;
    double p_ra;
    double ppo[];
    double amd_x[];
    double amd_y[];
    /**
     * nicMode and extMode record whether the image comes from an extension rather than the primary
     * header; extlines and extnames then hold that extension's header.
     */
    boolean nicMode;
    boolean extMode;
    String instrume;
    boolean extend;
    int nextend;
    String xtension;
    String extname;
    Vector extlines;
    Hashtable extnames;

    /**
     * Constructs a FITSImage to be loaded from the given URL.
     *
     * @param status The Status object for status messages.
     * @param cm The SerIndexColorModel to be used for converting the data to image.
     * @param url The URL to load image from.
     * @param filename The file name (or resource name in case of JAR file archive).
     * @param isInJar Set true if filename points to a FITS file within a JAR file archive.
     * @param flipX Set true if image is to be flipped horizontally.
     * @param flipY Set true if image is to be flipped vertically.
     */
    public FITSImage(Status status, SerIndexColorModel cm, URL url, String filename, boolean isInJar, boolean flipX, boolean flipY) {
        // Only stores settings; nothing is opened or read until start() is called.
        this.status = status;
        setColorModel(cm);
        this.url = url;
        this.filename = filename;
        this.isInJar = isInJar;
        this.flipX = flipX;
        this.flipY = flipY;
        resetImage();
    }

    /**
     * Puts the per-image state back so that start() can load again into the same object; open
     * streams are closed first.
     */
    private void resetImage() {
        closeStreams();
        even = true;
        bytesRead = 0; // No. of bytes read for current image.
        byteCnt = 0;
        totalBytes = -1;
        sign = EVEN_SIGN;
        tbStr = TBD;
        setFileFormat(C.DEFAULT_FFORMAT);

        // Header containers are emptied in place; since a finished load leaves hdrlines pointing
        // at extlines or at loadImage's own vector, clearing hdrlines also clears whichever vector
        // it shares.
        if (hdrlines != null) {
            hdrlines.removeAllElements();
        } else {
            hdrlines = new java.util.Vector(30);
        }

        if (hdrnames != null) {
            hdrnames.clear();
        } else {
            hdrnames = new Hashtable();
        }
        // -1 marks scale and offset as not yet read.
        bscale = -1;
        bzero = -1;

        img = null;
        w = -1;
        h = -1;
        contentType = null;

        if (extlines != null) {
            extlines.removeAllElements();
        } else {
            extlines = new java.util.Vector(30);
        }

        if (extnames != null) {
            extnames.clear();
        } else {
            extnames = new Hashtable();
        }
        nicMode = false;
        extMode = false;
        instrume = null;
        extend = false;
        nextend = 0;
        xtension = null;
        extname = null;
        bpix = null;
        spix = null;
        ipix = null;
        fpix = null;
        dpix = null;

        // Clearing stopped lets a new load be stopped again and lets run report its errors.
        setAborted(false);
        stopped = false;
    }

    // Interface Runnable methods

    /**
     * Start the thread to load a new FITS image.
     */
    public void start() {
        if (DEBUG) System.out.println(CLASSNAME + ".start:");

        // resetImage runs on the calling thread before the loader starts, so the loader never sees
        // values left from a previous header.
        resetImage();

        // A new thread is made only when none is held; stop() clears loadThread at the end of
        // every load, so each load normally gets a fresh Thread, which matters because a Thread
        // can be started only once.
        if (loadThread == null) {
            // Creates a new thread
            if (DEBUG) System.out.println(CLASSNAME + ".start: creating new thread");
            loadThread = new Thread(this);
            // The loader runs one priority step below the thread that created it.
            loadThread.setPriority(loadThread.getPriority() - 1);
        }
        loadThread.start();
    }

    public void run() {
        try {
            if (DEBUG) System.out.println(CLASSNAME + ".run:");
            // Order matters: the loaded flag is set before notifyAll, so a thread woken on this
            // object's monitor sees isLoaded() true, and stop() comes last to close streams and
            // drop loadThread.
            loadImage();

            setLoaded(true);
            if (DEBUG) System.out.println(CLASSNAME + ".run: calling notifyAll");
            synchronized (this) {
                notifyAll();
            }
            stop();
        } catch (FITSException fe) {
            if (DEBUG) System.out.println(CLASSNAME + ".run: FITSException");
            // When stop() was already called, the failure is taken as a result of that stop and is
            // not reported.
            if (!stopped) {
                fe.printStackTrace();
                status.setText(fe.getMessage(), Status.ERROR, Status.DIALOG);
                stop();
            }
        } catch (ThreadDeath death) {
            if (DEBUG) System.out.println(CLASSNAME + ".run: ThreadDeath");
            // ThreadDeath comes from stop() called on another thread, which sets stopped first; it
            // is then re-thrown so the thread terminates. Otherwise stop() is called here to clean
            // up.
            if (stopped || (loadThread == null)) {
                if (DEBUG) System.out.println(CLASSNAME + ".run: ThreadDeath is re-thrown.");
                throw death; // re-throw
            }
            stop();
        }
    }

    /**
     * Loader thread; null when no load is running.
     */
    protected Thread loadThread;
    private boolean loaded = false;
    private boolean aborted = false;
    private boolean stopped = false;

    /**
     * Stops the current loader thread and removes pointers to it.
     */
    public void stop() {
        // Returns at once when stop() already ran or no loader exists, so repeated calls do
        // nothing. Setting stopped before interrupting tells run's handlers that the coming
        // exception was asked for; notifyAll wakes threads waiting on this object even though the
        // image is not loaded.
        if (stopped || loadThread == null) return;
        stopped = true;
        if (DEBUG) System.out.println(CLASSNAME + ".stop: aborted=" + isAborted());
        loadThread.interrupt();
        synchronized (this) {
            notifyAll();
        }
        // The loader calls stop() itself when it ends; stopping its own thread would skip the
        // cleanup below.
        if (loadThread.isAlive() && loadThread != Thread.currentThread()) {
            if (DEBUG) System.out.println(CLASSNAME + ".stop: Stopping thread.");
            loadThread.stop();
        }

        // Streams are closed only after the loader has been halted, and loadThread is cleared so
        // the next start() creates a new thread.
        closeStreams();

        loadThread = null;
        if (DEBUG) System.out.println(CLASSNAME + ".stop: EOF.");
    }

    // End Runnable methods

    private void closeStreams() {
        // Each close has its own try so that one failing close does not leave the others open;
        // afterwards every field is null, so a further call closes nothing.
        if (DEBUG) System.out.println(CLASSNAME + ".closeStreams:");
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            ;
        }
        try {
            if (dis != null) dis.close();
        } catch (IOException e) {
            ;
        }
        try {
            if (gzipIn != null) gzipIn.close();
        } catch (IOException e) {
            ;
        }
        try {
            if (headis != null) headis.close();
        } catch (IOException e) {
            ;
        }
        try {
            if (headdis != null) headdis.close();
        } catch (IOException e) {
            ;
        }
        is = null;
        dis = null;
        gzipIn = null;
        headis = null;
        headdis = null;
    }

    /**
     * loaded is written on the loader thread and read by others; both accessors lock this object
     * so readers see the value the loader wrote.
     */
    public synchronized boolean isLoaded() {
        return loaded;
    }

    private synchronized void setLoaded(boolean b) {
        loaded = b;
    }

    /**
     * aborted is only stored and reported here; resetImage clears it.
     */
    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean bool) {
        aborted = bool;
    }

    /**
     * Loads the image specified in the constructor.
     */
    private void loadImage() throws FITSException {
        URLConnection con = null;
        Properties contentInfo = null;
        int i;
        boolean sawend;
        String hcomstat;
        // primary header:
        Vector hdulines = new Vector(); // one line = one field
        Hashtable hdunames = new Hashtable(); // key=field name, value=field index

        // getContentInfo opens the source once to read four bytes and sets fileFormatIdx; the
        // source is then opened again below so that reading starts from the first byte.
        if ((contentInfo = getContentInfo(url, filename, isInJar)) == null) {
            throw new FITSException("Cannot access " + filename);
        }

        if (isInJar) {
            if ((is = getClass().getResourceAsStream(filename)) == null) {
                throw new FITSException("Cannot open " + filename);
            }
        } else {
            if ((con = openFits(url)) == null) {
                throw new FITSException("Cannot open " + filename);
            }
        }

        // HCOMP_FITS and any other index stop loading; the message shows the format index, not a
        // MIME type.
        switch (fileFormatIdx) {
            case C.PLAIN_FITS:

                // Plain FITS is read straight from the resource or connection stream.
                if (isInJar) dis = new DataInputStream(is);
                else try {
                    dis = new DataInputStream(con.getInputStream());
                } catch (IOException e) {
                    throw new FITSException("Cannot load image " + filename);
                }
                break;
            case C.GZIP_FITS:

                // The outer catch covers the IOException that the GZIPInputStream constructor
                // throws when it cannot read a GZIP header from a jar resource; the inner one
                // covers the network case.
                try {
                    if (isInJar) gzipIn = new GZIPInputStream(is);
                    else try {
                        gzipIn = new GZIPInputStream(con.getInputStream());
                    } catch (IOException e) {
                        throw new FITSException("Cannot load image " + filename);
                    }
                    dis = new DataInputStream(gzipIn);
                } catch (IOException e) {
                    throw new FITSException("Cannot load image " + filename);
                }
                break;
            default:
                throw new FITSException("Detected unsupported mime-type " + contentInfo.get("Content-type"));
        }
        status.setText("Reading FITS image header ...", Status.INFO);
        // fill the hdulines Vector and hdunames Hashtable:
        sawend = false;
        // Reads 80-byte cards until END has been seen and the card count is a multiple of 36, i.e.
        // to the end of the 2880-byte block where the data begin. With END as the tenth card (i =
        // 9) the loop goes on through i = 35, reading 36 cards in all; cards after END count for
        // progress but are not stored.
        for (i = 0; !sawend || (i % 36) > 0; i++) {
            byte hdrline[] = new byte[80]; // read one line at a time

            try {
                dis.readFully(hdrline);
            } catch (EOFException e) {
                throw new FITSException("ERROR reading FITS image header from " + filename);
            } catch (IOException e) {
                throw new FITSException("ERROR reading FITS image header from " + filename);
            }
            bytesRead += hdrline.length;
            setCntAndStatus(bytesRead);
            if (sawend) continue;

            // The four-argument String constructor makes one char per byte with a zero high byte,
            // so every card becomes exactly 80 chars and string offsets equal card columns.
            String line = new String(hdrline, 0, 0, 80);
            addField(hdulines, hdunames, line);
            // END is compared together with its padding to 8 columns.
            sawend = ((line.substring(0, 8)).compareTo("END     ") == 0);
        }
        if (DEBUG) System.out.print(dumpAllFields(hdulines));

        // A missing SIMPLE card throws FITSException from the getter and ends the load; a value
        // other than T ends it here.
        if (getLogicalField(hdulines, hdunames, "SIMPLE") == false) {
            throw new FITSException("This is not a standard (SIMPLE) FITS file - abort loading.");
        }

        // A missing NAXIS card also throws and ends the load; any value other than 2 leads into
        // the extension search below.
        if (getIntField(hdulines, hdunames, "NAXIS") != 2) {

            // Check for valid multi-extension format.
            boolean cont = true;
            // Both EXTEND and NEXTEND must exist; if either is missing, no extension is searched
            // and the load fails with the NAXIS message.
            try {
                extend = getLogicalField(hdulines, hdunames, "EXTEND");
                nextend = getIntField(hdulines, hdunames, "NEXTEND");
            } catch (FITSException e) {
                cont = false;
            }

            if (cont) { // Possibly extended.
                try { // Check NICMOS extended format.
                    instrume = getStringField(hdulines, hdunames, "INSTRUME");
                    // Only an INSTRUME value starting with NICMOS together with EXTEND = T selects
                    // the NICMOS form; a missing INSTRUME leaves nicMode false.
                    if (instrume.startsWith("NICMOS") && extend) {
                        nicMode = true;
                    }
                } catch (FITSException e) {
                }

                // Any other file declaring EXTEND = T is tried as a generic image extension.
                if (!nicMode && extend) {
                    extMode = true; // Assume extended and try to continue.
                }

                if (!(nicMode || extMode)) {
                    cont = false;
                }
            }

            if (cont) { // Possibly extended.
                // Now parse. Fill the extlines Vector and extnames Hashtable:
                Properties criteria = new Properties();

                // The first extension header with XTENSION = 'IMAGE' and NAXIS = 2, and for NICMOS
                // also EXTNAME = 'SCI', is taken; getNextHeader scans the stream onward from where
                // the primary header ended.
                criteria.put("XTENSION", new String("IMAGE"));
                criteria.put("NAXIS", new Integer(2));
                if (nicMode) {
                    criteria.put("EXTNAME", new String("SCI")); // NICMOS conform format.
                }

                cont = getNextHeader(criteria, extlines, extnames);
            }

            if (cont) { // Possibly extended.
                if (DEBUG) System.out.println(CLASSNAME + ".loadImage: Headers indicate a suitable image extension.");
            } else {
                throw new FITSException("Cannot load FITS image where keyword NAXIS <> 2");
            }
        }

        // From here on the single-name getters read the chosen header, and dis stands at the start
        // of that header's data.
        if (nicMode || extMode) {
            // The header of first extension are now stored in extlines, extnames:
            hdrlines = extlines;
            hdrnames = extnames;
        } else { // Normal primary disk FITS file header.
            // The header of primary HDU are stored in primary hdulines, hdunames:
            hdrlines = hdulines;
            hdrnames = hdunames;
        }

        // These three cards are required: a missing one throws FITSException and ends the load.
        bitPerPix = getIntField("BITPIX");
        w = getIntField("NAXIS1");
        h = getIntField("NAXIS2");

        try {
            bscale = getRealField("BSCALE");
        } catch (FITSException e) {
            bscale = 1.;
        }
        try {
            bzero = getRealField("BZERO");
        } catch (FITSException e) {
            bzero = 0.;
        }

        // BITPIX gives bytes per pixel and pixType; readRaw then reads 8 as unsigned bytes, 16 and
        // 32 as signed big-endian integers, and -32 and -64 as IEEE floats. Any other value ends
        // the load.
        switch (bitPerPix) {
            case 8:
                bytePerPix = 1;
                pixType = C.FITS_UBYTE;
                break;
            case 16:
                bytePerPix = 2;
                pixType = C.FITS_SSHORT;
                break;
            case 32:
                bytePerPix = 4;
                pixType = C.FITS_SINT;
                break;
            case -32:
                bytePerPix = 4;
                pixType = C.FITS_4FLOAT;
                break;
            case -64:
                bytePerPix = 8;
                pixType = C.FITS_8FLOAT;
                break;
            default:
                bytePerPix = 0;
                pixType = C.FITS_UNSUPPORTED;
                throw new FITSException("Cannot load image; BITPIX=" + bitPerPix + " is NOT a supported format.");
        }

        // Rejects negative sizes, pixel counts beyond the int index range and rows whose byte
        // buffer would not fit an int length. For example NAXIS1 = 70000 and NAXIS2 = 70000 give
        // 4.9e9 pixels, more than 2147483647, and are refused.
        if (w < 0 || h < 0 || (long) w * h > Integer.MAX_VALUE || (long) w * bytePerPix > Integer.MAX_VALUE) {
            throw new FITSException("Cannot load image; invalid dimensions NAXIS1=" + w + ", NAXIS2=" + h);
        }

        // From here bitPerPix is a plain width: -32 becomes 32 and -64 becomes 64. sign2unsign is
        // then 128 for 8-bit data and 32768 for 16-bit data.
        bitPerPix = java.lang.Math.abs(bitPerPix);
        sign2unsign = 1L << (bitPerPix - 1);
        signOrMask = sign2unsign;
        signAndMask = ~signOrMask;

        // So histo has 256 bins for 8-bit data and 65536 for 16, 32 and 64 bits.
        try {
            // Limit histo.length to 2^16 to facilitate handling of ints
            histo = new int[1 << java.lang.Math.min(bitPerPix, 16)];
        } catch (OutOfMemoryError e) {
            // The memory figures are printed only in DEBUG mode; either way the load ends with
            // "Not enough memory.".
            Runtime r = Runtime.getRuntime();
            long freeK = (r.totalMemory() - r.freeMemory()) >> 10;
            long needK = (1L << bitPerPix) >> 8;

            System.err.println(CLASSNAME + ".loadImage: Not enough memory.");
            if (DEBUG)
                System.out.println(CLASSNAME + ".loadImage: free Memory = " + freeK + " K - histogram requires " + needK + " K of RAM.");
            throw new FITSException("Not enough memory.");
        }
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: pixType  =" + pixType);
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: bitPerPix =" + bitPerPix);
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: bytePerPix=" + bytePerPix);
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: sign2unsign=" + sign2unsign);
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: histo.length=" + histo.length);
        // Exactly one array of w*h elements is allocated, the one readRaw will fill for pixType.
        try {
            switch (pixType) {
                case C.FITS_UBYTE:
                    bpix = new byte[w * h];
                    break;
                case C.FITS_SSHORT:
                    spix = new short[w * h];
                    break;
                case C.FITS_SINT:
                    ipix = new int[w * h];
                    break;
                case C.FITS_4FLOAT:
                    fpix = new float[w * h];
                    break;
                case C.FITS_8FLOAT:
                    dpix = new double[w * h];
                    break;
            }
        } catch (OutOfMemoryError e) {
            Runtime r = Runtime.getRuntime();
            long freeK = (r.totalMemory() - r.freeMemory()) >> 10;
            long needK = (long) (w * h * 4) >> 10;

            System.err.println(CLASSNAME + ".loadImage: ERROR - Not enough memory.");
            if (DEBUG)
                System.err.println(CLASSNAME + ".loadImage: free Memory = " + freeK + " K - " + "data array requires " + needK + " K of RAM");
            throw new FITSException("Not enough memory.");
        }
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: w=" + w);
        if (DEBUG) System.out.println(CLASSNAME + ".loadImage: h=" + h);

        // Only an HCOMSTAT value of exactly HCOMPRSD selects decompression; a missing or different
        // value reads raw pixels.
        hcomstat = null;
        try {
            hcomstat = getStringField("HCOMSTAT");
        } catch (FITSException e) {
        }
        if (hcomstat != null && hcomstat.compareTo("HCOMPRSD") == 0) hdecomp();
        else readRaw();

        // Streams are released before the WCS and statistics work, which use only the header
        // vectors and pixel arrays.
        closeStreams();

        // A missing or unsupported coordinate solution does not end the load; it only leaves
        // isWcsOk() false.
        setWcsOk(setupWCS());

        status.setText("Finding initial contrast setting ...", Status.INFO);
        computeImageStats();
        status.setText("FITS Image loaded.", Status.INFO);
    }

    /**
     * Opens connection to the given FITS file URL.
     */
    private URLConnection openFits(URL url) {
        // openConnection does not contact the server yet, so network failures usually surface
        // later from getInputStream; an IOException here returns null, which callers turn into
        // FITSException.
        URLConnection con;
        try {
            con = url.openConnection();
        } catch (IOException ie) {
            System.err.println(CLASSNAME + ".openFits: ERROR accessing FITS file " + url.getFile() + "\n"
                    + CLASSNAME + ".openFits: " + ie.toString());
            if (DEBUG) ie.printStackTrace();
            return null;
        }
        status.setText("Opening " + url.getFile() + " ...", Status.INFO);
        return con;
    }

    /**
     * Checks the file and returns informations about content type,
     * content length and raw (uncompressed) length.
     *
     * @param url URL
     * @return a java.util.Properties object with entries for "Content-length",
     * "Decompressed-length" and "Content-type" (the latter with a file format index as value)
     */
    private Properties getContentInfo(URL url, String filename, boolean isInJar) {
        // Defaults of -1 mark unknown lengths; jar resources keep them.
        Properties pr = new Properties();
        URLConnection con = null;
        int magic = 0, hlp;

        if (isInJar) {
            if ((headis = getClass().getResourceAsStream(filename)) == null) return null;
        } else {
            if ((con = openFits(url)) == null) return null;
        }
        pr.put("Content-length", "-1");
        pr.put("Decompressed-length", "-1");
        // Unrecognised content keeps GZIP_FITS and is handed to GZIPInputStream, whose constructor
        // throws an IOException when the GZIP header is missing.
        pr.put("Content-type", Integer.toString(C.DEFAULT_FFORMAT)); // Indicate something

        if (!isInJar) {
            // For URLs the content length comes from the connection and is -1 when not known;
            // totalBytes is read from a Decompressed-length response header. A value above 0 also
            // fixes tbStr in kilobytes: 5242880 gives "5120".
            pr.put("Content-length", Integer.toString(con.getContentLength()));
            totalBytes = con.getHeaderFieldInt("Decompressed-length", -1);
            if (DEBUG && totalBytes < 0) System.out.println(CLASSNAME + ".getContentInfo: cannot read parameter Decompressed-length");
            if (totalBytes > 0) tbStr = String.valueOf(totalBytes >> 10);
            pr.put("Decompressed-length", Integer.toString(totalBytes));
        }

        // readInt takes the first four bytes big-endian. An IOException, such as a source shorter
        // than four bytes, leaves magic at 0, so the default format is kept; any other Throwable
        // returns null and loadImage reports "Cannot access".
        try { // Get first 4 bytes for magic number:
            if (isInJar) headdis = new DataInputStream(headis);
            else headdis = new DataInputStream(con.getInputStream());
            magic = headdis.readInt();
        } catch (java.io.IOException e) {
        } catch (Throwable th) {
            if (DEBUG) th.printStackTrace();
            return null;
        }
        if (DEBUG) System.out.println(CLASSNAME + ".getContentInfo: magic=" + (magic >> 16));

        // First two bytes in swapped order (0x8B1F for GZIP):
        hlp = magic & 0xFF0000;
        // With the masking before it, this puts the second byte into bits 8 to 15 and the first
        // into bits 0 to 7. For the bytes 1F 8B 08 00, magic is 0x1F8B0800, the masked second byte
        // gives 0x8B00 and the first adds 0x1F, so hlp is 0x8B1F.
        hlp = hlp >> 8;
        hlp = hlp | ((magic & 0xFF000000) >> 24);

        try {
            if (hlp == 0x8B1f) {
                pr.put("Content-type", Integer.toString(C.GZIP_FITS));
            } else if ((magic >> 16) == 0xDD99) {
                pr.put("Content-type", Integer.toString(C.HCOMP_FITS));
            } else if (magic == 0x53494d50) { // Chars 'SIMP' in ASCII coding.
                pr.put("Content-type", Integer.toString(C.PLAIN_FITS));
            }
        } catch (NullPointerException e) {
        }

        if (DEBUG) System.out.println(CLASSNAME + ".getContentInfo: pr=\n" + pr.toString());
        // The probe streams are closed here, which is why loadImage opens the source a second
        // time.
        try {
            if (headis != null) headis.close();
        } catch (java.io.IOException e) {
            ;
        }
        try {
            if (headdis != null) headdis.close();
        } catch (java.io.IOException e) {
            ;
        }
        headis = null;
        headdis = null;
        // The chosen index is stored through setFileFormat, which also sets the progress text;
        // loadImage's switch reads fileFormatIdx, not the returned Properties.
        setFileFormat(new Integer(pr.get("Content-type").toString()).intValue());
        return pr;
    }   // getContentInfo

    /** Searches for the next header matching the specified criteria.
     * If it is found, it's keywords are added to the specified lines Vector and names Hashtable.
     * If it is not found, the specified lines Vector and names Hashtable are flushed.
     * @param criteria - java.util.Properties object holding the criteria that must be matched.
     * Entries must be of type String, Double, Integer or Boolean, representing a field name (= hash key)
     * and the desired value. An empty properties object will match every extension.
     * The first match is taken.
     * @param lines - The lines of the matching extension's header (if any) are added to this Vector.
     * @param names - The names of the matching extension's header (if any) are added to this Hashtable.
     * @return true if a matching header was found; otherwise lines and names are flushed.
     * @exception FITSException in case of IOExceptions.
     */
    protected boolean getNextHeader(Properties criteria, Vector lines, Hashtable names)
            throws FITSException {
        byte hdrline[] = new byte[80]; // One line per read.
        boolean cont = true;
        boolean isMatching = false;
        int extCnt = 1;

        // Each pass finds the next XTENSION card, reads that header to the end of its block and
        // checks it against criteria. The loop leaves only on a match: when the stream ends first,
        // readFully throws EOFException and this method throws FITSException.
        while (cont && !isMatching) {
            int lineIdx = 0;

            // Search header begin:
            boolean sawbegin = false;
            // Cards not starting with XTENSION are read and dropped, so the data of a skipped
            // extension is passed over 80 bytes at a time; card alignment holds because FITS data
            // blocks are multiples of 2880 = 36 × 80 bytes.
            while (cont && !sawbegin) {
                try {
                    dis.readFully(hdrline);
                } catch (EOFException e) {
                    throw new FITSException("Cannot read 80-char block from FITS " + filename);
                } catch (IOException e) {
                    throw new FITSException("Cannot read 80-char block from FITS " + filename);
                }
                bytesRead += hdrline.length;
                setCntAndStatus(bytesRead);
                if (!sawbegin) {
                    String line = new String(hdrline, 0, 0, 80);
                    // The keyword is compared over the first 8 columns only.
                    if ((line.substring(0, 8)).compareTo("XTENSION") == 0) {
                        sawbegin = true;
                        addField(lines, names, line);
                    }
                }
                lineIdx++;
            }

            // Get full header:
            lineIdx = 0;
            cont = true;

            boolean sawend = false;
            // Reads on to the end of the header's 2880-byte block, where its data begin; the
            // XTENSION card read above is the block's first card.
            while (cont && (!sawend || (lineIdx + 1) % 36 > 0)) {
                try {
                    dis.readFully(hdrline);
                } catch (EOFException e) {
                    throw new FITSException("Cannot read FITS header from " + filename);
                } catch (IOException e) {
                    throw new FITSException("Cannot read FITS header from " + filename);
                }
                bytesRead += hdrline.length;
                setCntAndStatus(bytesRead);
                if (!sawend) {
                    String line = new String(hdrline, 0, 0, 80);
                    addField(lines, names, line);
                    // END is detected the same way as in loadImage; cards after it are read to
                    // finish the block but not stored.
                    sawend = ((line.substring(0, 8)).compareTo("END     ") == 0);
                }
                lineIdx++;
            }
            if (DEBUG) System.out.println(CLASSNAME + ".getNextHeader: *** Extension Header " + extCnt + " ***");
            if (DEBUG) System.out.print(dumpAllFields(lines));

            // If one criterion is not matched, stop checking and read the next header.
            isMatching = true;
            // Keys come in the hash order of the Properties; the first failed criterion stops
            // checking. A keyword missing from the header counts as a mismatch, and Double
            // criteria are compared for exact equality.
            Enumeration enumeration = criteria.keys();
            while (isMatching && enumeration.hasMoreElements()) {
                boolean criKeyVal;
                int criKeyInt;
                double criKeyDbl;
                // Keys must be Strings, and any value that is not Boolean, Integer or Double is
                // cast to String, so other value types raise ClassCastException.
                String criKeyStr = new String((String) enumeration.nextElement());
                Object criKeyObj = criteria.get(criKeyStr);
                if (criKeyObj instanceof Boolean) {
                    criKeyVal = ((Boolean) criKeyObj).booleanValue();
                    try {
                        if (getLogicalField(lines, names, criKeyStr) != criKeyVal) isMatching = false;
                    } catch (FITSException e) {
                        isMatching = false;
                    }
                } else if (criKeyObj instanceof Integer) {
                    criKeyInt = ((Integer) criKeyObj).intValue();
                    try {
                        if (getIntField(lines, names, criKeyStr) != criKeyInt) isMatching = false;
                    } catch (FITSException e) {
                        isMatching = false;
                    }
                } else if (criKeyObj instanceof Double) {
                    criKeyDbl = ((Double) criKeyObj).doubleValue();
                    try {
                        if (getRealField(lines, names, criKeyStr) != criKeyDbl) isMatching = false;
                    } catch (FITSException e) {
                        isMatching = false;
                    }
                } else {
                    // getStringField trims the quoted text, so a padded 'IMAGE   ' matches IMAGE;
                    // the comparison is case-sensitive.
                    String criKeyTxt = (String) criKeyObj;
                    try {
                        if (getStringField(lines, names, criKeyStr).compareTo(criKeyTxt) != 0) isMatching = false;
                    } catch (FITSException e) {
                        isMatching = false;
                    }
                }
            }
            // extCnt numbers the headers examined and appears only in debug output; after a match
            // it is one past the matching header's number.
            extCnt++;
        }

        if (isMatching) {
            if (DEBUG) System.out.println(CLASSNAME + ".getNextHeader: Header of extension " + extCnt + " matches criteria.");
        } else {
            lines.removeAllElements();
            names.clear();
            if (DEBUG) System.out.println(CLASSNAME + ".getNextHeader: No header found matching criteria.");
        }
        return isMatching;
    }   // getNextHeader

    /**
     * Converts a display pixel position to right ascension and declination in radians, returned as
     * a FITSRADec of RA then Dec. It throws FITSException when no coordinate solution was set up
     * or the point lies too far from the reference for the tangent projection.
     */
    public final FITSRADec xy2RADec(double x, double y) throws FITSException {
        if (!isWcsOk()) throw new FITSException("No WCS");
        // Undoes the display flip and adds half a pixel: with w = 100, x = 10 gives 10.5 unflipped
        // and 90.5 flipped.
        x = flipX ? (w - x + 0.5) : (x + 0.5);
        y = flipY ? (h - y + 0.5) : (y + 0.5);

        // A plate solution, when present, replaces the linear one.
        if (plate_fit) return plate_xy2RADec(x, y);

        double cond2r = Math.PI / 180;
        double twopi = 2 * Math.PI;
        double dx = (x - xrefpix);
        double dy = (y - yrefpix);

        // With a CD matrix the offsets go through the 2×2 matrix directly; otherwise they are
        // scaled by CDELT1 and CDELT2 and then rotated by CROTA2 degrees, the rotation being
        // skipped when the angle is 0.
        if (rotmat) {
            double temp = dx * cd1_1 + dy * cd1_2;
            dy = dx * cd2_1 + dy * cd2_2;
            dx = temp;
        } else {
            dx = dx * xinc;
            dy = dy * yinc;
            double cosr = Math.cos(rot * cond2r);
            double sinr = Math.sin(rot * cond2r);
            if (rot != 0.0) {
                double temp = dx * cosr - dy * sinr;

                dy = dy * cosr + dx * sinr;
                dx = temp;
            }
        }
        //  Tangent projection
        double dec0;
        double ra0;
        // With DEC--TAN first, CRVAL1 holds declination, so the reference values and the two
        // offsets are swapped to keep RA first.
        if (coorflip) {
            dec0 = xref * cond2r;
            ra0 = yref * cond2r;
            double tmp = dx;

            dx = dy;
            dy = tmp;
        } else {
            ra0 = xref * cond2r;
            dec0 = yref * cond2r;
        }
        // Offsets in degrees become radians l and m on the tangent plane, and the gnomonic inverse
        // below gives RA and Dec about the reference point.
        double l = dx * cond2r;
        double m = dy * cond2r;

        double sins = l * l + m * m;
        double decout = 0.0;
        double raout = 0.0;
        double cos0 = Math.cos(dec0);
        double sin0 = Math.sin(dec0);
        //    Actual coordinate value
        if (sins > 1) {
            // l² + m² above 1 means an offset of more than one radian from the reference, which is
            // refused.
            throw new FITSException("sins out of range");
        }
        double dect = cos0 - m * sin0;
        // A zero value here would make the declination formula below divide by zero.
        if (dect == 0.0) {
            throw new FITSException("dect out of range");
        }
        // atan2 keeps the quadrant of the RA offset, which a plain atan of the ratio would lose.
        double rat = ra0 + Math.atan2(l, dect);

        dect = Math.atan(Math.cos(rat - ra0)
                * (m * cos0 + sin0) / dect);
        // RA is then brought within π of the reference and into positive range: ra0 = 0.1 and a
        // result of -0.05 stay within π and become -0.05 + 2π ≈ 6.233.
        raout = rat;
        decout = dect;
        //    Keep RA within Pi of ra0 and positive
        if ((raout - ra0) > (twopi / 2)) {
            raout = raout - twopi;
        }
        if ((raout - ra0) < (-twopi / 2)) {
            raout = raout + twopi;
        }
        if (raout < 0.0) {
            raout = raout + twopi;
        }
        return new FITSRADec(raout, decout);
    }

    /**
     * Plate solution from plateWCS: the pixel becomes a plate position in millimetres, two 13-term
     * polynomials turn it into standard coordinates xi and eta in arc seconds, and these are
     * projected about the plate centre.
     */
    private final FITSRADec plate_xy2RADec(double xpix, double ypix) {
        double cond2r = 0.01745329252;
        double cons2r = 206264.8062470964;
        double twopi = 6.28318530717959;
        // CNPIX1 and CNPIX2 shift a cut-out pixel into full-plate pixel numbers; with the half
        // pixel added in xy2RADec, unflipped display pixel 0 lands exactly on x_p_oset.
        double x = xpix + x_p_oset - 1 + 0.5;
        double y = ypix + y_p_oset - 1 + 0.5;
        //  first convert pixels to plate mm
        double xmm = (ppo[2] - x * x_p_size) / 1000;
        // Only PPO3 and PPO6 (ppo[2] and ppo[5]) enter; xmm falls as x grows while ymm rises with
        // y, so the x axis is mirrored relative to the pixel grid.
        double ymm = (y * y_p_size - ppo[5]) / 1000;
        //  Do polynomial conversion to arc seconds
        double xmm2 = xmm * xmm;
        double ymm2 = ymm * ymm;
        double xmm3 = xmm * xmm2;
        double ymm3 = ymm * ymm2;
        double x2y2 = xmm2 + ymm2;
        double xi = amd_x[0] * xmm + amd_x[1] * ymm + amd_x[2]
                + amd_x[3] * xmm2 + amd_x[4] * xmm * ymm + amd_x[5] * ymm2
                + amd_x[6] * x2y2 + amd_x[7] * xmm3 + amd_x[8] * xmm2 * ymm
                + amd_x[9] * xmm * ymm2 + amd_x[10] * ymm3 + amd_x[11] * xmm * x2y2
                + amd_x[12] * xmm * x2y2 * x2y2;
        double eta = amd_y[0] * ymm + amd_y[1] * xmm + amd_y[2]
                + amd_y[3] * ymm2 + amd_y[4] * xmm * ymm + amd_y[5] * xmm2
                + amd_y[6] * x2y2 + amd_y[7] * ymm3 + amd_y[8] * ymm2 * xmm
                + amd_y[9] * ymm * xmm2 + amd_y[10] * xmm3 + amd_y[11] * ymm * x2y2
                + amd_y[12] * ymm * x2y2 * x2y2;
        //  Convert to radians
        double xir = xi / cons2r;
        double etar = eta / cons2r;
        //  Apply to plate center
        double ctan = Math.tan(p_dec);
        double ccos = Math.cos(p_dec);
        // The RA offset from the plate centre comes from atan2, keeping its quadrant; RA is then
        // wrapped into 0 to 2π, and Dec follows from the same offset.
        double raoff = Math.atan2(xir / ccos, 1.0 - etar * ctan);
        double ra = raoff + p_ra;
        if (ra < 0.0) ra += twopi;
        if (ra > 6.283185307179586) ra -= 6.283185307179586;
        double dec = Math.atan(Math.cos(raoff) / ((1.0 - etar * ctan) / (etar + ctan)));
        return new FITSRADec(ra, dec);
    }

    /** Computes the physical value of the FITS pixel (after decompression,
     * if necessary, and scaling by BSCALE and BZERO).
     * The returned value is converted to a String of the format: 14.75.
     * If that is smaller than 0.01 or not smaller than 100000 (and not 0), the value is converted to SciString.
     * The String is padded with spaces to length 4 .
     */
    public final String physPix(java.awt.Point p) {
        // The raw value comes from getPixVal, so bytes are already back in 0 to 255 before
        // scaling.
        double flux = bzero + bscale * getPixVal(p.x, p.y);
        String result;

        if (DEBUG) System.out.println(CLASSNAME + ".physPix: flux=" + flux);

        double aFlux = Math.abs(flux);
        // Magnitudes from 0.01 up to but not including 100000, and exact zero, print as decimals;
        // all others go to double2SciString with three places, e.g. 123456 gives "1.235e+5". The
        // decimal separator follows DecimalFormat's default locale.
        if (!(aFlux >= 0.01 && aFlux < 100000. || aFlux == 0)) {
            result = new String(double2SciString(flux, 3));
        } else {
            // Whole values drop the decimals: 42.0 gives "42", padded below to "  42"; 7.5 gives
            // "7.50", already four characters long.
            if (((int) aFlux) == aFlux) {
                result = new String(new DecimalFormat("#####0").format(flux));
            } else {
                result = new String(new DecimalFormat("#####0.00").format(flux));
            }
        }
        while (result.length() < 4) {
            result = " " + result;
        }
        return result;
    }

    /**
     * No bounds check: a point outside the image throws ArrayIndexOutOfBoundsException, and imgMap
     * must already exist. Negative bytes come from levels 128 to 255, so adding 256 restores them:
     * -1 gives 255.
     */
    public int getColIdx(java.awt.Point p) {
        byte aByte = imgMap[p.y * w + p.x];

        if (aByte >= 0) return aByte;
        else return aByte + 256;
    }

    public String double2SciString(double d, int places) {
        String result = "";
        String sign = "";
        // (int) truncates toward zero, so for magnitudes below 1 the exponent is lowered by one.
        // 0.004 has log10 -2.4, giving power -3 and "4.0e-3"; 250000 gives "2.5e+5".
        int power = (int) (Math.log(Math.abs(d)) / Math.log(10));

        if (power < 0) power--;
        // Only a positive exponent gets an explicit "+"; values from 1 up to below 10 give
        // exponent 0 and print "e0", e.g. 2.5 gives "2.5e0".
        if (power > 0) sign = "+";

        double fraction = d / Math.pow(10, power);

        fraction = round(fraction, places);

        if (fraction == 0.0) power = 1;

        result += fraction + "e" + sign + power;
        return result;
    }

    public double round(double d, int numDigsRightOfRadix) {
        java.math.BigDecimal bd;

        // The double is first turned into its exact binary value; NaN and infinities make
        // BigDecimal throw NumberFormatException and yield 0.0. Halves round away from zero, so
        // 1.23456 to 3 places gives 1.235.
        try {
            bd = new java.math.BigDecimal(d);
        } catch (NumberFormatException e) {
            return 0.0;
        }
        try {
            bd = bd.setScale(numDigsRightOfRadix, java.math.BigDecimal.ROUND_HALF_UP);
        } catch (java.lang.ArithmeticException e) {
            return 0.0;
        } catch (java.lang.IllegalArgumentException e) {
            return 0.0;
        }
        return bd.doubleValue();
    }

    public int getIntField(String name) throws FITSException {
        return getIntField(hdrlines, hdrnames, name);
    }

    /**
     * getValue returns columns 11 to 80; the first 20 characters, columns 11 to 30, hold a
     * fixed-format number, which is trimmed and parsed. "NAXIS1  =                  512 / width"
     * yields 512; a non-integer value raises NumberFormatException rather than FITSException.
     */
    public int getIntField(Vector vec, Hashtable hash, String name) throws FITSException {
        String value = getValue(vec, hash, name).substring(0, 20).trim();
        return (new Integer(value)).intValue();
    }

    public long getLongField(String name) throws FITSException {
        return getLongField(hdrlines, hdrnames, name);
    }

    /**
     * Same field and parsing as getIntField, but into a long.
     */
    public long getLongField(Vector vec, Hashtable hash, String name) throws FITSException {
        String value = getValue(vec, hash, name).substring(0, 20).trim();
        return (new Long(value)).longValue();
    }

    public boolean getLogicalField(String name) throws FITSException {
        return getLogicalField(hdrlines, hdrnames, name);
    }

    /**
     * Index 19 of the value is card column 30, where a fixed-format logical is right-justified;
     * only "T" gives true, so "F", a blank or anything else gives false.
     */
    public boolean getLogicalField(Vector vec, Hashtable hash, String name) throws FITSException {
        String value = getValue(vec, hash, name).substring(19, 20);
        return (value.compareTo("T") == 0);
    }

    public double getRealField(String name) throws FITSException {
        return getRealField(hdrlines, hdrnames, name);
    }

    /**
     * Parsed by Double.valueOf after trimming the same 20-character field, so forms such as 1.5E3
     * are accepted.
     */
    public double getRealField(Vector vec, Hashtable hash, String name) throws FITSException {

        String value = getValue(vec, hash, name).substring(0, 20).trim();

        if (DEBUG) System.out.println(CLASSNAME + ".getRealField: name =" + name);
        if (DEBUG) System.out.println(CLASSNAME + ".getRealField: value=" + Double.valueOf(value).doubleValue());

        return Double.valueOf(value).doubleValue();
    }

    public String getStringField(String name) throws FITSException {
        return getStringField(hdrlines, hdrnames, name);
    }

    /**
     * Takes the text between the first quote and the next. For the value "'NICMOS  '  /
     * instrument", ftick is 0 and ltick is 8 within the text after the opening quote, giving
     * "NICMOS  ", trimmed to "NICMOS". A value with no quote gives -1 for both and so an empty
     * string; invalid bounds return the whole field trimmed.
     */
    public String getStringField(Vector vec, Hashtable hash, String name) throws FITSException {
        String goodpart;
        String v = getValue(vec, hash, name);
        int ftick = v.indexOf("'");
        int ltick = v.substring(ftick + 1).indexOf("'");

        goodpart = null;

        if (DEBUG) System.out.println(CLASSNAME + ".getStringField: name =" + name);
        if (DEBUG) System.out.println(CLASSNAME + ".getStringField: ftick=" + ftick);
        if (DEBUG) System.out.println(CLASSNAME + ".getStringField: ltick=" + ltick);

        try {
            goodpart = v.substring(ftick + 1, ltick + 1);
        } catch (StringIndexOutOfBoundsException e) {
            goodpart = v;
        }

        if (DEBUG) System.out.println(CLASSNAME + ".getStringField: value=" + goodpart.trim());

        return goodpart.trim();
    }

    public final String dumpAllFields() {
        return dumpAllFields(hdrlines);
    }

    /**
     * Joins the cards with newlines by repeated concatenation, one line per stored card, comments
     * and END included.
     */
    public final String dumpAllFields(Vector vec) {
        String s = "";
        String line;

        for (java.util.Enumeration lines = vec.elements(); lines.hasMoreElements();) {
            line = (String) lines.nextElement();
            s += line + "\n";
        }
        return s;
    }

    private final void addField(String line) {
        addField(hdrlines, hdrnames, line);
    }

    /**
     * Every card is stored, but only those with "=" in column 9 are indexed under their trimmed
     * keyword; COMMENT, HISTORY, blank and END cards are reachable only through dumpAllFields. A
     * repeated keyword is re-indexed to its later card, so getters return the last occurrence.
     */
    private final void addField(Vector vec, Hashtable hash, String line) {
        vec.addElement(line);
        if ((line.substring(8, 9)).compareTo("=") == 0) {
            hash.put(line.substring(0, 8).trim(), new Integer(vec.size() - 1));
        }
    }

    private final String getValue(String name) throws FITSException {
        return getValue(hdrlines, hdrnames, name);
    }

    /**
     * Unknown keywords throw FITSException, which many callers catch to fall back on defaults.
     */
    private final String getValue(Vector vec, Hashtable hash, String name) throws FITSException {

        Integer hdridx = (Integer) hash.get(name);

        if (hdridx == null) {
            throw new FITSException("No Field named " + name);
        } else {
            String line = (String) vec.elementAt(hdridx.intValue());
            // Columns 11 to 80 hold the value and any inline comment.
            return line.substring(10, 80);
        }
    }

    /**
     * Dumps raw (uncompressed) data into the byte, short, int, float or double array.
     */
    private final void readRaw() throws FITSException {
        // Reads h rows of w × bytePerPix big-endian bytes from dis, decodes each pixel, stores it
        // at its flipped position and tracks minimum and maximum; afterwards it sets the histogram
        // mapping for the pixel type and builds pix2byte.
        int y, x;
        int r;
        int dx;
        int pixIdx;
        // One row buffer is reused for every row; loadImage's size check keeps its length within
        // int range.
        byte row[] = new byte[bytePerPix * w];
        boolean eof = false;
        byte aByte;
        short aShort;
        int aInt;
        float aFloat;
        double aDouble;

        if (DEBUG) System.out.println(CLASSNAME + ".readRaw:");

        for (y = 0; y < h; y++) { // Read a row into our buffer
            // r is the first destination index of the row and dx the step. With w = 4 and h = 3,
            // file row 0 starts at index 0 normally, at 8 when flipY is set, and at 11 with both
            // flips, filling 11, 10, 9, 8.
            r = (flipY ? w * (h - 1 - y) : w * y);
            if (flipX) {
                r += (w - 1);
                dx = -1;
            } else {
                dx = 1;
            }

            try {
                if (!eof) dis.readFully(row);
            } catch (EOFException e) {
                // A short stream ends reading quietly. The rows not read are taken as 0 values, so
                // that the pixel range and the tables below cover them too.
                System.out.println(CLASSNAME + ".readRaw: got EOFException after " + bytesRead + " bytes");
                eof = true;
                java.util.Arrays.fill(row, (byte) 0);
            } catch (IOException e) {
                throw new FITSException("Cannot read more than " + bytesRead + " bytes from FITS image.");
            }
            // bytesRead keeps growing after end of file, since it adds the row length rather than
            // bytes actually received.
            bytesRead += row.length;
            setCntAndStatus(bytesRead);

            switch (pixType) {
                case C.FITS_UBYTE:

                    x = 0;
                    pixIdx = r;
                    while (x < row.length) {
                        // Turns unsigned 0..255 into signed -128..127 by subtracting 128: raw 0
                        // gives -128, 128 (held as byte -128) gives 0, and 255 (byte -1) gives
                        // 127. getPixVal adds 128 back.
                        if (row[x] > 0) aByte = (byte) (row[x++] - 128);
                        else aByte = (byte) (row[x++] + 128);
                        if (aByte < bPixValMin) bPixValMin = aByte;
                        if (aByte > bPixValMax) bPixValMax = aByte;
                        bpix[pixIdx] = aByte;
                        pixIdx += dx;
                    }
                    break;
                case C.FITS_SSHORT:

                    x = 0;
                    pixIdx = r;

                    while (x < row.length) {
                        // Operands are evaluated left to right, so the first byte read is the high
                        // byte: 0x01, 0x02 give 258. Masking with 0xff stops each byte's sign from
                        // spreading.
                        aShort = (short) (((row[x++] & 0xff) << 8) | (row[x++] & 0xff));
                        if (aShort < sPixValMin) sPixValMin = aShort;
                        if (aShort > sPixValMax) sPixValMax = aShort;
                        spix[pixIdx] = aShort;
                        pixIdx += dx;
                    }
                    break;
                case C.FITS_SINT:

                    x = 0;
                    pixIdx = r;
                    while (x < row.length) {
                        // Same big-endian assembly over four bytes; the top byte lands in the sign
                        // bit directly.
                        aInt = ((row[x++] & 0xff) << 24) | ((row[x++] & 0xff) << 16) |
                                ((row[x++] & 0xff) << 8) | (row[x++] & 0xff);
                        if (aInt < iPixValMin) iPixValMin = aInt;
                        if (aInt > iPixValMax) iPixValMax = aInt;
                        ipix[pixIdx] = aInt;
                        pixIdx += dx;
                    }
                    break;
                case C.FITS_4FLOAT:

                    x = 0;
                    pixIdx = r;
                    while (x < row.length) {
                        // The four bytes are assembled as an int and reinterpreted as IEEE float
                        // bits; NaN values fail both comparisons and so never move the range.
                        aFloat = Float.intBitsToFloat(((row[x++] & 0xff) << 24) | ((row[x++] & 0xff) << 16) |
                                ((row[x++] & 0xff) << 8) | (row[x++] & 0xff));
                        if (aFloat < fPixValMin) fPixValMin = aFloat;
                        if (aFloat > fPixValMax) fPixValMax = aFloat;
                        fpix[pixIdx] = aFloat;
                        pixIdx += dx;
                    }
                    break;
                case C.FITS_8FLOAT:

                    x = 0;
                    pixIdx = r;
                    while (x < row.length) {
                        // Each byte is widened to long before shifting, so shifts of 32 and more
                        // keep their bits.
                        aDouble = Double.longBitsToDouble(((((long) row[x++] & 0xff) << 56) | (((long) row[x++] & 0xff) << 48) |
                                (((long) row[x++] & 0xff) << 40) | (((long) row[x++] & 0xff) << 32) |
                                (((long) row[x++] & 0xff) << 24) | (((long) row[x++] & 0xff) << 16) |
                                (((long) row[x++] & 0xff) << 8) | (((long) row[x++] & 0xff))));
                        if (aDouble < dPixValMin) dPixValMin = aDouble;
                        if (aDouble > dPixValMax) dPixValMax = aDouble;
                        dpix[pixIdx] = aDouble;
                        pixIdx += dx;
                    }
                    break;
                default:
                    ;
            }
        } // for y
        switch (pixType) {
            case C.FITS_UBYTE:
                // Bytes and shorts keep every bit (shift 0, mask -1), so pix2byte can be indexed
                // by value minus minimum.
                bDynRange = bPixValMax - bPixValMin;
                histoShift = 0;
                histoMask = -1;
                // computePix2Byte reads histoShift and histoMask, so it must run after they are
                // set.
                pix2byte = computePix2Byte(bPixValMin, bPixValMax, 0, 255);
                if (pix2byte == null) throw new FITSException("Problem in FITSImage.computePix2Byte.");
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: bPixValMin=" + bPixValMin);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: bPixValMax=" + bPixValMax);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: bDynRange =" + bDynRange);
                break;
            case C.FITS_SSHORT:
                sDynRange = sPixValMax - sPixValMin;
                histoShift = 0;
                histoMask = -1;
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: sPixValMin=" + sPixValMin);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: sPixValMax=" + sPixValMax);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: sDynRange =" + sDynRange);
                pix2byte = computePix2Byte(sPixValMin, sPixValMax, 0, 255);
                if (pix2byte == null) throw new FITSException("Problem in FITSImage.computePix2Byte.");
                break;
            case C.FITS_SINT:
                // Computed in long so a full 32-bit range, 4294967295, does not overflow.
                iDynRange = (long) iPixValMax - iPixValMin;
                histoMask = 65535;
                // With a zero range the shift is 16. Otherwise the shift is the bit length of
                // (largest magnitude + 1) / 32768, so that every shifted value fits the bins on
                // either side of 32768: a largest magnitude of 98303 gives a factor of 3.0, 2 bits,
                // shift 2. The mask then keeps 16 bits of the shifted value.
                if (iDynRange == 0) histoShift = bitPerPix - 16;
                else {
                    // histo.length / 2 is 32768, the number of bins on each side of the centre.
                    eqScaleFactor = (float) (Math.max(-(long) iPixValMin, iPixValMax) + 1) / (histo.length / 2);
                    if (eqScaleFactor <= 1.) histoShift = 0;
                    else {
                        int bitCnt = 0;
                        int remain = (int) eqScaleFactor;

                        while (remain > 0) {
                            bitCnt++;
                            remain >>= 1;
                        }
                        if (DEBUG) System.out.println(CLASSNAME + ".readRaw: bitCnt    =" + bitCnt);
                        histoShift = bitCnt;
                    }
                }
                // Built after histoShift is chosen, since the table's bins use the same shift and
                // mask.
                pix2byte = computePix2Byte(iPixValMin, iPixValMax, 0, 255);
                if (pix2byte == null) throw new FITSException("FITSImage.computePix2Byte.");
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: iPixValMin=" + iPixValMin);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: iPixValMax=" + iPixValMax);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: iDynRange =" + iDynRange);
                break;
            case C.FITS_4FLOAT:
                fDynRange = fPixValMax - fPixValMin;
                // Spreads the range over all bins: minimum -1 and maximum 1 give histoScale
                // 32767.5 and histoOffs 32767, so -1 falls in bin 0 and 1 in bin 65534.
                histoScale = (double) (histo.length - 1) / fDynRange;
                histoOffs = -(int) (fPixValMin * histoScale);
                pix2byte = computePix2Byte(fPixValMin, fPixValMax, 0, 255);
                if (pix2byte == null) throw new FITSException("FITSImage.computePix2Byte.");
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: fPixValMin=" + fPixValMin);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: fPixValMax=" + fPixValMax);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: fDynRange =" + fDynRange);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: histoScale=" + histoScale);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: histoOffs =" + histoOffs);
                break;
            case C.FITS_8FLOAT:
                dDynRange = dPixValMax - dPixValMin;
                // Same binning for doubles, with the same worked figures.
                histoScale = (histo.length - 1) / dDynRange;
                histoOffs = -(int) (dPixValMin * histoScale);
                pix2byte = computePix2Byte(dPixValMin, dPixValMax, 0, 255);
                if (pix2byte == null) throw new FITSException("FITSImage.computePix2Byte.");
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: dPixValMin=" + dPixValMin);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: dPixValMax=" + dPixValMax);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: dDynRange =" + dDynRange);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: histoScale=" + histoScale);
                if (DEBUG) System.out.println(CLASSNAME + ".readRaw: histoOffs =" + histoOffs);
                break;
            default:
                histoShift = 0;
                histoMask = 0;
        } // switch(pixType)
        if (DEBUG) System.out.println(CLASSNAME + ".readRaw: histoShift=" + histoShift);
        if (DEBUG) System.out.println(CLASSNAME + ".readRaw: histoMask =" + histoMask);
    }

    /**
     * Used by loadImage() to decompress data from a DataInput.
     * @throws FITSException On any error while decompressing.
     */
    private final void hdecomp() throws FITSException {
        int[] pix = new int[w * h];
        HDecomp.decompress(dis, w, h, pix);
        // The decoded pixels are then read as plain data of the header's BITPIX, so that readRaw
        // flips them and sets their range, histogram shift and mask and pix2byte.
        java.nio.ByteBuffer raw = java.nio.ByteBuffer.allocate(bytePerPix * pix.length);
        // ByteBuffer writes big-endian by default, the order readRaw decodes; for 8- and 16-bit
        // types the int is narrowed to its low bits, and for floating types it is converted to
        // float or double.
        for (int v : pix) {
            if (pixType == C.FITS_UBYTE) raw.put((byte) v);
            else if (pixType == C.FITS_SSHORT) raw.putShort((short) v);
            else if (pixType == C.FITS_SINT) raw.putInt(v);
            else if (pixType == C.FITS_4FLOAT) raw.putFloat(v);
            else raw.putDouble(v);
        }
        // The compressed stream is dropped first; readRaw then reads the in-memory copy, whose
        // bytes are added to bytesRead.
        closeStreams();
        dis = new DataInputStream(new java.io.ByteArrayInputStream(raw.array()));
        readRaw();
    }

    /**
     * Prefers a full plate solution; otherwise needs CRVAL1/2 and CRPIX1/2, then either CDELT1,
     * CDELT2 and CROTA2 together or all four CD entries, and finally CTYPE1 equal to RA---TAN or
     * DEC--TAN. Any missing piece returns false; fields already read keep their values, but
     * xy2RADec ignores them while wcsok is false.
     */
    private final boolean setupWCS() {
        boolean result = false;

        if (plateWCS()) {
            plate_fit = true;
            result = true;
            return result;
        }
        plate_fit = false;

        //    Reference position
        try {
            xref = getRealField("CRVAL1");
            yref = getRealField("CRVAL2");
            xrefpix = getRealField("CRPIX1");
            yrefpix = getRealField("CRPIX2");
        } catch (FITSException e) {
            return result;
        }
        //    Get pixel scaling and rotation
        try {
            // CROTA2 is required alongside CDELT: if it is missing, the CD matrix is tried even
            // when CDELT1 and CDELT2 exist.
            xinc = getRealField("CDELT1");
            yinc = getRealField("CDELT2");
            rot = getRealField("CROTA2");
            rotmat = false;
        } catch (FITSException e1) {
            try {
                cd1_1 = getRealField("CD1_1");
                cd1_2 = getRealField("CD1_2");
                cd2_1 = getRealField("CD2_1");
                cd2_2 = getRealField("CD2_2");
                rotmat = true;
            } catch (FITSException e2) {
                return result;
            }
        }
        //    Set flip for DEC--TAN projection
        try {
            // Only these two exact strings are accepted; any other projection, such as RA---SIN,
            // ends the setup.
            String ctype = getStringField("CTYPE1");

            coorflip = false;
            if (ctype.compareTo("DEC--TAN") == 0) {
                coorflip = true;
            } else if (ctype.compareTo("RA---TAN") != 0) {
                throw new FITSException("Unsupported CTYPE1: " + ctype);
            }
        } catch (FITSException e) {
            return result;
        }
        result = true;
        return result;
    } // setupWCS

    public boolean isWcsOk() {
        return wcsok;
    }

    private void setWcsOk(boolean bool) {
        wcsok = bool;
    }

    /**
     * Every plate keyword must be present; the first missing one returns false, and fields read
     * before it keep their values.
     */
    private final boolean plateWCS() {
        double rah;
        double ram;
        double ras;
        double decd;
        double decm;
        double decs;
        double decsign;
        boolean result = false;

        try {
            //      Get ra of plate center
            rah = getRealField("PLTRAH");
            ram = getRealField("PLTRAM");
            ras = getRealField("PLTRAS");
            // The three parts fold into one value before the factor converts it to radians: 5, 30
            // and 0 give 5.5.
            p_ra = rah + ram / 60 + ras / 3600;
            p_ra *= 0.2617993877991494; // Convert to rad

            //      Get dec of plate center
            decd = getRealField("PLTDECD");
            decm = getRealField("PLTDECM");
            decs = getRealField("PLTDECS");
            // Degrees, minutes and seconds fold the same way: 10, 15 and 36 give 10.26 degrees.
            p_dec = decd + decm / 60 + decs / 3600;
            p_dec = p_dec * 0.017453292519943295; // Convert to rad
            String dsign = getStringField("PLTDECSN");
            // Only "+" counts as positive; any other PLTDECSN string makes the declination
            // negative, so PLTDECD is taken as a magnitude.
            decsign = (dsign.compareTo("+") == 0 ? 1 : -1);
            p_dec *= decsign; // +/-

            //      Get plate polynomial constants and other plate parameters

            x_p_size = getRealField("XPIXELSZ");
            y_p_size = getRealField("YPIXELSZ");

            x_p_oset = getRealField("CNPIX1");
            y_p_oset = getRealField("CNPIX2");

            //      Plate reduction constants
            ppo = new double[6];
            // PPO1 to PPO6 land in ppo[0] to ppo[5]; plate_xy2RADec reads ppo[2] and ppo[5].
            for (int i = 1; i <= 6; i++) {
                String name = "PPO" + i;
                ppo[i - 1] = getRealField(name);
            }

            //      Polynomial coefficients
            amd_x = new double[13];
            // AMDX1..13 and AMDY1..13 fill the 13 coefficients of each polynomial in
            // plate_xy2RADec, at index i - 1 for keyword i.
            for (int i = 1; i <= 13; i++) {
                String name = "AMDX" + i;
                amd_x[i - 1] = getRealField(name);
            }

            amd_y = new double[13];
            for (int i = 1; i <= 13; i++) {
                String name = "AMDY" + i;
                amd_y[i - 1] = getRealField(name);
            }

            result = true;
        } catch (FITSException e) {
            result = false;
        }
        return result;
    } // plateWCS

    /**
     * Determines image statistics and adjusts initial contrast setting.
     *
     * @throws FITSException on any error
     */
    private void computeImageStats() throws FITSException {
        int i, x, y;
        double sum = 0., sum2 = 0.;
        int byteIdx;
        int byteSkip;
        // skip is fixed at 1, so every pixel is sampled and byteIdx equals y*w+x at each step. The
        // bins are zeroed before counting because the same array ends up holding colour levels.
        int skip = 1;
        int nsample = 0;
        double doublePix;
        int histoIdx = -1;

        // *****  compute mean and standard deviation *****
        for (i = 0; i < histo.length; i++) histo[i] = 0;
        switch (pixType) {
            case C.FITS_UBYTE:

                sum = 0.0;
                sum2 = 0.0;
                for (y = 0, byteIdx = 0, byteSkip = skip; y < h; y += skip) {

                    for (x = 0; x < w; x += skip, byteIdx += byteSkip) {
                        doublePix = bpix[byteIdx];
                        sum += doublePix;
                        sum2 += doublePix * doublePix;
                        nsample++;
                        // Make sure negative values appear right (w/o the
                        // histoIdx might get too small!)
                        histoIdx = bpix[byteIdx] + (int) sign2unsign;
                        try {
                            histo[histoIdx]++;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.err.println(CLASSNAME + ".computeImageStats: INTERNAL ERROR - Overflow in Array for Histogram!");
                            System.out.println(CLASSNAME + ".computeImageStats: x =" + x);
                            System.out.println(CLASSNAME + ".computeImageStats: y =" + y);
                            System.out.println(CLASSNAME + ".computeImageStats: bpix[byteIdx]=" + bpix[byteIdx]);
                            System.out.println(CLASSNAME + ".computeImageStats: histoIdx=" + histoIdx);
                            throw new FITSException("INTERNAL ERROR - Overflow in Array for Histogram!");
                        }
                    } // for x
                } // for y
                break;
            case C.FITS_SSHORT:

                sum = 0.0;
                sum2 = 0.0;
                for (y = 0, byteIdx = 0, byteSkip = skip; y < h; y += skip) {

                    for (x = 0; x < w; x += skip, byteIdx += byteSkip) {
                        doublePix = spix[byteIdx];
                        sum += doublePix;
                        sum2 += doublePix * doublePix;
                        nsample++;

                        // Shorts span -32768..32767, so adding 32768 covers bins 0 to 65535.
                        histoIdx = spix[byteIdx] + (int) sign2unsign;
                        try {
                            histo[histoIdx]++;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.err.println(CLASSNAME + ".computeImageStats: INTERNAL ERROR - Overflow in Array for Histogram!");
                            System.out.println(CLASSNAME + ".computeImageStats: x =" + x);
                            System.out.println(CLASSNAME + ".computeImageStats: y =" + y);
                            System.out.println(CLASSNAME + ".computeImageStats: spix[byteIdx]=" + spix[byteIdx]);
                            System.out.println(CLASSNAME + ".computeImageStats: histoIdx=" + histoIdx);
                            throw new FITSException("INTERNAL ERROR - Overflow in Array for Histogram!");
                        }
                    }
                }
                break;
            case C.FITS_SINT:

                sum = 0.0;
                sum2 = 0.0;
                for (y = 0, byteIdx = 0, byteSkip = skip; y < h; y += skip) {

                    for (x = 0; x < w; x += skip, byteIdx += byteSkip) {
                        doublePix = ipix[byteIdx];
                        sum += doublePix;
                        sum2 += doublePix * doublePix;
                        nsample++;

                        try {
                            // Positive values are shifted and masked, then offset into the upper
                            // half; negatives are complemented before and after shifting. With
                            // histoShift 2, 98303 lands in bin 57343, and -98304 in bin 8192,
                            // since ~(-98304) = 98303, shifted gives 24575, and its complement
                            // -24576 plus 32768 is 8192.
                            if (ipix[byteIdx] >= 0)
                                histoIdx = ((ipix[byteIdx] >> histoShift) & histoMask) + 32768;
                            else
                                histoIdx = ((((~ipix[byteIdx]) >> histoShift) & (histoMask)) ^ (~0)) + 32768;
                            histo[histoIdx]++;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.err.println(CLASSNAME + ".computeImageStats: INTERNAL ERROR - Overflow in Array for Histogram!");
                            System.out.println(CLASSNAME + ".computeImageStats: x =" + x);
                            System.out.println(CLASSNAME + ".computeImageStats: y =" + y);
                            System.out.println(CLASSNAME + ".computeImageStats: ipix[byteIdx]=" + ipix[byteIdx]);
                            System.out.println(CLASSNAME + ".computeImageStats: histoIdx=" + histoIdx);
                            throw new FITSException("INTERNAL ERROR - Overflow in Array for Histogram!");
                        }
                    }
                }
                break;
            case C.FITS_4FLOAT:

                sum = 0.0;
                sum2 = 0.0;
                for (y = 0, byteIdx = 0, byteSkip = skip; y < h; y += skip) {

                    for (x = 0; x < w; x += skip, byteIdx += byteSkip) {
                        doublePix = fpix[byteIdx];
                        sum += doublePix;
                        sum2 += doublePix * doublePix;
                        nsample++;

                        // The same binning readRaw set up; the cast truncates toward zero after
                        // scaling.
                        histoIdx = (int) (fpix[byteIdx] * histoScale) + histoOffs;
                        try {
                            histo[histoIdx]++;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.err.println(CLASSNAME + ".computeImageStats: INTERNAL ERROR - Overflow in Array for Histogram!");
                            System.out.println(CLASSNAME + ".computeImageStats: x =" + x);
                            System.out.println(CLASSNAME + ".computeImageStats: y =" + y);
                            System.out.println(CLASSNAME + ".computeImageStats: fpix[byteIdx]=" + fpix[byteIdx]);
                            System.out.println(CLASSNAME + ".computeImageStats: histoIdx=" + histoIdx);
                            throw new FITSException("INTERNAL ERROR - Overflow in Array for Histogram!");
                        }
                    }
                }
                break;
            case C.FITS_8FLOAT:

                sum = 0.0;
                sum2 = 0.0;
                for (y = 0, byteIdx = 0, byteSkip = skip; y < h; y += skip) {

                    for (x = 0; x < w; x += skip, byteIdx += byteSkip) {
                        doublePix = dpix[byteIdx];
                        sum += doublePix;
                        sum2 += doublePix * doublePix;
                        nsample++;

                        histoIdx = (int) (dpix[byteIdx] * histoScale) + histoOffs;
                        try {
                            histo[histoIdx]++;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.err.println(CLASSNAME + ".computeImageStats: INTERNAL ERROR - Overflow in Array for Histogram!");
                            System.out.println(CLASSNAME + ".computeImageStats: x =" + x);
                            System.out.println(CLASSNAME + ".computeImageStats: y =" + y);
                            System.out.println(CLASSNAME + ".computeImageStats: dpix[byteIdx]=" + dpix[byteIdx]);
                            System.out.println(CLASSNAME + ".computeImageStats: histoIdx=" + histoIdx);
                            throw new FITSException("INTERNAL ERROR - Overflow in Array for Histogram!");
                        }
                    }
                }
                break;
        }
        // Mean and sample standard deviation (divisor n - 1) are only printed in DEBUG mode.
        double mean = sum / nsample;
        double sd = java.lang.Math.sqrt((sum2 - sum * sum / nsample) / (nsample - 1));

        if (DEBUG) System.out.println(CLASSNAME + "computeImageStats: " + mean + " +/- " + sd);

        // *****  compute Histogram  *****
        // Split the 255 colors evenly among all pixels.
        i = 0;
        // Equalisation: ppc is the pixel count per colour, nsample / 256. Walking the bins in
        // order, the running count starts a new level each time it reaches ppc, and each bin takes
        // the current level: counts 3, 0, 1, 1 with ppc 2 give levels 1, 1, 1, 2. With fewer than
        // 256 pixels ppc is 0, so every bin starts a new level and the map becomes linear.
        int ppc = nsample / 256;
        int hsum = 0;
        int col = 0;

        for (; i < histo.length; i++) {
            hsum += histo[i];
            if (hsum >= ppc) {
                col++;
                hsum = 0;
            }
            histo[i] = col;
        }
        // Levels are then stretched to 0..255 by level × 255 / col; with col = 256, level 256 maps
        // to 255 and level 128 to 127.
        for (i = 0; i < histo.length; i++) {
            histo[i] = (histo[i] * 255) / col;
        }
    }

    /**
     * Creates a map of table from pixel values to color table
     * indexes. Actual color range may be constrained to minimum
     * <b>colMin</b> and maximum <b>colMax</b>.
     * @param pixMin minimum pixel value (corresponding to minimum color)
     * @param pixMax maximum pixel value (corresponding to maximum color)
     * @param colMin index position in color table for first color to use
     * @param colMax index position in color table for last color to use
     * @return array of indexes into the color table, or null if the color
     * range is invalid or there is not enough memory.
     */
    private byte[] computePix2Byte(int pixMin, int pixMax, int colMin, int colMax) {
        float stepSize = 1.0f;
        float scale = 1.0f;
        float colOffs = 0.0f;
        long pixRange = ((long) pixMax) - pixMin; // avoid overflow error
        int colRange = colMax - colMin;
        int mapSize = 0;
        int mapIdx = 0;
        int idxMax = 0;

        // More than 256 colours, or a reversed colour range, is refused with null, which readRaw
        // turns into FITSException.
        if (colRange < 0 || colRange > 256) {
            System.err.println(CLASSNAME + ".computePix2Byte: ERROR - num. of colors " +
                    "out of valid range [0..255], num.=" + colRange);
            return null;
        }

        // A reversed pixel range is swapped so the table always runs from the smaller value
        // upward.
        if (pixRange < 0) {
            System.out.println(CLASSNAME + ".computePix2Byte: WARNING - negative pixel range => swapping min. and max.");
            int swap = pixMin;

            pixMin = pixMax;
            pixMax = swap;
            pixRange = -pixRange;
        }

        // Small unshifted ranges get one table entry per value, indexed by value - pixMin, so
        // mapOffs is -pixMin. Bytes from -128 to 127 give 256 entries with scale 1.0. A short
        // range of 510 gives 511 entries with scale 0.5; entry 510 holds 255, stored as byte -1.
        if (pixRange + 1L <= 0x10000L && histoShift == 0) {
            // Array holding the transformation table is small enough to hold the full pixel range
            mapSize = (int) pixRange + 1;
            mapOffs = -pixMin;
        } else {
            // Index of pixMin, negated below to serve as offset:
            if (pixMin >= 0) {
                mapOffs = ((pixMin >> histoShift) & (histoMask));
            } else {
                mapOffs = (((~pixMin >> histoShift) & (histoMask)) ^ (~0));
            }
            // ... that must be the offset to keep all values covered by the index array:

            mapOffs = -mapOffs;
            // The max. index is reached at pixMax ...
            // same as above:
            if (pixMax >= 0) {
                idxMax = (pixMax >> histoShift) & (histoMask);
            } else {
                idxMax = (((~pixMax >> histoShift) & (histoMask)) ^ (~0));
            }

            // The table has one entry per bin from pixMin's bin to pixMax's, at most 65536. With
            // minimum -98304, maximum 98303 and histoShift 2, the bins run from -24576 to 24575,
            // so mapOffs is 24576, mapSize 49152 and stepSize about 4.0 pixel units per entry.
            mapSize = java.lang.Math.min(idxMax + mapOffs + 1, 65536);

            stepSize = (float) pixRange / mapSize;
        }
        // scale is colours per pixel unit, 255 / 196607 in that example.
        scale = (float) colRange / pixRange;
        if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: scale=" + scale);

        byte mapTable[];

        try {
            mapTable = new byte[mapSize];
        } catch (OutOfMemoryError e) {
            System.err.println(CLASSNAME + ".computePix2Byte: ERROR - Not enough memory.");
            return null;
        }
        // Unit steps: entry i gets level i × scale, cast to a byte so that 128 to 255 become
        // negative; getColIdx adds 256 back.
        if (stepSize == 1.0f) {
            for (mapIdx = 0; mapIdx < mapTable.length; mapIdx++) {
                mapTable[mapIdx] = (byte) (mapIdx * scale);
            }
        } else {
            // colOffs is chosen so that an entry's level is its pixel value's distance above
            // pixMin times scale, wrapped to a byte. In the example, pixVal -98304 gives 0, and
            // pixVal 98300 gives about 254.996 - 256, cast to -1, colour 255.
            colOffs = (pixMin * scale) + 128.0f;

            if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: mapOffs=" + mapOffs);
            if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: colOffs=" + colOffs);
            if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: idxMax =" + idxMax);
            if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: mapSize=" + mapSize);

            int pixVal = pixMin;
            // Entry k stands for pixMin + k × stepSize; the loop ends at the table end or once
            // that value passes pixMax, leaving any later entries 0.
            for (int loopCnt = 0; loopCnt < mapTable.length && pixVal <= pixMax; loopCnt++, pixVal = pixMin + (int) (loopCnt * stepSize)) {
                // First half of colMap:
                if (pixVal >= 0) {
                    mapTable[loopCnt] = (byte) (pixVal * scale - colOffs - 128);
                }
                // Second half of colMap:
                else {
                    mapTable[loopCnt] = (byte) (pixVal * scale - colOffs + 128);
                }
            } // for pixVal
        } // else stepSize != 1
        return mapTable;
    }

    // Same as computePix2Byte, but for floating point input:
    private byte[] computePix2Byte(double pixMin, double pixMax, int colMin, int colMax) {
        double stepSize = 1.0f;
        double scale = 1.0f;
        double colOffs = 0.0f;
        double pixRange = pixMax - pixMin;
        int colRange = colMax - colMin;
        int mapSize = 0;
        int idxMax = 0;

        if (colRange < 0 || colRange > 256) {
            System.err.println(CLASSNAME + ".computePix2Byte: ERROR - num. of colors " +
                    "out of valid range [0..255], num.=" + colRange);
            return null;
        }

        if (pixRange < 0) {
            System.out.println(CLASSNAME + ".computePix2Byte: WARNING - negative pixel range => swapping min. and max.");
            double swap = pixMin;

            pixMin = pixMax;
            pixMax = swap;
            pixRange = -pixRange;
        }

        scale = colRange / pixRange;
        if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: scale=" + scale);

        // Indices use histoScale from readRaw, the scaling create8BitArray applies, so mapOffs
        // equals histoOffs for the same minimum. Minimum -1 and maximum 1 give mapOffs 32767,
        // idxMax 32767 and 65535 entries, each stepping 2 / 65535 in value; unlike the int version
        // there is no unit-step table.
        mapOffs = -(int) (pixMin * histoScale);
        idxMax = (int) (pixMax * histoScale);
        mapSize = idxMax + mapOffs + 1;

        stepSize = pixRange / mapSize;
        // colOffs follows the int version, so entries again carry the level above pixMin, wrapped
        // to a byte.
        colOffs = (pixMin * scale) + 128.0;

        byte mapTable[];

        try {
            mapTable = new byte[mapSize];
        } catch (OutOfMemoryError e) {
            System.err.println(CLASSNAME + ".computePix2Byte: ERROR - Not enough memory.");
            return null;
        }

        if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: mapOffs=" + mapOffs);
        if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: colOffs=" + colOffs);
        if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: idxMax =" + idxMax);
        if (DEBUG) System.out.println(CLASSNAME + ".computePix2Byte: mapSize=" + mapSize);

        double pixVal = pixMin;

        for (int loopCnt = 0; loopCnt < mapTable.length && pixVal <= pixMax; loopCnt++, pixVal = pixMin + loopCnt * stepSize) {
            // First half of colMap:
            if (pixVal >= 0) {
                mapTable[loopCnt] = (byte) (pixVal * scale - colOffs - 128);
            }
            // Second half of colMap:
            else {
                mapTable[loopCnt] = (byte) (pixVal * scale - colOffs + 128);
            }
        } // for pixVal
        return mapTable;
    }

    /**
     * Returns value of the FITS pixel (after decompression, if necessary)
     *
     * @param x x position
     * @param y y position
     */
    private double getPixVal(int x, int y) {
        // y*w+x addresses the stored arrays, which are already flipped for display.
        return getPixVal(y * w + x);
    }

    /**
     * Returns value of the FITS pixel (after decompression, if necessary).
     *
     * @param pixIdx pixel index
     */
    private double getPixVal(int pixIdx) {
        switch (pixType) {
            case C.FITS_UBYTE:
                // Bytes get sign2unsign (128) back, undoing readRaw, so the result is the raw
                // 0..255 value; an unknown type returns 0.
                return bpix[pixIdx] + sign2unsign; // b+128;
            case C.FITS_SSHORT:
                return spix[pixIdx];
            case C.FITS_SINT:
                return ipix[pixIdx];
            case C.FITS_4FLOAT:
                return fpix[pixIdx];
            case C.FITS_8FLOAT:
                return dpix[pixIdx];
        }
        return 0.0;
    }

    /**
     * Creates the 8bit image array, using the equalized histogram if eqFlag is set.
     */
    public void create8BitArray(boolean eqFlag) throws FITSException {
        int pixCnt = w * h;
        int byteIdx = 0;

        int histoIdx = -1;
        byte aByte = 0;

        // Returns without building anything when no histogram exists yet, i.e. before loadImage
        // allocated one.
        if (histo == null) return;

        try {
            // A new map is allocated on every call, so switching eqFlag replaces the previous
            // colours entirely.
            imgMap = new byte[pixCnt];
        } catch (OutOfMemoryError e) {
            Runtime r = Runtime.getRuntime();
            long freeK = (r.totalMemory() - r.freeMemory()) >> 10;
            long needK = (pixCnt) >> 10;

            System.err.println(CLASSNAME + ".create8BitArray: ERROR - Not enough memory.");
            if (DEBUG)
                System.out.println(CLASSNAME + ".create8BitArray: free Memory = " + freeK + " K - image array requires " + needK + " K of RAM.");
            throw new FITSException("Not enough memory.");
        }

        // Each pixel's bin, formed as in computeImageStats, selects its level in histo; levels 128
        // to 255 wrap to negative bytes.
        if (eqFlag) {
            switch (pixType) {
                case C.FITS_UBYTE:

                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        histoIdx = bpix[byteIdx] + (int) sign2unsign;
                        aByte = (byte) histo[histoIdx];
                        imgMap[byteIdx] = aByte;
                    }
                    break;
                case C.FITS_SSHORT:

                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        histoIdx = spix[byteIdx] + (int) sign2unsign;
                        aByte = (byte) histo[histoIdx];
                        imgMap[byteIdx] = aByte;
                    }
                    break;
                case C.FITS_SINT:

                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        if (ipix[byteIdx] >= 0)
                            histoIdx = ((ipix[byteIdx] >> histoShift) & histoMask) + 32768;
                        else
                            histoIdx = ((((~ipix[byteIdx]) >> histoShift) & (histoMask)) ^ (~0)) + 32768;
                        aByte = (byte) histo[histoIdx];
                        imgMap[byteIdx] = aByte;
                    }
                    break;
                case C.FITS_4FLOAT:
                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        histoIdx = (int) (fpix[byteIdx] * histoScale) + histoOffs;
                        aByte = (byte) histo[histoIdx];
                        imgMap[byteIdx] = aByte;
                    }
                    break;
                case C.FITS_8FLOAT:
                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        histoIdx = (int) (dpix[byteIdx] * histoScale) + histoOffs;
                        aByte = (byte) histo[histoIdx];
                        imgMap[byteIdx] = aByte;
                    }
                    break;
            }
        } else {
            switch (pixType) {
                case C.FITS_UBYTE:

                    // The byte values may have negative indexes in pix2byte, thus we
                    // subtract the most negative one before indexing into pix2byte:
                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        imgMap[byteIdx] = pix2byte[bpix[byteIdx] - bPixValMin];
                    }
                    break;
                case C.FITS_SSHORT:

                    // The short integer index values may have negative indexes in pix2byte, thus
                    // we subtract the most negative one before indexing into pix2byte:
                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        imgMap[byteIdx] = pix2byte[spix[byteIdx] - sPixValMin];
                    }
                    break;
                case C.FITS_SINT:
                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        // 32-bit pixels use the histogram's bin plus mapOffs; in the
                        // computePix2Byte example -98304 gives bin -24576 and entry 0.
                        int mapIdx;
                        if (ipix[byteIdx] >= 0)
                            mapIdx = ((ipix[byteIdx] >> histoShift) & histoMask) + mapOffs;
                        else
                            mapIdx = ((((~ipix[byteIdx]) >> histoShift) & (histoMask)) ^ (~0)) + mapOffs;
                        imgMap[byteIdx] = pix2byte[mapIdx];
                    }
                    break;
                case C.FITS_4FLOAT:

                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        // Floats reuse histoScale, with mapOffs placing the minimum at entry 0.
                        int mapIdx = (int) (fpix[byteIdx] * histoScale) + mapOffs;
                        imgMap[byteIdx] = pix2byte[mapIdx];
                    }
                    break;
                case C.FITS_8FLOAT:

                    for (byteIdx = 0; byteIdx < pixCnt; byteIdx++) {
                        int mapIdx = (int) (dpix[byteIdx] * histoScale) + mapOffs;
                        imgMap[byteIdx] = pix2byte[mapIdx];
                    }
                    break;
            }

        }
    } // create8BitArray

    /**
     * Sets the ColorModel that is used to display the image.
     *
     * @param cm
     */
    public void setColorModel(SerIndexColorModel cm) {
        this.cm = cm;
    }

    /**
     * Sets the byteCnt and appends a status message to the status line text.
     *
     * @param newValue new byteCnt value
     */
    public void setCntAndStatus(int newValue) {
        String message = "";
        int diff = newValue - byteCnt;

        // A message is posted only after BYTE_THRESH new bytes, or once the known total is closer
        // than the current step. With byteCnt 40000 and newValue 50000 (step 10000) nothing
        // happens unless totalBytes is known and under 60000; with totalBytes 55000 a plain file
        // shows e.g. "/ Read 48 of 53 K".
        if (diff < BYTE_THRESH // do not set text on every single iteration
                && (totalBytes <= -1 || (totalBytes - newValue) >= diff))
            return;

        byteCnt = newValue;
        if (even) sign = EVEN_SIGN;
        else sign = ODD_SIGN;
        even = !even;
        // Kilobytes come from shifting right 10 bits, which truncates: 50000 bytes show as 48.
        message = sign + fileFormatText + (byteCnt >> 10);
        if (tbStr.compareTo(TBD) != 0) message += " of " + tbStr;
        message += " K";
        if (DEBUG) System.out.println(CLASSNAME + ".setCntAndStatus: " + message);
        status.setText(message, Status.INFO);
    }  //setCntAndStatus

    /**
     * Sets the file format index and the matching text used by setCntAndStatus.
     *
     * @param fileFormatIdx file format index
     */
    public void setFileFormat(int fileFormatIdx) {
        // Called by resetImage with C.DEFAULT_FFORMAT and by getContentInfo with the sniffed
        // index.
        this.fileFormatIdx = fileFormatIdx;
        setFileFormatText(fileFormatIdx);
    }  // setFileFormat

    private void setFileFormatText(int fileFormatIdx) {
        // Any other index keeps the previous text.
        switch (fileFormatIdx) {
            case C.PLAIN_FITS:
                fileFormatText = new String(" Read ");
                break;
            case C.GZIP_FITS:
            case C.HCOMP_FITS:
                fileFormatText = new String(" Read and uncompressed ");
                break;
        }
    }  // setFileFormatText


    /**
     * Swaps the data array and the imgMap array horizontally and/or
     * vertically.
     */
    public void setFlipXY(boolean bX, boolean bY) {
        byte brow0[] = null, brow1[] = null;
        short srow0[] = null, srow1[] = null;
        int irow0[] = null, irow1[] = null;
        float frow0[] = null, frow1[] = null;
        double drow0[] = null, drow1[] = null;

        boolean changeX, changeY, changeC;
        int x, rOffs, dx;
        int r0, r1, pixIdx0, pixIdx1;
        // imgMap is read without a null check, so create8BitArray must have built it first.
        byte mapRow0[] = new byte[w];
        byte mapRow1[] = new byte[w];

        // Only a change from the current flip state is applied, and flipX and flipY take the
        // requested values before any data moves.
        if (bX != flipX) {
            changeX = true;
            flipX = bX;
        } else {
            changeX = false;
        }
        if (bY != flipY) {
            changeY = true;
            flipY = bY;
        } else {
            changeY = false;
        }

        // An odd row count leaves a middle row that pairs with itself; it can only need mirroring.
        changeC = (h & 1) != 0;

        if (DEBUG) System.out.println(CLASSNAME + ".setFlipXY: changeX=" + changeX);
        if (DEBUG) System.out.println(CLASSNAME + ".setFlipXY: changeY=" + changeY);
        if (DEBUG) System.out.println(CLASSNAME + ".setFlipXY: changeC=" + changeC);

        // With no change the method returns before any status message.
        if (!changeX && !changeY) return;

        status.setText("Flipping image ...", Status.INFO);

        // A horizontal change writes each row back from its last index downward.
        if (changeX) {
            dx = -1;
            rOffs = w - 1;
        } else {
            dx = 1;
            rOffs = 0;
        }
        // Rows are paired from the outside in: with w = 3 and h = 4 the pairs start at (0, 9) and
        // (3, 6), and the loop ends once r0 reaches r1. Each pair is copied out, then written back
        // swapped when the vertical flip changes and reversed when the horizontal flip changes.
        for (r0 = 0, r1 = w * (h - 1); r0 < r1; r0 += w, r1 -= w) {
            try {
                System.arraycopy(imgMap, r0, mapRow0, 0, mapRow0.length);
                System.arraycopy(imgMap, r1, mapRow1, 0, mapRow1.length);
            } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy image row pair (" + r0 + "," + r1 + ")");
            }
            if (changeY) {
                for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                     x++, pixIdx0 += dx, pixIdx1 += dx) {
                    imgMap[pixIdx0] = mapRow1[x];
                    imgMap[pixIdx1] = mapRow0[x];
                }
            } else {
                for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                     x++, pixIdx0 += dx, pixIdx1 += dx) {
                    imgMap[pixIdx0] = mapRow0[x];
                    imgMap[pixIdx1] = mapRow1[x];
                }
            }
            // The typed pixel array gets the same treatment, so getPixVal and physPix stay in step
            // with the displayed map; its row buffers are allocated once per call, on first use.
            switch (pixType) {
                case C.FITS_UBYTE:

                    try {
                        if (brow0 == null) brow0 = new byte[w];
                        if (brow1 == null) brow1 = new byte[w];

                        System.arraycopy(bpix, r0, brow0, 0, brow0.length);
                        System.arraycopy(bpix, r1, brow1, 0, brow1.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy data row pair (" + r0 + "," + r1 + ")");
                    }
                    if (changeY) {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            bpix[pixIdx0] = brow1[x];
                            bpix[pixIdx1] = brow0[x];
                        }
                    } else {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            bpix[pixIdx0] = brow0[x];
                            bpix[pixIdx1] = brow1[x];
                        }
                    }
                    break;
                case C.FITS_SSHORT:

                    try {
                        if (srow0 == null) srow0 = new short[w];
                        if (srow1 == null) srow1 = new short[w];

                        System.arraycopy(spix, r0, srow0, 0, srow0.length);
                        System.arraycopy(spix, r1, srow1, 0, srow1.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy data row pair (" + r0 + "," + r1 + ")");
                    }
                    if (changeY) {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            spix[pixIdx0] = srow1[x];
                            spix[pixIdx1] = srow0[x];
                        }
                    } else {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            spix[pixIdx0] = srow0[x];
                            spix[pixIdx1] = srow1[x];
                        }
                    }
                    break;
                case C.FITS_SINT:

                    try {
                        if (irow0 == null) irow0 = new int[w];
                        if (irow1 == null) irow1 = new int[w];

                        System.arraycopy(ipix, r0, irow0, 0, irow0.length);
                        System.arraycopy(ipix, r1, irow1, 0, irow1.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy data row pair (" + r0 + "," + r1 + ")");
                    }
                    if (changeY) {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            ipix[pixIdx0] = irow1[x];
                            ipix[pixIdx1] = irow0[x];
                        }
                    } else {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            ipix[pixIdx0] = irow0[x];
                            ipix[pixIdx1] = irow1[x];
                        }
                    }
                    break;
                case C.FITS_4FLOAT:

                    try {
                        if (frow0 == null) frow0 = new float[w];
                        if (frow1 == null) frow1 = new float[w];

                        System.arraycopy(fpix, r0, frow0, 0, frow0.length);
                        System.arraycopy(fpix, r1, frow1, 0, frow1.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy data row pair (" + r0 + "," + r1 + ")");
                    }
                    if (changeY) {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            fpix[pixIdx0] = frow1[x];
                            fpix[pixIdx1] = frow0[x];
                        }
                    } else {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            fpix[pixIdx0] = frow0[x];
                            fpix[pixIdx1] = frow1[x];
                        }
                    }
                    break;
                case C.FITS_8FLOAT:

                    try {
                        if (drow0 == null) drow0 = new double[w];
                        if (drow1 == null) drow1 = new double[w];

                        System.arraycopy(dpix, r0, drow0, 0, drow0.length);
                        System.arraycopy(dpix, r1, drow1, 0, drow1.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy data row pair (" + r0 + "," + r1 + ")");
                    }
                    if (changeY) {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            dpix[pixIdx0] = drow1[x];
                            dpix[pixIdx1] = drow0[x];
                        }
                    } else {
                        for (x = 0, pixIdx0 = r0 + rOffs, pixIdx1 = r1 + rOffs; x < w;
                             x++, pixIdx0 += dx, pixIdx1 += dx) {
                            dpix[pixIdx0] = drow0[x];
                            dpix[pixIdx1] = drow1[x];
                        }
                    }
                    break;
            }
        } // for rows
        if (changeC) {
            // r0 = w × (h / 2) is the middle row: for h = 3 and w = 3 it starts at index 3.
            // Copying it back with dx = -1 reverses it; with only a vertical change it is written
            // back unchanged.
            r0 = w * (h >> 1);
            try {
                System.arraycopy(imgMap, r0, mapRow0, 0, mapRow0.length);
            } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy central image row");
            }
            for (x = 0, pixIdx0 = r0 + rOffs; x < w;
                 x++, pixIdx0 += dx) {
                imgMap[pixIdx0] = mapRow0[x];
            }
            switch (pixType) {
                case C.FITS_UBYTE:

                    try {
                        if (brow0 == null) brow0 = new byte[w];

                        System.arraycopy(bpix, r0, brow0, 0, brow0.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy central data row");
                    }
                    for (x = 0, pixIdx0 = r0 + rOffs; x < w;
                         x++, pixIdx0 += dx) {
                        bpix[pixIdx0] = brow0[x];
                    }
                    break;
                case C.FITS_SSHORT:

                    try {
                        if (srow0 == null) srow0 = new short[w];

                        System.arraycopy(spix, r0, srow0, 0, srow0.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy central data row");
                    }
                    for (x = 0, pixIdx0 = r0 + rOffs; x < w;
                         x++, pixIdx0 += dx) {
                        spix[pixIdx0] = srow0[x];
                    }
                    break;
                case C.FITS_SINT:

                    try {
                        if (irow0 == null) irow0 = new int[w];

                        System.arraycopy(ipix, r0, irow0, 0, irow0.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy central data row");
                    }
                    for (x = 0, pixIdx0 = r0 + rOffs; x < w;
                         x++, pixIdx0 += dx) {
                        ipix[pixIdx0] = irow0[x];
                    }
                    break;
                case C.FITS_4FLOAT:

                    try {
                        if (frow0 == null) frow0 = new float[w];

                        System.arraycopy(fpix, r0, frow0, 0, frow0.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy central data row");
                    }
                    for (x = 0, pixIdx0 = r0 + rOffs; x < w;
                         x++, pixIdx0 += dx) {
                        fpix[pixIdx0] = frow0[x];
                    }
                    break;
                case C.FITS_8FLOAT:

                    try {
                        if (drow0 == null) drow0 = new double[w];

                        System.arraycopy(dpix, r0, drow0, 0, drow0.length);
                    } catch (java.lang.ArrayIndexOutOfBoundsException | java.lang.ArrayStoreException e) {
                        System.err.println(CLASSNAME + ".setFlipXY: ERROR - Cannot copy central data row");
                    }
                    for (x = 0, pixIdx0 = r0 + rOffs; x < w;
                         x++, pixIdx0 += dx) {
                        dpix[pixIdx0] = drow0[x];
                    }
                    break;
            }
        }
        status.setPrevStatus();
    } // setFlipXY

} // class FITSImage
