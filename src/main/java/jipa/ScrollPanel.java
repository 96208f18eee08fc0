package jipa;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;

public class ScrollPanel extends Panel
// A panel which contains scrollbars around an image canvas.
{
    public final String CLASSNAME = getClass().getName();
    public static boolean DEBUG = false;

    private JIPACore core;
    
    private ScrollCanvas canvas;

    private Dimension canvasSz;

    private Scrollbar hScroll;

    private Scrollbar vScroll;

    public ScrollPanel (JIPACore core, ScrollCanvas canvas)
    /* Constructor: sets a layout manager for positioning the canvas and
       the scrollbars. */

    {
	super();
	
	if (core == null)
	    System.err.
		println (CLASSNAME + ".constructor: INTERNAL ERROR - " +
			 "JIPACore undefined");
         if (canvas == null)
	     System.err.
		 println (CLASSNAME + ".constructor: INTERNAL ERROR - " +
			  "ScrollCanvas undefined");
	
         this.core = core;
	this.canvas   = canvas;
	canvasSz  = canvas.size();
	hScroll = new Scrollbar (Scrollbar.HORIZONTAL);
	vScroll = new Scrollbar (Scrollbar.VERTICAL);
	// The canvas receives its bars before the layout is set and the components are added, since
	// laying out reshapes the canvas, which may update the bars.
	canvas.install (this, hScroll, vScroll);

        setLayout (new ScrollLayout (canvas, hScroll, vScroll));
	add (canvas);
	add (hScroll);
	add (vScroll);
    }

    /* ------------------------------------------------------------------- */

    public synchronized void validate()
    /* Overriden Component method that validates the scroll panel. */
    {
	// Read before super.validate revalidates the canvas, so the canvas is repainted only if it was
	// invalid.
	boolean repaintCanvas = !canvas.isValid();

	if (DEBUG)
	    System.out.println (CLASSNAME + ".validate:");

	if (canvas.hasSubComponents)
	    canvas.validate();
	super.validate();
	if (repaintCanvas)
	    canvas.repaint();
    }

    /* ------------------------------------------------------------------- */

    public boolean handleEvent (Event e)
    /* Overriden version of Component's handleEvent. Scroll events of the
       scrollbars are passed to the canvas; mouse positions inside the
       image are passed to the core. */
    {
	Point imxy;

	switch (e.id) {
	case Event.MOUSE_DOWN:
	    break;
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_PAGE_DOWN:
	case Event.SCROLL_ABSOLUTE:
	    if (e.target == vScroll) {
		if (DEBUG)
		    System.out.println (CLASSNAME + ".handleEvent: shift=" 
					+ canvas.getRelPos().toString());
		// Scrollbar events carry the new value as an Integer in e.arg.
		canvas.scrollVertical (e.id, ((Integer) e.arg).intValue());
		canvas.repaint();
		return true;
	    } else if (e.target == hScroll) {
		if (DEBUG)
		    System.out.println (CLASSNAME + ".handleEvent: shift=" 
					+ canvas.getRelPos().toString());
		canvas.scrollHorizontal (e.id, ((Integer) e.arg).intValue());
		canvas.repaint();
		return true;
	    }
	// Scroll events from any other target fall through to this bounds test.
	case Event.MOUSE_MOVE:
	    // Positions outside the canvas are consumed without tracking. MOUSE_DOWN skips this test
	    // and is only checked against the image bounds below.
	    if (e.x < 0 ||
		e.x >= canvas.size().width ||
		e.y < 0 ||
		e.y >= canvas.size().height)
		return true;
	    break;
	default:
	    return super.handleEvent (e);
	}
	
	// Compute the absolute (x,y) coordinates of the mouse position 
	// from the scrollbar position relX, relY and the relative (x,y) 
	// position of the mouse in the canvas.
	imxy = canvas.getRelPos();
	// Image coordinate = (relX + canvas x) / zoom, e.g. relX 100, x 50, zoom 2 gives 75. The
	// canvas must be an ImageCanvas here.
	imxy.x = (int)((imxy.x + e.x) / ((ImageCanvas) canvas).getZoom());
	imxy.y = (int)((imxy.y + e.y) / ((ImageCanvas) canvas).getZoom());

	if (DEBUG) {
	    System.out.println (CLASSNAME + ".handleEvent: (x,y)=(" +
				e.x + "," + e.y + ")");
	    System.out.println (CLASSNAME + ".handleEvent: imxy=(" +
				imxy.x + "," + 
				imxy.y + ")");
	}

	// Positions off the image, and any exception while reading its size, end the event without
	// tracking.
	try {
	    if (imxy.x < 0  ||  
		imxy.x >= ((ImageCanvas) canvas).getImageSize().width  ||
		imxy.y < 0  ||  
		imxy.y >= ((ImageCanvas) canvas).getImageSize().height)
		return true;

	} 
	catch (Exception exc) { 
	    return true; 
	}

	// Pass the image position to the core: 
	core.mouseTrack (imxy, e.id == Event.MOUSE_DOWN);

	return true;
    }
}
