package jipa;

import java.awt.Color;
import java.awt.Polygon;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * Overlay is a class which loads, parses and displays a polygonal
 * astronomical overlay.
 */
public class Overlay {
  // class attributes
  public static final String CLASSNAME = "Overlay"; //!< the class's name
  public static boolean DEBUG = false; //!< the class's debug mode

  // attributes
  private FITSImage fimg; //!< the FITSImage associated with the overlay
  private static final String VOID_OVERLAY = "no overlay"; //!< the void overlay
  private String urlString = VOID_OVERLAY; //!< the overlay file
  private boolean visible = false; //!< is the overlay visible
  // parameters to which the overlay is fitted before being rotated, scaled and translated
  private double translateX; //!< the x axis translation in pixels
  private double translateY; //!< the y axis translation in pixels
  private double raDegrees; //!< the right ascension [deg]
  private double decDegrees; //!< the declination [deg]
  private double scaleX = 1.; //!< the x axis scale factor
  private double scaleY = 1.; //!< the y axis scale factor
  private double overlayRotOffs; //!< an input rotation offset to be corrected for position angle
  private double rotateThetaDegrees; //!< the overlay rotation [deg]
  private double rotateThetaRadians; //!< the overlay rotation [rad]
  private boolean flipX = false; //!< flip the x axis 
  private boolean flipY = false; //!< flip the y axis
  private java.awt.Color color = java.awt.Color.yellow; //!< the overlay color
  // parameters used in the parsing process
  private java.util.Vector coordList = new java.util.Vector(); //!< an intermediate vector used in the parsing process
  private java.util.Vector  polygons = new java.util.Vector(); //!< the polygon coordinates which are parsed from the overlay file
  private java.util.Vector  x; //!< the x coordinate of one particular polygon
  private java.util.Vector  y; //!< the y coordinate of one particular polygon
  private int[] xPoints; //!< an array of integer x values
  private int[] yPoints; //!< an array of integer y values
  private Polygon polygon; //!< single polygon

  //constructors

  /**
   * Constructor
   * @param fimg the FITSImage reference
   */
  public Overlay(FITSImage fimg) {
  if(DEBUG) System.out.println(CLASSNAME+".Constructor: (FITSImage)");
  this.fimg = fimg;
  // calculate the axis angle for the overlay file
  setRotation(fimg);
  // The location is still the void marker here, so this call returns without loading anything.
  setFOV(urlString);
  }

  /**
   * Constructor
   * @param vec the overlay arguments (location, action and optional tagged parameters)
   */
  public Overlay(java.util.Vector vec) {
    if(DEBUG) System.out.println(CLASSNAME+".Constructor: (Vector)");
    // initialize the overlay
    if(parseArgVector(vec)) setFOV(urlString);
    else
      System.out.println(CLASSNAME+".Constructor(I): WARNING - Overlay "+urlString+"couldn't be initialiazed");
  }

  //public methods

  /**
   * Tests if the overlay is visible
   * @return whether the overlay is visible
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Tests if the overlay is defined.
   * @return whether an overlay is loaded
   */
  public boolean isDefined() {
  // Any location other than the exact void marker counts as defined, even if nothing was loaded
  // from it.
  if(urlString!=null && urlString.compareTo(VOID_OVERLAY)!=0) return true;
  else return false;
  }

  /**
   * Sets whether the overlay is visible or not
   * @param bool whether the overlay is visible
   */
  public void setVisible(boolean bool) {
    if(bool!=visible) visible = bool;
    else
      visible=bool;
  }

