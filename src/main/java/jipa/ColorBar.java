package jipa;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Observable;
import java.util.Observer;

/**
    This class creates the color bar canvas for Grayscale.
*/

public class ColorBar extends Canvas implements Observer {
    
    /* Contains the name of the class in this source. */
    public final static String CLASSNAME = "ColorBar";
    
    
    public static boolean DEBUG = false;
    
    
    ColorGenerator cg;
    SerIndexColorModel cm;
    Image cbImage;
    /**
     * One byte per pixel: 256 x 20 = 5120 entries, row-major.
     */
    byte colorBarData[] = new byte[C.COLORBARSZ.width*C.COLORBARSZ.height];
    
    
    /**
     * Registers for palette changes at once; cm remains null until the first notification arrives.
     */
    public ColorBar(ColorGenerator cg) {
        this.cg = cg;
        
        cg.addObserver(this);
        
        // ---------- We need a one-dimensional array, with a simple indexing scheme -----
        //  through a loop.
        if (DEBUG) System.out.print(CLASSNAME+".ColorBar: colorBarData=[");
        // Every row holds 0..255 left to right; (byte)j makes 128..255 negative, but the colour
        // model reads them as unsigned indices.
        for (int i=0; i<C.COLORBARSZ.height; i++) {
            for (int j=0; j<C.COLORBARSZ.width; j++) {
                // ----- This traverses the palette from left to right, as it should.
                colorBarData[i*C.COLORBARSZ.width+j] = (byte)j;
                if (DEBUG) System.out.print(""+colorBarData[i*C.COLORBARSZ.width+j]+",");
            }
        } 
        if (DEBUG) System.out.println("]");
    }   // End of ColorBar constructor.
    
    
    public void update(Observable o, Object obj) {
        // The generator is taken from the notification argument, so notifiers must pass a
        // ColorGenerator as obj.
        cg = (ColorGenerator)obj;
        
        int addressee = cg.getAddressee();
        // Notifications aimed only at other observers are ignored.
        if (addressee != C.OBS_COLORBAR && addressee != C.OBS_ALL) return;
        
        cm = cg.getBarColorModel();
        
        if (DEBUG) System.out.println(CLASSNAME+".update: received notification");
        repaint();
        if (DEBUG) System.out.println(CLASSNAME+".update: Done with repainting");
    }   // End of ColorBar.update method.
    
    
    /**
     * Skips the default background clear; the bar image covers the whole canvas, so clearing would
     * only cause flicker.
     */
    public void update(Graphics g) {
        if (DEBUG) System.out.println(CLASSNAME+".update: Component.update");
        paint(g);
    }	// ColorBar.update
    
    
    /**
     * The image is rebuilt on every paint so it always reflects the current colour model.
     */
    public void paint(Graphics g) {
        cbImage = createImage(new MemoryImageSource(C.COLORBARSZ.width,
                                                    C.COLORBARSZ.height,
                                                    cm,
                                                    colorBarData,
                                                    0,	// offset
                                                    C.COLORBARSZ.width)
                             );
        if (cbImage == null) System.err.println(CLASSNAME+".paint: INTERNAL ERROR - image of color bar is undefined.");
        
        boolean stat = g.drawImage(cbImage, 0,0, null);
        
        if (DEBUG) System.out.println(CLASSNAME+".paint: flag for completeness of current output representation="+stat);
        
    }	// End of ColorBar.paint method.
    
}	// End of ColorBar class.
