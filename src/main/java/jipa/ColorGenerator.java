package jipa;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 *  Builds the colour models of the image and of the colour bar from the settings of a
 *  ColorObservable and passes itself on to its own observers.
 */
public class ColorGenerator extends Observable implements Observer, Serializable {
    /**
     *  Class name
     */
    public final static String CLASSNAME = "ColorGenerator";
    /**
     *  debugging flag (default false)
     */
    public static boolean DEBUG = false;

    /**
     * Knots of each palette, in the order of the palette names in ColorDialog: index 0..255,
     * red, green, blue. Colours between two knots are linear.
     */
    private final static int[][][] PALETTES = {
        // B-W Linear
        { {0, 0, 0, 0}, {255, 255, 255, 255} },
        // Blue/White
        { {0, 0, 0, 0}, {85, 0, 0, 255}, {170, 0, 180, 255}, {255, 255, 255, 255} },
        // Grn-Red-Blu-Wht
        { {0, 0, 0, 0}, {64, 0, 255, 0}, {128, 255, 0, 0}, {192, 0, 0, 255},
          {255, 255, 255, 255} },
        // Red Temperature
        { {0, 0, 0, 0}, {120, 255, 0, 0}, {190, 255, 255, 0}, {255, 255, 255, 255} },
        // Blue/Green/Red/Yellow
        { {0, 0, 0, 0}, {64, 0, 0, 255}, {128, 0, 255, 0}, {192, 255, 0, 0},
          {255, 255, 255, 0} },
        // Std Gamma-II
        { {0, 0, 0, 0}, {64, 0, 0, 200}, {128, 220, 0, 60}, {192, 255, 200, 0},
          {255, 255, 255, 255} }
    };

    private ColorObservable co;

    /**
     * Colour model of the image; set from the start, so an image can be loaded at once.
     */
    SerIndexColorModel imgCm;
    private SerIndexColorModel barCm;

    public ColorGenerator(ColorObservable co) {
        super();
        this.co = co;
        imgCm = barCm = generate(co.getPaletteIdx(), co.getLoColorIdx(), co.getHiColorIdx());
        co.addObserver(this);
    }

    /**
     * The colour bar's model always follows; the image's model only when the image is addressed.
     */
    public void update(Observable o, Object arg) {
        if (DEBUG) System.out.println(CLASSNAME+".update: addressee="+co.getAddressee());
        barCm = generate(co.getPaletteIdx(), co.getLoColorIdx(), co.getHiColorIdx());
        if (co.getAddressee() != C.OBS_COLORBAR) imgCm = barCm;
        setChanged();
        notifyObservers(this);
    }

    /**
     * Stretches the palette between lo and hi: an index up to lo gets the first colour, one from
     * hi on the last; lo above hi reverses the palette.
     */
    private SerIndexColorModel generate(int palette, int lo, int hi) {
        int[][] knots = PALETTES[palette];
        byte[] r = new byte[C.PALETTESZ];
        byte[] g = new byte[C.PALETTESZ];
        byte[] b = new byte[C.PALETTESZ];

        for (int i = 0; i < C.PALETTESZ; i++) {
            int pos;
            if (lo == hi) pos = (i <= lo) ? 0 : 255;
            else pos = Math.max(0, Math.min(255, (i - lo) * 255 / (hi - lo)));
            int k = 1;
            while (knots[k][0] < pos) k++;
            int[] k0 = knots[k - 1];
            int[] k1 = knots[k];
            double t = (double)(pos - k0[0]) / (k1[0] - k0[0]);
            r[i] = (byte)Math.round(k0[1] + t * (k1[1] - k0[1]));
            g[i] = (byte)Math.round(k0[2] + t * (k1[2] - k0[2]));
            b[i] = (byte)Math.round(k0[3] + t * (k1[3] - k0[3]));
        }
        return new SerIndexColorModel(C.PALETTESHIFT, C.PALETTESZ, r, g, b);
    }

    public SerIndexColorModel getImgColorModel() {
        return imgCm;
    }

    public SerIndexColorModel getBarColorModel() {
        return barCm;
    }

    public int getAddressee() {
        return co.getAddressee();
    }

    public boolean getEqFlag() {
        return co.getEqFlag();
    }

    public int getRed(int index) {
        return imgCm.getRed(index);
    }

    public int getGreen(int index) {
        return imgCm.getGreen(index);
    }

    public int getBlue(int index) {
        return imgCm.getBlue(index);
    }
}