   /**
   * Loads and parses the FOV overlay.
   * @param fov the location of the FOV data file
   */
  public void setFOV(String fov) {
    InputStream is = null; 
    BufferedInputStream bis = null; 
    GZIPInputStream gis = null; 
    BufferedReader in = null; 
    // the URL of the FOV file
    URL url = null;
    URLConnection urlconn = null;
    // check for input
    if(fov==null) {
      System.err.println(CLASSNAME+".setFOV: Missing overlay.");
      return;
    }
    // check for a void overlay
    if(fov.compareTo(VOID_OVERLAY)==0) return;
    // create an input stream
    try {
      url  = new URL(fov); // read from a URL
      urlconn = url.openConnection(); //connect
      is = urlconn.getInputStream();
      bis = new BufferedInputStream(is);
    } catch (java.net.MalformedURLException e) {
      System.err.println(CLASSNAME+".setFOV: WARNING - Cannot load overlay from "+fov);
      return;
    } catch (IOException e) {
      System.err.println(CLASSNAME+".setFOV: WARNING - Cannot load overlay from "+fov);
      return;
    }
    // check for the input type
    String contentType = urlconn.getContentType();
    if(DEBUG) System.out.println(CLASSNAME+".setFOV: Content type = "+contentType);
    // check if the input is gziped input stream or not
    if(isStreamGziped(bis)) {
        if(DEBUG) System.out.println(CLASSNAME+".setFOV: Overlay is gzip compressed.");
      try {
	  // The constructor reads the gzip header, so a damaged header fails here rather than during
	  // readLine.
	  gis = new GZIPInputStream(bis);
      } catch(IOException ioe2) {
        System.err.println(CLASSNAME+".setFOV: ERROR - Cannot load gzip compressed overlay "+fov+".");
	ioe2.printStackTrace();
        return;
      }
      in = new BufferedReader(new InputStreamReader(gis));
    } else {
      if(DEBUG) System.out.println(CLASSNAME+".setFOV: Overlay is in plain text format.");
      in = new BufferedReader(new InputStreamReader(bis));
    }
    // parse the input
    try {
      String line;
      while((line = in.readLine()) != null) {
	// Only lines starting with a space and then POLYGON are parsed; every other line is ignored.
	if(line.startsWith(" POLYGON")) {
	  // polygon coordinate vector
          parseLine(line);
	  // seperate x and y values into separate vectors and create a polygon
          seperateAndPoly(coordList);
	  // Polygons are appended across calls; only a REMOVE in parseArgVector empties the list.
	  if(polygon!=null) polygons.addElement(polygon);
	  else System.out.println("Null polygon");
	}
      }
    } catch (IOException ioe3) {
       // A read error stops parsing but keeps the polygons already added.
       System.out.println("Trouble with IO");
       ioe3.printStackTrace();
    } finally {
      // close the streams, also when a malformed coordinate ends the parsing
      try {
        // Close errors are ignored because parsing is already finished.
        if(gis!=null) gis.close();
        if(bis!=null) bis.close();
        if(is!=null) is.close();
      } catch(IOException e) {
      }
    }
  }

  /**
  * Displays the polygonal overlay.
  * @param g the graphic context used for displaying the overlay
  */
  public void paintComponent(java.awt.Graphics g) {
  if(DEBUG) System.out.println(CLASSNAME+".paintComponent(I):");
  // An invisible overlay draws nothing and leaves the color untouched.
  if (!isVisible()) return;
  // The caller's color is saved and restored, so drawing the overlay leaves the Graphics color as
  // it was.
  Color savColor = g.getColor();
  g.setColor(color);
  if(g != null) {
    java.util.Enumeration polyEnum = polygons.elements();
    while(polyEnum.hasMoreElements()) {
      // The order is rotate, flip, scale, translate, all about the overlay's own origin, so
      // translating last places the finished shape on the image. Each step builds a new polygon,
      // so the stored polygons stay untransformed and repaints don't compound. Each step also
      // truncates to int.
      Polygon drawPoly = rotatePolygon(((Polygon) polyEnum.nextElement()),rotateThetaRadians);
      drawPoly = flipXYPolygon(drawPoly,flipX,flipY);
      drawPoly = scalePolygon(drawPoly,scaleX,scaleY);
      drawPoly = translatePolygon(drawPoly,translateX,translateY);
      g.drawPolygon(drawPoly); 
    }
  } else {
      if(DEBUG) System.out.println(CLASSNAME+".paintComponent(I): INFO - The graphic component is null.");
  }
    g.setColor(savColor);
  }

  /**
  * Displays the polygonal overlay. This method supercedes paintComponent(g) by
  * acquiring various transformations to be applied along the way.
  * @param g the graphics context used for displaying the overlay
  * @param flipX whether to flip across the Y axis
  * @param flipY whether to flip across the X axis
  * @param scaleX the X axis scale factor
  * @param scaleY the Y axis scale factor 
  * @param translateX the X axis translation in pixels
  * @param translateY the Y axis translation in pixels
  */
  public void paintComponent(java.awt.Graphics g, boolean flipX, boolean flipY, double scaleX, double scaleY, double translateX, double translateY) {
  if(DEBUG) System.out.println(CLASSNAME+".paintComponent(VII):");
  // acquire values 
  this.flipX = flipX;
  this.flipY = flipY;
  // Radians are rederived from the stored degrees on every paint, so the angle set by setRotation
  // is what gets drawn.
  this.rotateThetaRadians = rotateThetaDegrees*Math.PI/180.;
  this.scaleX = scaleX;
  this.scaleY = scaleY;
  this.translateX = translateX;
  this.translateY = translateY;
  // display the overlay
  paintComponent(g);
  }

