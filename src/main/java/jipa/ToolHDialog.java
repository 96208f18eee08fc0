/*
 * Shows a fixed, read-only help text on the tools, keys and pointer read-out in a non-modal dialog
 * over the given frame; the Dismiss button and closing the window both only hide it.
 */
package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

/**
 * Short help on the Tools menu, the image processing controls, the keys and the pointer read-out.
 */
public class ToolHDialog extends Dialog {
    public final static String CLASSNAME = "ToolHDialog";
    public static boolean DEBUG = false;

    TextArea ta;
    Button dismiss;

    public ToolHDialog(Frame frame) {
        // The false makes the dialog non-modal, so the main window keeps taking input while the
        // help is open.
        super(frame, "JIPA Tools", false);

        setBackground(C.DEFAULT_BGRD);
        setLayout(new BorderLayout(10, 10));
        // 24 rows by 64 columns sizes the area for the help text; its lines are aligned in
        // columns, which the monospaced Courier font set below keeps straight.
        ta = new TextArea(24, 64);
        ta.setBackground(C.DEFAULT_BGRD);
        ta.setForeground(C.DEFAULT_FGRD);
        ta.setEditable(false);
        // Input methods would add a window listener that keeps WINDOW_DESTROY from handleEvent.
        ta.enableInputMethods(false);
        ta.setFont(new Font("Courier", Font.PLAIN, 12));
        ta.setText(
            "Tools menu\n"+
            "  Image Processing ...  (key p) zoom, palette and contrast\n"+
            "  FITS Keywords ...     (key k) header cards of the image\n"+
            "  Show/Hide HST Apertures       overlay sent by the host\n\n"+
            "Image Processing\n"+
            "  Zoom [%]        5 .. 500 % of the image size\n"+
            "  Palette         colour table, previewed in the colour bar\n"+
            "  LowIdx/HighIdx  stretch the palette between two indices\n"+
            "  Histogram Eq.   equalize the pixel histogram\n"+
            "  Invert Colors   mirror the palette\n"+
            "  Flip H/V        mirror the image\n"+
            "  Immediate Update  apply each change at once,\n"+
            "                  otherwise Apply sends them; Reset restores\n\n"+
            "Keys\n"+
            "  f  load FITS from file   u  load FITS from URL\n"+
            "  p  image processing      k  FITS keywords\n\n"+
            "Pointer read-out\n"+
            "  (x,y,v)    pixel position and value (BSCALE, BZERO)\n"+
            "  (RA,Dec)   sky position from the image's WCS\n"+
            "  (R,G,B)    displayed colour\n");
        add("Center", ta);

        dismiss = new Button("Dismiss");
        dismiss.setForeground(C.DEFAULT_FGRD);
        add("South", dismiss);
    }

    /**
     * Hiding rather than disposing keeps the dialog and its text ready for the next show; every
     * event, handled or not, is still passed to Dialog.handleEvent and its result returned.
     */
    public boolean handleEvent(Event ev) {
        if ((ev.target == dismiss && ev.id == Event.ACTION_EVENT) ||
            ev.id == Event.WINDOW_DESTROY) hide();
        return super.handleEvent(ev);
    }
}
