/*
 * Checks three lower-level pieces directly, without starting the program. These are GetOpt's walk
 * over C.OPTSTRING, ColorGenerator's response to ColorObservable updates, and the overlay file
 * reader with its drawing. Each test builds its inputs, drives one object and reads back
 * characters, colour-model entries or painted pixels.
 */
package jipa;

import static jipa.FitsFiles.write;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The rules under the jobs: option parsing, colour tables and overlay files. */
public class RulesTest {

    /**
     * Records each option as its letter plus "=argument" when one was taken, then "#" and optind,
     * the index of the first argument left unparsed.
     */
    private static List<String> parse(String... argv) {
        GetOpt getOpt = new GetOpt(argv, C.OPTSTRING);
        List<String> seen = new ArrayList<>();
        int c;
        while ((c = getOpt.getopt()) != -1)
            seen.add((char) c + (getOpt.optarg == null ? "" : "=" + getOpt.optarg));
        seen.add("#" + getOpt.optind);
        return seen;
    }

    @Test
    public void getOptParsesBundledAttachedAndSeparateOptions() {
        // "-depw" is bundled, "-fx" has an attached argument, "-f y" a separate one. Parsing stops
        // at "a.fits", index 6, so the later "-p" is not read.
        assertEquals(Arrays.asList("d", "e", "p", "w", "f=x", "f=y", "m=2", "#6"),
                     parse("-depw", "-fx", "-f", "y", "-m", "2", "a.fits", "-p"));
        // "--" ends the options at index 1, and optind then points past it to 2.
        assertEquals(Arrays.asList("d", "m=1.5", "#2"), parse("-dm1.5", "--", "-p"));
        // An unknown letter gives '?', and parsing goes on with the rest of the same word.
        assertEquals(Arrays.asList("?", "d", "#1"), parse("-zd"));
        // An option missing its argument also gives '?'.
        assertEquals(Arrays.asList("?", "#1"), parse("-m"));
    }

    @Test
    public void colorGeneratorStretchesReversesAndAddressesModels() {
        ColorObservable co = new ColorObservable(true);
        ColorGenerator cg = new ColorGenerator(co);
        Object[] notified = new Object[1];
        cg.addObserver((o, arg) -> notified[0] = arg);

        // Stretching over 100..200 makes entry 150 mid-scale: green 127, red 0 at the low end and
        // blue 255 at the high end.
        co.setValues(C.OBS_COLORBAR, 0, true, 100, 200);
        assertSame(cg, notified[0]);
        assertEquals(0, cg.getBarColorModel().getRed(100));
        assertEquals(127, cg.getBarColorModel().getGreen(150));
        assertEquals(255, cg.getBarColorModel().getBlue(200));
        assertNotSame(cg.getImgColorModel(), cg.getBarColorModel());

        // Giving the limits high-to-low, 200 then 100, reverses the ramp. After an image-canvas
        // update, image and bar share one model.
        co.setValues(C.OBS_IMAGECANVAS, 0, true, 200, 100);
        assertEquals(255, cg.getRed(100));
        assertEquals(0, cg.getRed(200));
        assertSame(cg.getImgColorModel(), cg.getBarColorModel());

        // Palette 1 over the full range puts blue 255 and red 0 at entry 85, and the false flag
        // clears equalization.
        co.setValues(C.OBS_ALL, 1, false, 0, 255);
        assertEquals(255, cg.getBlue(85));
        assertEquals(0, cg.getRed(85));
        assertFalse(cg.getEqFlag());
    }

    private static BufferedImage draw(Overlay overlay) {
        // A new TYPE_INT_RGB image starts all black. Drawing uses scale 1 with its origin at the
        // centre, (50,50).
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        overlay.setVisible(true);
        overlay.paintComponent(g, false, false, 1.0, 1.0, 50.0, 50.0);
        return img;
    }

    @Test
    public void overlayFilesArePlainOrGzipAndLinesMustPair() throws Exception {
        byte[] text = (" POLYGON(-10,-10,10,-10,10,10,-10,10)\nother line\n POLYGON(0,20,5,25,7)\n").getBytes();
        File plain = File.createTempFile("ovl", ".txt");
        plain.deleteOnExit();
        Files.write(plain.toPath(), text);
        // The same text is read from a file written directly and from one made by write(true,
        // ...).
        for (File f : new File[] { plain, write(true, text) }) {
            Vector args = new Vector(Arrays.asList(f.toURI().toString(), "add", "COLOR", Color.red));
            BufferedImage img = draw(new Overlay(args));
            // The square reaches ±10 around the centre, so its edges pass through (50,40) and
            // (40,50).
            assertEquals(Color.red.getRGB(), img.getRGB(50, 40));
            assertEquals(Color.red.getRGB(), img.getRGB(40, 50));
            // The second polygon has five numbers, an odd count, and the pixel at (50,70) stays
            // black.
            assertEquals(Color.black.getRGB(), img.getRGB(50, 70));
        }

        Overlay late = new Overlay((FITSImage) null);
        late.setFOV(plain.toURI().toString());
        // An overlay built with no image and given a file later draws in yellow by default.
        assertEquals(Color.yellow.getRGB(), draw(late).getRGB(50, 40));

        Vector bad = new Vector(Arrays.asList(plain.toURI().toString(), "MOVE"));
        // An unknown action such as MOVE gives no action, leaves the overlay undefined, and draws
        // nothing.
        assertNull(Overlay.getAction(bad));
        Overlay overlay = new Overlay(bad);
        assertFalse(overlay.isDefined());
        assertEquals(Color.black.getRGB(), draw(overlay).getRGB(50, 40));
    }
}
