/*
 * Holds the constants the rest of the program shares: title and version strings, lists of class
 * names, layout sizes, palette and zoom bounds, image-type and format codes, command-line usage
 * text, embedded icon bytes and default colors. Almost everything is static and final; the only
 * per-instance state is defaultArg, which the constructor fills with string defaults for each
 * option. The about-dialog icon canvas compares its requested name with ICON16GIF or ICON32GIF
 * and, on a match, turns the matching int array into bytes instead of reading a resource.
 */
package jipa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.Properties;

/**
    This class holds constants.<p>
*/

public class C implements Serializable {
	/**
	 * defaultArg is an instance field with an initializer, so it is already a Properties object
	 * when this body runs, even though it is declared further down. All values are stored as
	 * strings, so readers must parse "false", "true" and "1.0" themselves.
	 */
	public C() { // initialize default arguments
		defaultArg.put("nodestroy","false");
		defaultArg.put("wantframe","true");
		defaultArg.put("popup","false");
		defaultArg.put("flipx","false");
		defaultArg.put("flipy","true");
		defaultArg.put("eqflag","true");
		defaultArg.put("mag","1.0");
		// BUILTIN_IMAGE is a static constant, so it already holds its value here although it is
		// declared later in the class.
		defaultArg.put("fitsurl",BUILTIN_IMAGE);
	}
	
	public static final String APPNAME = "JIPA";
	public static final String VERSION = "1.36b";
	public static final String RELEASEDATE = "05/2000";
	public static final String AUTHOR = "A. Sample, J. Q. Example";
	public static final String OWNER = "ST-ECF";
	
	public static final String PACKAGE = "jipa";	// Package name.
	public static final String MIN_JDK_VERSION = "1.1.1";
	public static final boolean DADS_ENVIRONMENT = true;
	/**
	 * Fully qualified names built from PACKAGE in the form Class.forName accepts; a nested class
	 * uses '$', as in AboutDialog$IconCanvas. ClassPreLoader loads a given array in order and
	 * advances its progress bar once for each class that loads, so a misspelt entry is skipped
	 * quietly unless DEBUG is set.
	 */
	public static final String[] CLASSARRAY = {
		PACKAGE+".AboutDialog",
		PACKAGE+".AboutDialog$IconCanvas",
		PACKAGE+".ColorBar",
		PACKAGE+".ColorDialog",
		PACKAGE+".ColorGenerator",
		PACKAGE+".ColorObservable",
		PACKAGE+".FITSException",
		PACKAGE+".FITSImage",
		PACKAGE+".FITSRADec",
		PACKAGE+".HDecomp",
		PACKAGE+".HeaderDialog",
		PACKAGE+".ImageCanvas",
		PACKAGE+".InsetPanel",
		PACKAGE+".Invoker",
		PACKAGE+".JIPABeanInfo",
		PACKAGE+".JIPAFrame",
		PACKAGE+".JIPAMenuBar",
		PACKAGE+".Overlay",
		PACKAGE+".ScrollCanvas",
		PACKAGE+".ScrollLayout",
		PACKAGE+".ScrollPanel",
		PACKAGE+".SerIndexColorModel",
		PACKAGE+".Status",
		PACKAGE+".ToolHDialog",
		PACKAGE+".TrueNorthCalculation",
		PACKAGE+".UrlDialog"
	};
	/**
	 * Unlike CLASSARRAY, this list also names classes outside the jipa package.
	 */
	public static final String[] STARTCLASSES = {
		PACKAGE+".JIPA",
		PACKAGE+".C",
		PACKAGE+".GetOpt",
		PACKAGE+".JIPACore",
		"starview.form.FormInterface",
		"starview.form.UserObject"
	};
	
	/**
	 * Evaluates to "JIPA V1.36b" from APPNAME and VERSION.
	 */
	public static final String MAINFRAMETITLE = APPNAME+" V"+VERSION;

	/* General layout parameters. */
	/** Initial main Frame dimensions. */
	public static final Dimension APPFRAMESZ = new Dimension(516,630);
	public static final Point     APPFRAMELOC = new Point(20,30);