  /**
   * Parses the location of the data from the input line
   * @param line the input string to be parsed from which the overlay data file is read
   * @return the parsed overlay
   */
  private java.util.Vector parseLine(String line) {
    coordList.removeAllElements(); // nuke the old coordinates
    // Coordinates are comma separated and alternate x, y, x, y.
    StringTokenizer st = new StringTokenizer(line,",");
    while(st.hasMoreTokens()) {
      String next = st.nextToken();
      if(next.startsWith(" POLYGON")) {
	// Skips the eight characters of " POLYGON" and the one after it, so " POLYGON(12.5" yields
	// "12.5".
	String temp = next.substring(9); // strip of POLYGON indicator
	coordList.addElement(temp);
      } else if(next.endsWith(")")) {
        // replace the closing parenthesis
	String temp = next.replace(')',' ');
	temp.trim();
	coordList.addElement(temp);
      } else {
	coordList.addElement(next);
      }
    }
    return coordList;
  }

  /**
   * Seperates x and y coordinate vector elements into seperate vector arrays and creates a polygon object. 
   */
  private Polygon seperateAndPoly (java.util.Vector coordList){
    if(coordList != null) {
      java.util.Enumeration coordEnum = coordList.elements();
      // initialize the x and y polygon vectors
      x = new java.util.Vector();
      y = new java.util.Vector();
      // separate the vectors into x and y points
      while(coordEnum.hasMoreElements()) {
	// Elements alternate between x and y. An odd count leaves x one longer than y, and the size
	// check below turns that into a null polygon.
	x.addElement(coordEnum.nextElement());
        if(coordEnum.hasMoreElements()) y.addElement(coordEnum.nextElement());
      }
      // create the polygon
      int sizex = x.size();
      int sizey = y.size();
      // Unequal counts give a null polygon, which setFOV reports and skips.
      if(sizex == sizey) {
	// assign values to the polygon arrays 
        xPoints = new int[sizex];
	yPoints = new int[sizey];
	// initialize the xPoints array
        for(int i=0; i < sizex; ++i) {
	  String xtemp = (String) x.elementAt(i);
          // Float.valueOf accepts surrounding whitespace, so a value whose ')' became a space
          // still parses. intValue truncates toward zero, so 12.9 gives 12 and -12.9 gives -12. A
          // malformed x value is not caught here and leaves setFOV as a NumberFormatException.
          Float floatxtemp = Float.valueOf(xtemp);
          int intxtemp = floatxtemp.intValue();
	  xPoints[i] = intxtemp;
	}
        // initialize the yPoints array
        for(int i=0; i < sizey; ++i) {
	  String ytemp = (String) y.elementAt(i);
	  // A malformed y value is reported and its slot stays 0, so the polygon is still built.
	  try {
	    Float floatytemp = Float.valueOf(ytemp);
	    int intytemp = floatytemp.intValue();
	    yPoints[i] = intytemp;
	  }  catch (NumberFormatException nfe) {
	    System.err.println(CLASSNAME+".seperateAndPoly: ERROR - ytemp="+ytemp);
	    nfe.printStackTrace();
	  }
	}
	// create the polygon
	polygon = new Polygon(xPoints,yPoints,x.size());
      } else {
	if(DEBUG) System.out.println(CLASSNAME+".seperateAndPoly: INFO - Number of x coordinates does not equal number of y coordinates.");
	polygon = null;
      }
    } else {
      if(DEBUG) System.out.println(CLASSNAME+".seperateAndPoly: INFO - No polygon coordinates were found at therequested url.");
      polygon = null;
    }
    return polygon;
  }

  /**
   * Rotates a polygon.
   * @param poly the polygon to be rotated
   * @param thetaRad the angle [rad] to through which the polygon is to be rotated
   * @return a rotated polygon
   * @see java.awt.Polygon
   */
  protected Polygon rotatePolygon(Polygon poly, double thetaRad) {
    int npoints = Math.max(poly.xpoints.length,poly.ypoints.length);
    int[] xpoints = new int[npoints];
    int[] ypoints = new int[npoints];
    // rotate each point through the given angle
    for(int idx = 0; idx < npoints; idx++) {
      // Both lines use the original x and y, so neither result feeds the other. With theta 90
      // degrees, (10,0) becomes (0,10). With 30 degrees it becomes (8,5), from 8.66 and 5.0 after
      // truncation toward zero.
      xpoints[idx] = (int) (poly.xpoints[idx]*Math.cos(thetaRad) - poly.ypoints[idx]*Math.sin(thetaRad));
      ypoints[idx] = (int) (poly.xpoints[idx]*Math.sin(thetaRad) + poly.ypoints[idx]*Math.cos(thetaRad));
    }
    return new Polygon(xpoints,ypoints,npoints);
  }

