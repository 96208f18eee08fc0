package jipa;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;

//--------------------------------------------------------------------------

public class ScrollCanvas extends Canvas
// A special canvas with scrolling option.
{
    public final static String CLASSNAME = "ScrollCanvas";
    public static boolean DEBUG = false;

    protected ScrollPanel scrollParent;
    
    protected Scrollbar hScroll;

    protected Scrollbar vScroll;

    protected Dimension preferred = new Dimension(400, 300);

    /**
     * Size of the scrollable image. This class never changes it from (0,0), so a subclass must set
     * it or no scrollbar is ever given a range.
     */
    protected Dimension virtual = new Dimension(0, 0);

    /**
     * relX/relY hold the virtual coordinate shown at the canvas's left/top edge. They go negative
     * only when the image is smaller than the canvas and centres is set, e.g. image 200 wide,
     * canvas 400: relX is -100 and the image is drawn from x=100.
     */
    protected int relX;

    protected int relY;

    /**
     * When true, an image smaller than the canvas is centred; when false it is pinned to the upper
     * left.
     */
    protected boolean centres;

    boolean hasSubComponents;

    /**
     * Non-null from a size change until the next paint; paint treats it as a flag to fetch a fresh
     * graphics context.
     */
    Rectangle clipRect;

    /* ------------------------------------------------------------------- */

    public ScrollCanvas ()
    /* Constructor. Sets the preferred size to (400,300), the virtual
       size to (0,0), the viewport position to (50%,50%), and the 'centres'
       flag to true. */
    {
	// Defaults: centring on, no sub-components.
	this (true, false);
    }


    public ScrollCanvas (boolean mode)
    /* Constructor. Sets the preferred size to (400,300), the virtual
     * size to (0,0), and the viewport position to (50%,50%). The
     * ScrollCanvas's uppper left virtual position will be centered in
     * the canvas.  */
    {
	this (mode, false);
    }
	

    public ScrollCanvas (boolean mode, boolean comp)
    /* Constructor. Sets the preferred size to (400,300), the virtual
     * size to (0,0), and the viewport position to (50%,50%). The
     * ScrollCanvas's uppper left virtual position will be centered in
     * the canvas. The canvas may contain components, for which
     * we must call the containers validate() method. */
    {
	centres       = mode;
	// When set, ScrollPanel.validate validates the canvas itself before the panel.
	hasSubComponents = comp;
    }
 
    /* ------------------------------------------------------------------- */

    void install (ScrollPanel parent, Scrollbar hScroll, Scrollbar vScroll)
    /* Initialises the scroll components and the parent container. This method
       is called by `ScrollPanel' with appropriate arguments when the scrolling
       panel is instantiated. */
    {
	// Must run before scrolling, and before resizing with an image larger than the canvas, because
	// those paths dereference hScroll and vScroll.
	this.scrollParent = parent;
	this.hScroll      = hScroll;
	this.vScroll      = vScroll;
    }

    /* ------------------------------------------------------------------- */

    public Dimension virtualSize()
    /* Returns the current size of the viewport's virtual image. */
    {
	// A copy, so callers cannot alter the field through it.
	return new Dimension(virtual.width, virtual.height);
    }

    /* ------------------------------------------------------------------- */
  
    public synchronized Dimension preferredSize() 
    /* Returns the canvas's preferred size: (400,300) by default. */
    {
	return new Dimension(preferred);
    }

    /* ------------------------------------------------------------------- */
  
    public synchronized Point getRelPos() 
    /* Returns the viewport's relative position ``relX'' and
       ``relY'' as a Point object. The upper left corner of the viewport will
       then be displayed at (-getRelPos().x, -getRelPos().y) in the
       canvas. */
    {
	return new Point(relX, relY);
    }

    /* ------------------------------------------------------------------- */ 
 
    protected synchronized void setRelPos (Point p)
    /* Sets the relative viewport positions ``relX'' and ``relY'' to p.x and 
       p.y. */
    {
	relX = p.x;
	relY = p.y;
    }

    /* ------------------------------------------------------------------- */
 
    public void invalidate()
    /* Called when the internal state of the viewport's contents changes.  */
    {
	if (DEBUG)
	    System.out.println ("ScrollCanvas.invalidate:");
	super.invalidate();
	// The panel is invalidated too so its layout runs again; before install there is no parent and
	// only the canvas is invalidated.
	if (scrollParent != null)
	    scrollParent.invalidate();
    }

    /* ------------------------------------------------------------------- */

    public synchronized void reshape (int x, int y, int width, int height)
    /* Resizes the canvas and calls reshapeCanvas(). */
    {
	Dimension old = size();

	if (DEBUG)
	    System.out.println ("ScrollCanvas.reshape:");
	// Only a real size change marks the next paint for a fresh graphics context.
	if (old.width != width || old.height != height)
	    clipRect = new Rectangle (0, 0, width, height);

	// Runs before super.reshape, so size() still reports the old size here; that is why the new
	// width and height are passed in.
	reshapeCanvas (width, height);
	super.reshape (x, y, width, height);
    }

    /* ------------------------------------------------------------------- */
  
    synchronized void scrollHorizontal (int id, int value)
    /* Called when the horizontal scrollbar is moved. */
    {
	Dimension actual  = size();
	Dimension virtual = virtualSize();

	switch (id) {
	case Event.SCROLL_LINE_UP:
	    value = relX - hScroll.getLineIncrement();
	    break;
	case Event.SCROLL_LINE_DOWN:
	    value = relX + hScroll.getLineIncrement();
	    break;
	case Event.SCROLL_PAGE_UP:
	    value = relX - hScroll.getPageIncrement();
	    break;
	case Event.SCROLL_PAGE_DOWN:
	    value = relX + hScroll.getPageIncrement();
	    break;
	// The value carried by the event is kept as the new position.
	case Event.SCROLL_ABSOLUTE: 
	    // Not garantied to work on all platforms.
	    break;
	default: 
	    break;
	}
	// Clamp to 0..virtual.width-actual.width. The upper bound comes first, so when the image is
	// narrower than the canvas that bound is negative and 0 wins. Example: image 1000, canvas 400,
	// relX 595, line increment 10: 605 becomes 600.
	if (value > virtual.width - actual.width)
	    value = virtual.width - actual.width;
	if (value < 0)
	    value = 0;
	// After any scroll event relX is 0 or above, even if centring had made it negative.
	relX = value;

	if (DEBUG) {
	    System.out.println ("ScrollCanvas.scrollHorizontal: value  ="
				+ value);
	    System.out.println ("ScrollCanvas.scrollHorizontal: visible="
				+ actual.width);
	    System.out.println ("ScrollCanvas.scrollHorizontal: min    ="
				+ 0);
	    System.out.println ("ScrollCanvas.scrollHorizontal: max    ="
				+ virtual.width);
	}
	// Puts the scrollbar back in step with the clamped position.
	hScroll.setValues (value, actual.width, 0, virtual.width);
    }


    /* ------------------------------------------------------------------- */
  
    synchronized void scrollVertical (int id, int value)
    /* Called when the vertical scrollbar is moved. */
    {
	Dimension actual  = size();
	Dimension virtual = virtualSize();


	switch (id) {
	case Event.SCROLL_LINE_UP:
	    value = relY - vScroll.getLineIncrement();
	    break;
	case Event.SCROLL_LINE_DOWN:
	    value = relY + vScroll.getLineIncrement();
	    break;
	case Event.SCROLL_PAGE_UP:
	    value = relY - vScroll.getPageIncrement();
	    break;
	case Event.SCROLL_PAGE_DOWN:
	    value = relY + vScroll.getPageIncrement();
	    break;
	case Event.SCROLL_ABSOLUTE: 
	    // Not garantied to work on all platforms.
	    break;
	default: 
	    break;
	}
	// Same clamping as scrollHorizontal, on the vertical axis.
	if (value > virtual.height - actual.height)
	    value = virtual.height - actual.height;
	if (value < 0)
	    value = 0;
	relY = value;

	if (DEBUG) {
	    System.out.println ("ScrollCanvas.scrollVertical: value  ="
				+ value);
	    System.out.println ("ScrollCanvas.scrollVertical: visible="
				+ actual.height);
	    System.out.println ("ScrollCanvas.scrollVertical: min    ="
				+ 0);
	    System.out.println ("ScrollCanvas.scrollVertical: max    ="
				+ virtual.height);
	}
	vScroll.setValues (value, actual.height, 0, virtual.height);
    }

    /* ------------------------------------------------------------------- */
  
    public void update (Graphics g)
    /* Calls paint(). */
    {
	if (DEBUG)
	    System.out.println ("ScrollCanvas.update(I):");
	// Calls paint directly, without the background clear done by Component.update.
	paint (g);
    }
  
    /* ------------------------------------------------------------------- */


    protected void clearCanvasMargins (Graphics g)
    /* For a not contiguous image (not all branches of the 
       resulting contiguous dithered image have been decoded) containing the 
       formerly decoded pixels as a lower left subimage we have to ensure that 
       the un-decoded part of the image, in particular the margins and the 
       bottom of the already decoded part of the image, is drawn in the 
       background colour. Otherwise they would be filled with the formerly 
       dithered pixels. */
       
    {
	Dimension canvSz  = size();
	Dimension imgSz = virtualSize();
	Color currCol   = g.getColor();
	
	g.setColor (getBackground());

	// Needed only when the image is centred in a wider canvas. Example: canvas 400, image 200,
	// relX -100: strips x=0..99 and x=300..399 are filled.
	if (relX < 0) {
	    // imgSz.width+relX is the current width of the image.
	    g.fillRect (            0        , 0, 
			            -relX    , canvSz.height);
	    g.fillRect (imgSz.width-relX     , 0, 
			canvSz.width-imgSz.width+relX, canvSz.height);
	    if (DEBUG) {
		System.out.println
		    ("ScrollCanvas.clearCanvasMargins: 1 (x0,y0,w,h)=(" + 
		     0 + "," + 0 + "," + -relX + "," + canvSz.height +
		     ")");
		System.out.println
		    ("ScrollCanvas.clearCanvasMargins: 2 (x0,y0,w,h)=(" + 
		     (imgSz.width-relX) + "," + 0 + "," + 
		     (canvSz.width-imgSz.width+relX) + "," + canvSz.height +
		     ")");
	    }
	}

	// These strips span only the image's columns; when relX is also negative the corners are
	// already covered by the strips above.
	if (relY < 0) {
	    // imgSz.height+relY is the current height of the image.
	    g.fillRect (-relX                  , 0, 
			imgSz.width            , -relY);
	    g.fillRect (-relX                  , imgSz.height-relY,
			imgSz.width            ,canvSz.height-imgSz.height+relY);
	    if (DEBUG) {
		System.out.println
		    ("ScrollCanvas.clearCanvasMargins: 3 (x0,y0,w,h)=(" + 
		     -relX + "," + 0 + "," + imgSz.width + "," + 
		     -relY + ")");
		System.out.println
		    ("ScrollCanvas.clearCanvasMargins: 4 (x0,y0,w,h)=(" + 
		     -relX + "," + (imgSz.height-relY) + "," + 
		     imgSz.width + "," + (canvSz.height-imgSz.height+relY) + 
		     ")");
	    }
	}
	// Restores the caller's colour.
	g.setColor (currCol);
    }

    /* ------------------------------------------------------------------- */

    public void paint (Graphics g)
    /* Called when the canvas needs repainting. If the canvas has been
       resized, a fresh graphics context is used. */
    {
	if (DEBUG)
	    System.out.println ("ScrollCanvas.paint(g):");
	// After a resize the supplied context may still be clipped to the old size, so it is replaced;
	// null means the canvas is not displayable and nothing is drawn.
	if (clipRect != null) {
	    g.dispose();
	    g = getGraphics();
	    if (g == null)
		return;
	}

	Dimension actual  = size();
	Dimension virtual  = virtualSize();
	
	if (DEBUG) {
	    System.out.println ("ScrollCanvas.paint: actual.width  ="
				+ actual.width);
	    System.out.println ("ScrollCanvas.paint: actual.height ="
				+ actual.height);
	    System.out.println ("ScrollCanvas.paint: virtual.width ="
				+ virtual.width);
	    System.out.println ("ScrollCanvas.paint: virtual.height="
				+ virtual.height);
	    System.out.println ("ScrollCanvas.paint: relX          ="
				+ relX);
	    System.out.println ("ScrollCanvas.paint: relY          ="
				+ relY);
	}
	doPaint (g, actual.width, actual.height);

	// Cleared only once a paint has got this far; the context fetched above is released.
	if (clipRect != null)
	    g.dispose();
	clipRect = null;
    }

    /* ------------------------------------------------------------------- */ 

    public void doPaint (Graphics g, int width, int height)
    /* This method has to be overridden with application specific exercizes. */
    {
	if (DEBUG)
	  System.out.println ("ScrollCanvas.doPaint(III):");
    }

    /* ------------------------------------------------------------------- */

    protected void reshapeCanvas (int width, int height)
    /* Called when the canvas is updated. */
    {
	Dimension virtual = virtualSize();
	
	if (DEBUG)
	    System.out.println ("ScrollCanvas.reshapeCanvas:");

	// Adjust the relative position and the scroll bars unless
	// canvas is larger than the virtual image:
	if (width >= virtual.width) {
	    // Centring makes relX zero or negative. Integer division truncates toward zero, e.g. image
	    // 201, canvas 400 gives relX -99.
	    if (centres)
		relX = (virtual.width - width) / 2;
	    else
		relX = 0;	
	}
	else {
	    // Image wider than the canvas: the old position is kept but pulled into
	    // 0..virtual.width-width, e.g. after the canvas has grown.
	    if (relX > virtual.width - width)
		relX = virtual.width - width;
	    if (relX < 0)
		relX = 0;
	}
	if (height >= virtual.height) {
	    if (centres)
		relY = (virtual.height - height) / 2;
	    else
		relY = 0;
	}
	else {
	    if (relY > virtual.height - height)
		relY = virtual.height - height;
	    if (relY < 0)
		relY = 0;
	}

	// Uses the relX and relY just computed.
	setHorizontalScroll (width);
	setVerticalScroll (height);
    }

    /* ------------------------------------------------------------------- */

    void setHorizontalScroll (int width)
    /* Sets the scrollbar's parameters in the horizontal direction. */
    {
	int hincr;
	int excess;
	Graphics g;
	Dimension virtual = virtualSize();

	// Scrollbar parameters change only when the image overflows; otherwise the bar is left
	// untouched and the whole canvas is cleared.
	if (virtual.width > width) {
	    excess = virtual.width - width;

	    if (DEBUG) {
		System.out.println ("ScrollCanvas.setHorizontalScroll:"+
				    " value  =" + relX);
		System.out.println ("ScrollCanvas.setHorizontalScroll:"+
				    " visible=" + width);
		System.out.println ("ScrollCanvas.setHorizontalScroll: min"+
				    "    =" + 0);
		System.out.println ("ScrollCanvas.setHorizontalScroll:"+
				    " max    =" + virtual.width);
	    }
	    hScroll.setValues (relX, width, 0, virtual.width);
	    // Page increment is half the visible width, at most the excess.
	    // Garantee least increment of 1.
	    if (excess < (width / 2))
	      hincr = excess;
	    else
	      hincr = width / 2;

	    // Example: image 1000, canvas 400: excess 600, half width 200, so 200. Image 450: excess
	    // 50. Canvas 1 wide: 0 is raised to 1.
	    hincr = Math.max (hincr, 1);
	    hScroll.setPageIncrement (hincr);
	    hScroll.setLineIncrement (1);
	}
	
	else {
	    g = getGraphics();
	    if (g != null) {
	      g.setColor (getBackground());
	      g.fillRect (0, 0, size().width, size().height);
	      g.dispose();
	    }
	}
    }

    /* ------------------------------------------------------------------- */
  
    void setVerticalScroll (int height)
    /* Sets the scrollbar's parameters in the vertical direction. */
    {
	int vincr;
	int excess;
	Graphics g;
	Dimension virtual = virtualSize();

	// Mirrors setHorizontalScroll for the vertical axis.
	if (virtual.height > height) {
	    excess = virtual.height - height;

	    if (DEBUG) {
		System.out.println ("ScrollCanvas.setVerticalScroll: value  ="
				    + relY);
		System.out.println ("ScrollCanvas.setVerticalScroll: visible="
				    + height);
		System.out.println ("ScrollCanvas.setVerticalScroll: min    ="
				    + 0);
		System.out.println ("ScrollCanvas.setVerticalScroll: max    ="
				    + virtual.height);
	    }

	    vScroll.setValues (relY, height, 0, virtual.height);
	    // Page increment is half the visible height, at most the excess.
	    if (excess < (height / 2))
		vincr = excess;
	    else
		vincr = height / 2;
	    // At least increment by 1.
	    vincr = Math.max (vincr, 1);
	    vScroll.setPageIncrement (vincr);
	    vScroll.setLineIncrement (1);
	}
	else {
	    g = getGraphics();
	    if (g != null) {
	      g.setColor (getBackground());
	      g.fillRect (0, 0, size().width, size().height);
	      g.dispose();
	    }
	}
    }
}