	/** Standard dimensions for menu/dialog/status subframes. */
	public static final Dimension MENUFRAMESZ = new Dimension(200,100);
	/**
	 * STATUSINSETSZ is derived from this: width minus 4 and the same height, so 5,2 gives 1,2.
	 */
	public static final Dimension PANELINSETSZ = new Dimension(5,2);

	/** Specific frame layout parameters. */
	public static final Dimension STATUSINSETSZ = new Dimension(PANELINSETSZ.width-4,
			PANELINSETSZ.height);
	public static final Dimension DIALOGINSETSZ = new Dimension(5,3);
	public static final Dimension LOADURLDIALOGSZ  = new Dimension(600,125);
	public static final int LOADURLINITIALLEN = 60;
	public static final Dimension IMGPROCDIALOGSZ = new Dimension(300,280);

	// Image processing related constants.
	public static final boolean   DEFAULT_HISTOCHK = true;
	
	// Grayscale specific constants.
	
	// Dimension of the color bar.
	public static final Dimension COLORBARSZ = new Dimension(256,20);
	
	/**
	 * Lower and upper bounds for a zoom factor, from one twentieth up to five times.
	 */
	public static final double MINZOOM = 0.05;
	public static final double MAXZOOM = 5.0;
	
	public static final int DEFAULT_PALETTE     = 3;
	/**
	 * Together with DEFAULT_HI_COLOR_IDX this spans the whole palette, 0 to PALETTESZ-1.
	 */
	public static final int DEFAULT_LO_COLOR_IDX  = 0;	// [0,PALETTESZ-1]
	public static final int DEFAULT_HI_COLOR_IDX  = 255;	
	/**
	 * ColorBar fills each row with (byte)j for j from 0 to COLORBARSZ.width-1, so each column
	 * picks one palette entry; with both at 256, every column 0..255 shows a distinct index.
	 */
	public static final int PALETTESZ = 256;	// Currently the same as the color bar width.
	/**
	 * 1 << 8 is 256, equal to PALETTESZ.
	 */
	public static final int PALETTESHIFT = 8;	// Length in bits of the shifted palette.
	
	public static final boolean DEFAULT_AUTOAPPLY = false;
	
	// Currently 1, 2, 3, 4, 5, -1.
	public static final int FITS_UNSUPPORTED = -1;
	public static final int FITS_UBYTE    = 1;    // This is our [0,255] unsigned byte image.
	public static final int FITS_SSHORT   = 2;    // This is the standard 2-byte signed int FITS.
	public static final int FITS_SINT     = 3;    // This is the standard 4-byte signed int FITS.
	public static final int FITS_4FLOAT   = 4;    // This is the standard 4-byte float FITS.
	public static final int FITS_8FLOAT   = 5;    // This is the standard 8-byte float FITS.
	
	/* objects to be notified upon a change in color-palette. */
	public static final int OBS_ALL        = -1; // same as DEFAULT_ADDRESSEE
	/**
	 * ColorBar.update returns early unless the addressee is OBS_COLORBAR or OBS_ALL, so notices
	 * sent to DEFAULT_ADDRESSEE reach the bar.
	 */
	public static final int OBS_COLORBAR   = 1;
	public static final int OBS_IMAGECANVAS = 2;
	
	/* Default addressee of color-palette notifications. */
	public static final int DEFAULT_ADDRESSEE = OBS_ALL;
	
	/**
	 * Lists the options that OPTSTRING below encodes; keep the two consistent.
	 */
	public static final String USAGE =
		"Usage: java "+PACKAGE+".JIPA [-d -e -f{x|y}* -m mag -p -w [fitsurl]]\n"+
		" -d        Disable file menu item QUIT.\n"+
		" -e        Apply histogram equalization when displaying image.\n"+
		" -f{x|y}*  Flip image about X and/or Y axis.\n"+
		" -m factor Magnification factor as real number.\n"+
		" -p        Image frame pops up at startup time.\n"+
		" -w        Run JIPA in its own frame.\n"+
		" fitsurl   URL of FITS file (optionally gzip compressed).\n\n"+
		" e.g.: java "+PACKAGE+".JIPA -depw -fx -fy -m 1.0 file:/disk1/java/jipa/img/u2460107t.fits.gz\n\n"+
		"NOTE: On operating systems that do NOT support command line arguments\n"+
		"      invoke JIPA without parameters.\n";
	/**
	 * In getopt style a letter followed by ':' takes an argument: f and m take one, while d, e, p
	 * and w are plain flags. So "-fx -fy" passes x and then y as arguments to f, and "-depw" sets
	 * four flags at once.
	 */
	public static final String OPTSTRING = "def:m:pw";
	