  /**
   * Flips axes of a polygon.
   * @param poly the polygon to be flipped
   * @param flipY whether to flip the Y axis
   * @param flipX whether to flip the X axis
   * @return a flipped polygon
   * @see java.awt.Polygon
   */
  protected Polygon flipXYPolygon(Polygon poly, boolean flipX, boolean flipY) {
    int npoints = Math.max(poly.xpoints.length,poly.ypoints.length);
    int[] xpoints = new int[npoints];
    int[] ypoints = new int[npoints];
    // calculate the flips
    if(!flipX && !flipY) {
      return poly;
    } else if(flipX && flipY) {
      for (int idx = 0; idx < npoints; idx++) {
	xpoints[idx] = -poly.xpoints[idx];
	ypoints[idx] = -poly.ypoints[idx];
      }
      return new Polygon(xpoints,ypoints,npoints);
     } else {
       if(flipX) {
         for (int idx = 0; idx < npoints; idx++) {
	   xpoints[idx] = -poly.xpoints[idx];
	   ypoints[idx] = poly.ypoints[idx];
	 }
       }
       if(flipY) {
         for (int idx = 0; idx < npoints; idx++) {
	   xpoints[idx] = poly.xpoints[idx];
	   ypoints[idx] = -poly.ypoints[idx];
	 }
       }
      return new Polygon(xpoints,ypoints,npoints);
    }
  }

  /**
   * This method scales a polygon.
   * @param poly the polygon to be scaled
   * @param scaleX the X axis scaling of the polygon
   * @param scaleY the Y axis scaling of the polygon
   * @return a scaled polygon
   * @see java.awt.Polygon
   */
  protected Polygon scalePolygon(Polygon poly, double scaleX, double scaleY) {
    int npoints = Math.max(poly.xpoints.length,poly.ypoints.length);
    int[] xpoints = new int[npoints];
    int[] ypoints = new int[npoints];
    for (int idx = 0; idx < npoints; idx++) {
      // Scaling truncates toward zero. For example, (7,-3) scaled by 1.5 gives (10,-4), from 10.5
      // and -4.5.
      xpoints[idx] = (int) (poly.xpoints[idx]*scaleX);
      ypoints[idx] = (int) (poly.ypoints[idx]*scaleY);
    }
    return new Polygon(xpoints,ypoints,npoints);
  }

  /**
   * This method translates a polygon.
   * @param poly the polygon to be translated
   * @param translateX the X axis translation
   * @param translateY the Y axis translation
   * @return a translated polygon
   * @see java.awt.Polygon
   */
  protected Polygon translatePolygon(Polygon poly, double translateX, double translateY) {
    int npoints = Math.max(poly.xpoints.length,poly.ypoints.length);
    int[] xpoints = new int[npoints];
    int[] ypoints = new int[npoints];
    for (int idx = 0; idx < npoints; idx++) {
      // The sum is taken in double and then truncated. For example, x 3 plus 0.7 gives 3, and x -3
      // plus 0.5 gives -2.
      xpoints[idx] = (int) (poly.xpoints[idx] + translateX);
      ypoints[idx] = (int) (poly.ypoints[idx] + translateY);
     }
     return new Polygon(xpoints,ypoints,npoints);
  }

