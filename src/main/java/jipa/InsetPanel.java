/*
 * Reserves a margin of insetWidth on the left and right and insetHeight on the top and bottom,
 * through insets(), so a layout places children inside it. paint erases the whole panel. In
 * sculpture mode it also draws a frame in the margin: two black lines on the top and left, and
 * light gray plus white on the right and bottom. The no-argument constructor gives a 5 by 5 margin
 * with no frame.
 */
package jipa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class InsetPanel extends Panel
  {
  public static final String CLASSNAME = "InsetPanel";

  public static boolean DEBUG = false;

  int insetWidth, insetHeight;
  boolean sculpture;


  ///////////////////////////////////////////////////////////////////////////
  ////                        Constructor Methods                        ////

  public InsetPanel()
    {
    this(new Dimension(5, 5), false);
    }

  public InsetPanel(Dimension insetSz)
    {
    this(insetSz, false);
    }

  public InsetPanel(Dimension insetSz, boolean mode)
    {
    this.insetWidth = insetSz.width;
    this.insetHeight = insetSz.height;
    this.sculpture = mode;
    }


  ///////////////////////////////////////////////////////////////////////////
  ////                             Methods                               ////

  public void update(Graphics g)
    {
    // Goes straight to paint, because paint already fills the whole panel with the background
    // itself.
    paint(g);
    }


  public void paint(Graphics g)
    {
    Dimension size = size();

    // Erase panel
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width, size.height);

    // The black lines lie at insetWidth - 2 and insetHeight - 2, so a margin smaller than 2 would
    // put them at negative coordinates.
    if (sculpture && insetWidth >= 2 && insetHeight >= 2)
      {
      // Draw border in light gray
      g.setColor(Color.lightGray);
      // For a panel 100 wide with insetWidth 5, the gray line is at x = 95, the first column of
      // the right margin. The white line is at x = 96 and the two black lines are at x = 3 and 4,
      // just outside the content area.
      g.drawLine(size.width - insetWidth, insetHeight - 2,
          size.width - insetWidth, size.height - insetHeight);
      g.drawLine(insetWidth - 2, size.height - insetHeight,
          size.width - insetWidth, size.height - insetHeight);

      // Draw inside border in white
      g.setColor(Color.white);
      g.drawLine(size.width - insetWidth + 1, insetHeight - 2,
          size.width - insetWidth + 1, size.height - insetHeight + 1);
      g.drawLine(insetWidth - 2, size.height - insetHeight + 1,
          size.width - insetWidth + 1, size.height - insetHeight + 1);

      // Draw windowframe surrounding window in black
      g.setColor(Color.black);
      g.drawLine(insetWidth - 2, insetHeight - 2,
          size.width - insetWidth - 1, insetHeight - 2);
      g.drawLine(insetWidth - 1, insetHeight - 1,
          size.width - insetWidth - 1, insetHeight - 1);
      g.drawLine(insetWidth - 2, insetHeight - 2,
          insetWidth - 2, size.height - insetHeight - 1);
      g.drawLine(insetWidth - 1, insetHeight - 1,
          insetWidth - 1, size.height - insetHeight - 1);
      }
    }


  public Insets insets()
    {
    // Insets takes top, left, bottom, right, so the height fills top and bottom and the width
    // fills left and right.
    return new Insets(insetHeight, insetWidth, insetHeight, insetWidth);
    }


  public boolean handleEvent(Event ev)
    {
    if (DEBUG) System.out.println(CLASSNAME + ".handleEvent: event=" + ev.toString());
    return super.handleEvent(ev);
    }

  }