	/* FITS stuff */
	public static final int PLAIN_FITS   = 1;
	public static final int GZIP_FITS    = 2;
	public static final int HCOMP_FITS   = 3;
	
	/**
	 * Evaluates to 2, the gzip-compressed format code.
	 */
	public static final int DEFAULT_FFORMAT = GZIP_FITS;
	
	public static final char URL_FILE_SEPARATOR = '/';
	/**
	 * Used as the default "fitsurl" value in defaultArg.
	 */
	protected static final String BUILTIN_IMAGE = "start.gfits";
	/**
	 * A separate Properties object for each C instance, so defaults put here are not shared
	 * between instances.
	 */
	public Properties defaultArg = new Properties();
	
	
	
	/* HST-ST preview */
	protected static final String HST_PREVIEW_CGI = 
		"http://archive.eso.org/preview/preview/preview_hst";
	/**
	 * Type values paired with HST_PREVIEW_CGI, one for images and one for spectra.
	 */
	protected static final String HST_PREVIEW_IMG_TYPE = "gzfits";
	protected static final String HST_PREVIEW_SPE_TYPE = "ascii";
	
	/* DSS1 Query */
	protected static final String DEFAULT_DSS_QUERY = 
		"http://archive.eso.org/dss/dss?-source=DSS1"+
		"&-c.eq=J2000"+
		"&-c.ra=12:22:54.8"+
		"&-c.dec=+15:49:19.9"+
		"&mime-type=image/x-gfits"+
		"&-c.bm=9/7";
	