  /**
   * Sets the rotation angle used to calculate the amount of rotation to be applied to the overlay.
   * @param fimg the FITSImage reference
   */
  private void setRotation(FITSImage fimg){
  TrueNorthCalculation trueNorth = null;
  double imagePA = Double.NaN;
  if(fimg!=null) {
    // create a new TrueNorthCalculation object for position angle
    trueNorth = new TrueNorthCalculation(fimg);
    imagePA  = trueNorth.getPositionAngle();
    // get position angle from TrueNorthCalculation
    if(Double.isNaN(imagePA)) {
      if(DEBUG) System.out.println(CLASSNAME+".setRotation: TrueNorthCalculation didn't return a position angle.");
      // Without a position angle the rotation offset is used unchanged.
      rotateThetaDegrees = overlayRotOffs;
      rotateThetaRadians = rotateThetaDegrees*Math.PI/180.;
    } else {
      if(DEBUG) System.out.println(CLASSNAME+".setRotation: imagePA="+imagePA+" [deg].");
      if(Double.isNaN(overlayRotOffs)) overlayRotOffs = 0.;
      // Example: offset 50 and PA 30 give 20 degrees, offset 10 and PA 30 give 340, and equal
      // values give 360.
      if(overlayRotOffs>imagePA) rotateThetaDegrees = overlayRotOffs - imagePA;
      else rotateThetaDegrees = 360. - imagePA + overlayRotOffs;
    }
  } else {
      // Without an image the rotation keeps its current degree value.
      if(!Double.isNaN(rotateThetaDegrees)) {
      rotateThetaDegrees = rotateThetaDegrees;
        }
    }
  // Radians are always rederived from degrees here, so the two fields agree after every call.
  rotateThetaRadians = rotateThetaDegrees*Math.PI/180.;
  if(DEBUG) System.out.println(CLASSNAME+".setRotation: overlay rotation="+rotateThetaDegrees+" [deg]");
  }

  /**
   * Reads the overlay arguments from a vector which is passed in as the only parameter. The method
   * will set up the overlay according to the command only if the method returns successfully.
   * @param vec the Vector to be parsed
   * @return whether the vector is properly formatted and the arguments are valid
   */
  private boolean parseArgVector(java.util.Vector vec) {
    // These locals shadow the fields of the same names. The fields are written only at the end,
    // and only for values actually supplied.
    String urlString = null;
    String actionStr = null;
    boolean add = false;
    String tag;
    double raDegrees = Double.NaN;
    double decDegrees = Double.NaN;
    double overlayRotOffs = Double.NaN;
    Color color = java.awt.Color.yellow;
    // check for empty vector
    if(vec==null) {
      if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - Vector argument is empty.");
      return false;
    } else if(vec.size()<2) {
      if(DEBUG) System.out.println(CLASSNAME+".parseArgVector:  contains NO data");
      return false;
    } else if(vec.elementAt(0) instanceof String) {
      urlString = new String((String) vec.elementAt(0));
      // check for valid action
      if((actionStr = getAction(vec))==null) return false;
      // getAction has already limited the action to ADD or REMOVE.
      if(actionStr.compareTo("ADD")==0) add = true;
      else if(actionStr.compareTo("REMOVE")==0) add = false;
      // check for optional parameters
      for(int vecIdx = 2; add && vecIdx < (vec.size() -1); vecIdx+=2) {
	if(!(vec.elementAt(vecIdx) instanceof java.lang.String )) {
	  if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - Didn't find expected String tag at vector index "+vecIdx+".");
	} else {
          // key
	  tag = new String((String) vec.elementAt(vecIdx));
          // Tags are matched case-insensitively, and unknown tags are skipped.
          tag = tag.toUpperCase();
          // RA [deg]
          if(tag.compareTo("RA")==0) {
            // check classes
            if(!(vec.elementAt(vecIdx+1) instanceof Double )) {
              if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - Parameter RA is NOT of type Double as required.");
            } else {
              raDegrees = ((Double) vec.elementAt(vecIdx+1)).doubleValue();
            }
          } else if(tag.compareTo("DEC")==0) {
            // check classes
            if(!(vec.elementAt(vecIdx+1) instanceof Double )) {
              if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - Parameter Dec is NOT of type Double as required.");
            } else {
              decDegrees = ((Double) vec.elementAt(vecIdx+1)).doubleValue();
            }
          } else if(tag.compareTo("ROTATION")==0) {
            // check classes
            if(!(vec.elementAt(vecIdx+1) instanceof Double )) {
              if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - Parameter Rotation is NOT of type Double as required.");
            } else {
              overlayRotOffs = ((Double) vec.elementAt(vecIdx+1)).doubleValue();
            }
          } else if(tag.compareTo("COLOR")==0) {
            // check classes
            if(!(vec.elementAt(vecIdx+1) instanceof java.awt.Color )) {
              if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - Parameter Color is NOT of type Color as required.");
            } else {
              color = (java.awt.Color) vec.elementAt(vecIdx+1);
            }
          }
	}
      }
      // acquire the overlay arguments
      if(!add) {
	// REMOVE also empties the caller's vector, drops the loaded polygons and marks the overlay
	// void, so the setFOV that follows loads nothing.
	vec.removeAllElements();
        polygons.removeAllElements();
        this.urlString = VOID_OVERLAY;
      } else {
        this.urlString = new String(urlString);
        if(!Double.isNaN(raDegrees)) this.raDegrees = raDegrees;
        if(!Double.isNaN(decDegrees)) this.decDegrees = decDegrees;
        if(!Double.isNaN(overlayRotOffs)) this.overlayRotOffs = overlayRotOffs;
	// This compares by reference with the Color.yellow constant, which is also the field's
	// default.
	if(color!=java.awt.Color.yellow) this.color = color;
        if(DEBUG) {
          System.out.println(CLASSNAME+".parseArgVector: urlString="+urlString);
          System.out.println(CLASSNAME+".parseArgVector: raDegrees="+raDegrees+" [deg]");
          System.out.println(CLASSNAME+".parseArgVector: decDegrees="+decDegrees+" [deg]");
          System.out.println(CLASSNAME+".parseArgVector: HST Position Angle="+overlayRotOffs+" [deg]");
	  System.out.println(CLASSNAME+".parseArgVector: color="+color);
        }
	// In the Vector constructor no image is set yet, so the rotation keeps its value until
	// setImage supplies one.
	setRotation(fimg);
      }
    } else {
      if(DEBUG) System.out.println(CLASSNAME+".parseArgVector: WARNING - 1st Element of Vector is NOT a string");
      return false;
    }
    return true;
  }

