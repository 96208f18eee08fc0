package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;

/**
    This class is the dialog frame (i.e., a floating framelet) to display
    the About JIPA screen.
*/

public final class AboutDialog extends Dialog {
    
    
    /* Contains the name of the class in this source. */
    public final static String CLASSNAME = "AboutDialog";
    
    
    public static boolean DEBUG = false;
    
    
    URL url;
    
    
    IconCanvas ic;
    TextArea ta;
    Button dismiss;
    
    
    /* This class is needed for the JIPA icon display in this dialog. */
    
    public static class IconCanvas extends Canvas {
        private AboutDialog owner;

        /*  ******************** constructors ********************    */
        
        /** 
            Creates a Canvas component for displaying the JIPA icon. 
            
            @param owner This dialog.
            @param iconName The full name (incl. suffix and directory prefix) 
            of the icon stored in the package in GIF format.
         */
        
        public IconCanvas(AboutDialog owner, String iconName) throws Exception {
            this.owner = owner;
            
            if (DEBUG) System.out.println("AboutDialog$IconCanvas.Constructor:");
            
            // Loading happens here, so a missing or unreadable icon makes the constructor throw
            // and the caller never gets a canvas.
            theIcon = loadImageViaGetResourceAsStream(this, iconName);
            
            if (DEBUG) System.out.println("AboutDialog$IconCanvas.Constructor: end");
        }


        /*  ******************** end of constructors ********************    */
        
        
        private Image theIcon;



        /**
         * Exactly ICON16GIF or ICON32GIF are built from the int arrays in C and never looked up as
         * resources; any other name is resolved relative to this class's package.
         */
        public Image loadImageViaGetResourceAsStream(Component imgCanvas, String iconName) 
            throws Exception {
            byte[] bigbuffer = null;
            Image image = null;

            /* Use a chunk of bytes (compiled code).   */
            if (iconName.compareTo(C.ICON16GIF)==0) {
                // Each int is narrowed to its low 8 bits, so values such as 0xff become the byte
                // -1 with the same bit pattern the image decoder expects.
                bigbuffer = new byte[C.ICON16INTDUMP.length];
                for (int idx=0; idx<C.ICON16INTDUMP.length; idx++) bigbuffer[idx] = (byte)C.ICON16INTDUMP[idx];
            } else if (iconName.compareTo(C.ICON32GIF)==0) {
                bigbuffer = new byte[C.ICON32INTDUMP.length];
                for (int idx=0; idx<C.ICON32INTDUMP.length; idx++) bigbuffer[idx] = (byte)C.ICON32INTDUMP[idx];
            } else {
                // Could later use ClassLoader.getResourceAsStream if necessary!

                // Get icon from resource i.e., JAR file.
                InputStream stream = getClass().getResourceAsStream(iconName);
                // A missing resource is an error; the message is empty unless DEBUG is set.
                if (stream == null) {
                    if (DEBUG) throw new Exception("IconCanvas.loadImageViaGetResourceAsStream: WARNING - Icon NOT found, "+iconName);
                    else throw new Exception("");
                }

                try {
                    bigbuffer = stream.readAllBytes();
                } catch (Exception e) {
                    // Read failures are rethrown with the icon name appended so the caller sees
                    // which resource failed.
                    throw new Exception("IconCanvas.loadImageViaGetResourceAsStream: "+e
                                        +" "+iconName);
                } finally {
                    stream.close();
                }
            }

            // The two loops below poll until width and height are no longer negative, so
            // preferredSize sees real dimensions from the start.
            image = Toolkit.getDefaultToolkit().createImage(bigbuffer);

            /* Wait until the size of the icon is known. */
            while ( image.getWidth(imgCanvas)<0 );
            while ( image.getHeight(imgCanvas)<0 );

            return image;
        }   // End of IconCanvas.loadImageViaGetResourceAsStream method.

        
        /*  ****************** end of methods ******************    */

        
        public void paint(Graphics g) {
            // Return as there is no icon
            if (theIcon == null) return;
            
            if (DEBUG) System.out.println("AboutDialog$IconCanvas.paint:");
            
            // Centre the icon: a 100-pixel-wide canvas and a 32-pixel icon give x = (100 - 32) >>
            // 1 = 34; a canvas smaller than the icon gives a negative offset.
            Dimension canvSz = size();
            Dimension iconSz = preferredSize();
            
            g.drawImage(theIcon, (canvSz.width - iconSz.width) >> 1, 
                        (canvSz.height - iconSz.height) >> 1, this);
            if (DEBUG) System.out.println("AboutDialog$IconCanvas.paint: end");
        }

        
        /**
         * Clamped to at least 1x1 so the layout never receives a zero or -1 size while the image
         * is incomplete.
         */
        public Dimension preferredSize() {
            int w = theIcon.getWidth(this);
            int h = theIcon.getHeight(this);
            w = Math.max(w, 1);
            h = Math.max(h, 1);
            return new Dimension(w, h);
        }
        
	}   // End of IconCanvas class.
    

    /* ***************************** our (customized) constructor ***************************** */
    
    public AboutDialog(Frame frame) {
        // Not modal, so the owner frame stays usable while this is open.
        super(frame, "About JIPA", false);	// not modal
        
        if (DEBUG) System.out.println("AboutDialog.Constructor:");
        
        setBackground(C.DEFAULT_BGRD);
        setLayout(new BorderLayout());
        
        // An icon failure is not fatal; the dialog is then laid out without a West component.
        try {
            ic = new IconCanvas(this, C.ICON32GIF);
            add("West", ic);
        } catch (Exception e) {
            if (DEBUG) {
                System.err.println("AboutDialog.Constructor: ERROR accessing icon.");
                e.printStackTrace();
            }
        }
        
        /*
            The four-argument TextArea constructor may be missing on older
            runtimes, hence the fallback.
        */
        try {
            ta = new TextArea("",10,40,TextArea.SCROLLBARS_VERTICAL_ONLY);
        }
        catch (NoSuchMethodError err) {
            ta = new TextArea("",10,40);
        }
        ta.setBackground(C.DEFAULT_BGRD);
        ta.setForeground(C.DEFAULT_FGRD);
        ta.setEditable(false);
        // Input methods would add a window listener that keeps WINDOW_DESTROY from handleEvent.
        ta.enableInputMethods(false);
        // A monospaced font is needed because the leading spaces below centre each line by column
        // count.
        ta.setFont(new Font("Courier", Font.PLAIN,12));
        
        ta.appendText("\n");
        ta.appendText("    Java Image Preview Application"+"\n");
        ta.appendText("          Version "+C.VERSION+", "+C.RELEASEDATE+"\n");
        ta.appendText("\n");
        ta.appendText("           Space Telescope"+"\n");
        ta.appendText("    European Coordinating Facility"+"\n");
        ta.appendText("\n");
        ta.appendText("           Alex Sample"+"\n");
        ta.appendText("        Jordan Quincy Example"+"\n");
        ta.appendText("\n");
        
        add("Center", ta);
        
        dismiss = new Button("Dismiss");
        dismiss.setForeground(C.DEFAULT_FGRD);
        add("South", dismiss);
    }   // End of AboutDialog constructor.


    /**
     * Both the Dismiss button and closing the window only hide the dialog, so the same instance
     * can be shown again; the event is still passed on.
     */
    public boolean handleEvent(Event ev) {
        if ( (ev.target == dismiss && ev.id == Event.ACTION_EVENT) 
             || ev.id == Event.WINDOW_DESTROY) {
             hide();
        }
        
        return super.handleEvent(ev);
    }   // End of AboutDialog.handleEvent method.
    

};	// End of AboutDialog class.