	/**
	 * IconCanvas matches these names exactly with compareTo; any other name is looked up as a
	 * resource with getResourceAsStream.
	 */
	public static final String ICON16GIF = "JIPAIcon16.gif";
	public static final String ICON32GIF = "JIPAIcon32.gif";
	/**
        GIF data of the 16x16 JIPA icon.
    */
    final static int[] ICON16INTDUMP = {
        0x47, 0x49, 0x46, 0x38, 0x37, 0x61, 0x10, 0x00, 0x10, 0x00, 0xc2, 0x00, 0x00, 0x00, 0x00, 0xff, 
        0xff, 0xff, 0xff, 0xff, 0xff, 0x00, 0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
        0x00, 0x00, 0x00, 0x00, 0x00, 0x2c, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x10, 0x00, 0x00, 0x03, 
        0x42, 0x08, 0xba, 0xdc, 0x1a, 0x30, 0x88, 0x41, 0x22, 0x9c, 0x8a, 0x68, 0x49, 0xf7, 0xd4, 0x99, 
        0xd7, 0x55, 0x1f, 0x11, 0x92, 0x23, 0x07, 0x02, 0x1a, 0xda, 0xaa, 0x26, 0x00, 0xb9, 0xe2, 0x5a, 
        0xc1, 0x16, 0x77, 0xb6, 0x3c, 0xff, 0x44, 0x25, 0x5a, 0x26, 0x40, 0x51, 0x11, 0x55, 0xc3, 0xe2, 
        0xe7, 0xf8, 0x19, 0x5e, 0x3a, 0x40, 0xca, 0x30, 0x08, 0x19, 0x3c, 0x7f, 0xb8, 0x81, 0x72, 0xe0, 
        0xe8, 0x32, 0x12, 0x00, 0x3b,
    };
    // The following array is used as a dump of binary data for invoking Toolkit.createImage() in the 
    //  method IconCanvas.loadImageViaGetResourceAsStream().
    /**
        GIF data of the 32x32 JIPA icon.
    */
    final static int[] ICON32INTDUMP = {
        0x47, 0x49, 0x46, 0x38, 0x37, 0x61, 0x20, 0x00, 0x20, 0x00, 0xf2, 0x00, 0x00, 0xff, 0xff, 0xff, 
        0x00, 0x00, 0x00, 0xff, 0xff, 0x00, 0xa2, 0xb5, 0xcd, 0xff, 0x00, 0x00, 0x00, 0x00, 0xff, 0x00, 
        0x00, 0x00, 0x00, 0x00, 0x00, 0x2c, 0x00, 0x00, 0x00, 0x00, 0x20, 0x00, 0x20, 0x00, 0x00, 0x03, 
        0xe0, 0x28, 0xba, 0xdc, 0xfe, 0x2d, 0xc8, 0x49, 0xab, 0xbd, 0x92, 0x88, 0x0a, 0x3a, 0x28, 0xd8, 
        0xe4, 0x79, 0x93, 0x66, 0x75, 0x05, 0x11, 0x66, 0x05, 0x4a, 0x99, 0xdc, 0xa7, 0x86, 0x5a, 0xfb, 
        0xbd, 0x5b, 0x5c, 0x08, 0xf3, 0x55, 0xbb, 0xa5, 0x1c, 0x05, 0xc5, 0xc3, 0x68, 0x04, 0x36, 0x50, 
        0xf0, 0xf4, 0x51, 0xf4, 0x82, 0x8a, 0x24, 0x8e, 0xb9, 0x2b, 0x56, 0x8e, 0x48, 0x60, 0x46, 0x28, 
        0x6a, 0x3a, 0x71, 0x0b, 0xe9, 0x52, 0xb7, 0x78, 0x62, 0xb3, 0xb7, 0xf1, 0xd0, 0xfb, 0x0d, 0x9c, 
        0xd1, 0xca, 0xad, 0xa4, 0x33, 0x67, 0x17, 0xdf, 0xf0, 0x69, 0x80, 0xbe, 0xb7, 0xf3, 0xde, 0x04, 
        0x62, 0x72, 0x75, 0x28, 0x04, 0x67, 0x80, 0x23, 0x7c, 0x6e, 0x5c, 0x16, 0x86, 0x0e, 0x86, 0x2b, 
        0x30, 0x91, 0x47, 0x90, 0x2b, 0x8b, 0x7d, 0x89, 0x32, 0x94, 0x65, 0x86, 0x82, 0x83, 0x40, 0x1e, 
        0x55, 0x8e, 0x0c, 0x36, 0x5a, 0x97, 0x7d, 0x71, 0x44, 0x7f, 0x0d, 0xa5, 0x69, 0x9f, 0xae, 0xaa, 
        0xa3, 0x61, 0x28, 0xae, 0xa7, 0x5a, 0x44, 0x2a, 0x67, 0xa5, 0x82, 0x30, 0xa0, 0x4d, 0x33, 0xba, 
        0x28, 0xbc, 0x39, 0x99, 0xa2, 0x50, 0xbb, 0xbb, 0xaf, 0x05, 0xcb, 0xc6, 0xc7, 0xc2, 0xcb, 0x40, 
        0xbd, 0x7e, 0x66, 0x51, 0x99, 0xd1, 0xc4, 0x76, 0x4f, 0x8b, 0xa5, 0x01, 0xcc, 0xa1, 0xb6, 0x6c, 
        0xda, 0xdb, 0x5a, 0xd0, 0x37, 0xd2, 0xcb, 0x6d, 0x2f, 0xc9, 0x12, 0xe5, 0x32, 0x02, 0xc5, 0xe2, 
        0xdd, 0x89, 0xa9, 0x23, 0x92, 0x96, 0xf7, 0x38, 0x86, 0xfa, 0xfb, 0xfc, 0xfd, 0xfe, 0xfb, 0x09, 
        0x00, 0x00, 0x3b      
    };
    
	/**
	 * A new Color with the same RGB components as Color.lightGray; the about dialog and its text
	 * area use it as background.
	 */
	public static final Color DEFAULT_BGRD = new Color(Color.lightGray.getRed(),
			       Color.lightGray.getGreen(),
			       Color.lightGray.getBlue());
	;
	/**
	 * Black components; used as the foreground of the about text area and its Dismiss button.
	 */
	public static final Color DEFAULT_FGRD = new Color(Color.black.getRed(),
			       Color.black.getGreen(),
			       Color.black.getBlue());
	
}	// End of C class.