  /**
   * Reads the overlay action from the Vector which is passed in as the only parameter.
   * @param vec the Vector to be parsed
   * @return the action String
   */
  public static String getAction(java.util.Vector vec) {
  // Returns the upper-cased second element, so "add" is accepted as ADD. Returns null for fewer
  // than two elements, a non-String, or any other word.
  String actionStr = null;
    // don't check for class
    if(vec.size()<2) {
      if(DEBUG) System.out.println(CLASSNAME+".getAction:  contains NO data");
    } else if(vec.elementAt(1) instanceof String) {
      actionStr = new String((String) vec.elementAt(1));
      actionStr = actionStr.toUpperCase();
      if(actionStr.compareTo("ADD")==0 || actionStr.compareTo("REMOVE")==0) {
      } else {
        if(DEBUG) System.out.println(CLASSNAME+".getAction: WARNING - overlay action ("+actionStr+") is unkown.");
        actionStr = null;
      }
    } else {
      if(DEBUG) System.out.println(CLASSNAME+".getAction: WARNING - 2nd Element of Vector is NOT a string");
    }
    return actionStr;
  }

  /**
   * Sets the FITSImage.
   * @param fimg the FITSImage reference
   */
  public void setImage(FITSImage fimg) {
    this.fimg = fimg;
    // Setting the image recomputes the rotation from its position angle.
    setRotation(fimg);
  }

  /**
   * Tests whether the input stream is gzip-compressed.
   * @param is the input stream
   * @return whether the stream is compressed using the gzip compressor
   */
  public static boolean isStreamGziped(InputStream is) {
  boolean isGziped = false;
  boolean markSupported = false;
  int magic;
  DataInputStream dis = null;
  // check for zero input
  if(is==null) return isGziped;
  // keep a copy of the original stream
  markSupported = is.markSupported();
  // Marking before the four-byte read lets reset put those bytes back, so the gzip or text reader
  // that follows still sees them. A stream shorter than four bytes ends in the IOException branch
  // and is reported as not gzip.
  if(markSupported) is.mark(4);
  else System.out.println(CLASSNAME+".isStreamGziped: WARNING - Cannot reset input stream to start.");
  // read int from stream
  try {
    dis = new DataInputStream(is);
    int first4bytes = dis.readInt();
    dis = null;
  // parse to see if it is gzip compressed and reformat
  magic = ((first4bytes & 0xff000000) >> 24) | ((first4bytes & 0x00ff0000) >> 8);
  if(magic==java.util.zip.GZIPInputStream.GZIP_MAGIC) isGziped = true;;
    if(DEBUG) {
      System.out.println(CLASSNAME+".isStreamGziped: GZIP_MAGIC="+GZIPInputStream.GZIP_MAGIC); 
      System.out.println(CLASSNAME+".isStreamGziped: magic="+magic);
    }
  // reset stream back to start if possible
  if(markSupported) is.reset();
  } catch(java.io.IOException ioe) {
    System.err.println(CLASSNAME+".isStreamGziped: ERROR - Cannot determine whether input stream is gzip compressed.");
    ioe.printStackTrace();
  }
  return isGziped;
}
}
