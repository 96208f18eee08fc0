/*
 * Shows a header as text in a non-modal dialog with a read-only monospaced text area and a Dismiss
 * button. newHeader replaces the whole text each time. The dialog is hidden, not disposed, by the
 * Dismiss button, by closing the window or by pressing k or K, so it can be shown again.
 */
package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

///////////////////////////////////////////////////////////////////////////////
////                   The Header Dialog Box Class                         ////

final public class HeaderDialog extends Dialog
  {
  public static final String CLASSNAME = "HeaderDialog";

  public static boolean DEBUG = false;

  TextArea ta;
  Button dismiss;

  ///////////////////////////////////////////////////////////////////////////
  ////                        Constructor Methods                        ////

  public HeaderDialog(Frame frame)
    {
    // Passing false makes the dialog non-modal, so the owning frame stays usable while it is
    // shown.
    super(frame, "FITS Header", false);

    setBackground(C.DEFAULT_BGRD);

    setLayout(new BorderLayout(10, 10));
    ta = new TextArea(25, 81);
    ta.setBackground(C.DEFAULT_BGRD);
    ta.setForeground(C.DEFAULT_FGRD);
    ta.setEditable(false);
    // Input methods would add a window listener that keeps WINDOW_DESTROY from handleEvent.
    ta.enableInputMethods(false);
    // A fixed-width font keeps the columns of the header text lined up across lines.
    ta.setFont(new Font("Courier", Font.PLAIN, 12));
    add("Center", ta);

    dismiss = new Button("Dismiss");
    dismiss.setForeground(C.DEFAULT_FGRD);
    add("South", dismiss);
    }


  ///////////////////////////////////////////////////////////////////////////
  ////                    Public Virtual Methods                         ////

  public void newHeader(String s)
    {
    ta.setText(s);
    ta.show();
    }


  ///////////////////////////////////////////////////////////////////////////
  ////                       Event Handling                              ////

  public boolean handleEvent(Event ev)
    {
    // The dialog is only hidden, and the event still goes on to the superclass below.
    if ((ev.target == dismiss && ev.id == Event.ACTION_EVENT) ||
      ev.id == Event.WINDOW_DESTROY) hide();
    return super.handleEvent(ev);
    }


  public boolean keyDown(Event e, int key)
    {
    if (DEBUG)
      System.out.println("HeaderDialog.keyDown: key=" + key);
    // The key press is turned into a Dismiss action so it follows the same path through
    // handleEvent. Any other key returns false, so it is left to other handlers.
    if (key == 'k' || key == 'K')
      return handleEvent(new Event(dismiss, Event.ACTION_EVENT, null));
    return false;
    }

  }
