package jipa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Scrollbar;

/**
 * Places the canvas with a horizontal bar below it and a vertical bar to its right. The three
 * components are fixed in the constructor, which is why add/removeLayoutComponent do nothing.
 */
public class ScrollLayout  implements LayoutManager
// Layout Manager for the scroll panel.
{
    public final static String CLASSNAME = "ScrollLayout";
    public static boolean DEBUG = false;

    private ScrollCanvas canvas;

    private Scrollbar hScroll;

    private Scrollbar vScroll;

    /* ------------------------------------------------------------------- */

    public ScrollLayout (ScrollCanvas canvas,
			 Scrollbar hScroll, Scrollbar vScroll)
    /* Constructor: copies references to the scrollable canvas and the 
       two scrollbar components. */
    {
	this.canvas  = canvas;
	this.hScroll = hScroll;
	this.vScroll = vScroll;
    }

    /* ------------------------------------------------------------------- */

    public void addLayoutComponent (String name, Component comp)
    /* No-op. */
    { }

    /* ------------------------------------------------------------------- */

    public void removeLayoutComponent (Component comp)
    /* No-op. */
    { }

    /* ------------------------------------------------------------------- */

    public Dimension preferredLayoutSize (Container parent)
    /* Returns the initial preferred dimensions of the panel. */
    {
        return layoutSize (parent, false);
    }

    /* ------------------------------------------------------------------- */

    public Dimension minimumLayoutSize (Container parent)
    /* Returns the minimum preferred dimensions of the panel. */
    {
        return layoutSize (parent, true);
    }

    /* ------------------------------------------------------------------- */

    private Dimension layoutSize (Container parent, boolean min)
    /* Returns the panel's dimensions -- if the ``min'' flag is set, the
       canvas contributes no size of its own. */
    {
	Dimension canvasSize, hScrollSize, vScrollSize;
	int width, height;
	Insets insets;

        // The minimum size is room for the two bars alone, side by side and stacked, plus insets.
        canvasSize  = min ? new Dimension(0, 0) : canvas.preferredSize();
        hScrollSize = hScroll.minimumSize();
	vScrollSize = vScroll.minimumSize();
	width       = Math.max (canvasSize.width,  hScrollSize.width
		                                    + vScrollSize.width);
	height      = Math.max (canvasSize.height, hScrollSize.height
		                                    + vScrollSize.height);
	insets      = parent.insets();

        return new Dimension (insets.left + insets.right  + width,
			      insets.top  + insets.bottom + height);
    }

    /* ------------------------------------------------------------------- */

    public void layoutContainer (Container parent)
    /* Resizes the panel's components. */
    {
	Dimension size, canvasSize, hScrollSize, vScrollSize;
	int width, height;
	Insets insets;
	boolean hasVscroll = false, hasHscroll = false;

	size        = parent.size();
	insets      = parent.insets();
	width       = size.width  - (insets.left + insets.right);
	height      = size.height - (insets.top  + insets.bottom);
        // Whether bars are needed depends on the virtual image size, not on the canvas's preferred
        // size.
        canvasSize  = canvas.virtualSize();
	vScrollSize = vScroll.minimumSize();
	hScrollSize = hScroll.minimumSize();

	if (DEBUG)
	    System.out.println ("ScrollLayout.layoutContainer:");

	/* Determine from the canvas size and the viewport size, whether 
	   scroll bars are needed. */
	if (canvasSize.width > width) {
	    // If the virtual canvas is wider than the viewport, the
	    // scrollbar has to be added, but not before the canvas has
	    // been resized.
	    height   -= hScrollSize.height;
	    hasHscroll = true;
	}
	// Tested against the height already reduced by a horizontal bar.
	if (canvasSize.height > height) {
	    // If the virtual canvas is higher than the viewport, the
	    // scrollbar has to be added, but not before the canvas has
	    // been resized.
	    width    -= vScrollSize.width;
	    hasVscroll = true;
	    // Adding the vertical bar narrows the viewport, so the horizontal test is repeated.
	    // Example: viewport 400x300, bars 16 thick, image 390x310: no horizontal bar at first; the
	    // vertical bar leaves width 384, so a horizontal bar follows and height becomes 284.
	    if (canvasSize.width > width
		&& !hasHscroll) {     // 'width's context!
		height   -= hScrollSize.height;
		hasHscroll = true;
	    }
	} 

	// Panel too small for the bars: nothing is moved, and every component keeps its previous
	// bounds.
	if (width < 0  ||  height < 0) {
	    return;
	}

	// When both bars show, the square where they meet is left uncovered.
	if (hasHscroll) {
	    hScroll.show();
	    hScroll.reshape (insets.left,
			     insets.top + height,
			     width,
			     hScrollSize.height);
	}
	else {
	    hScroll.hide();		
	}

	if (hasVscroll) {
	    vScroll.show();
	    vScroll.reshape (insets.left + width,
			     insets.top,
			     vScrollSize.width,
			     height);
	}
	else {
	    vScroll.hide();
	}

        // Size the canvas as actually size() - <scrollbars' dims>:
        canvas.reshape (insets.left, insets.top,
			width, height);
    }
}
