/*
 * Drives FITSImage end to end: each test writes a small FITS file with the FitsFiles helpers and
 * loads it through load, which starts the loader thread and polls until the image is loaded or the
 * status line shows an error. The test then checks pixel read-outs, colour indices, header dumps,
 * world coordinates or the status text. The status field is replaced on every load, so it always
 * describes the file loaded last. TrueNorthCalculation and the H-compress path are checked against
 * images whose values are known.
 */
package jipa;

import static jipa.FitsFiles.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import nom.tam.fits.compression.algorithm.hcompress.HCompressor;
import nom.tam.fits.compression.algorithm.hcompress.HCompressorOption;

import org.junit.Test;

/** Reading FITS files: pixel types, extensions, header errors, WCS and H-compressed data. */
public class FITSImageTest {

    private Status status;

    private FITSImage load(File f, boolean flipX, boolean flipY) throws Exception {
        status = new Status("", 1);
        FITSImage fimg = new FITSImage(status, new ColorGenerator(new ColorObservable(true)).imgCm,
            f.toURI().toURL(), f.getName(), false, flipX, flipY);
        fimg.start();
        // start only launches the load; this polls until the image reports loaded or the status
        // text begins with ERROR, and fails the test after 20 seconds, so a load that neither ends
        // nor fails cannot hang the suite.
        waitFor(() -> fimg.isLoaded() || status.getText().startsWith("ERROR"));
        return fimg;
    }

    private String loadError(byte[]... parts) throws Exception {
        // The load must fail, and the status text then holds the error message that the callers
        // search.
        FITSImage fimg = load(write(false, parts), false, false);
        assertFalse(fimg.isLoaded());
        return status.getText();
    }

    private FITSImage wcs(Object... cards) throws Exception {
        // 16 zero pixels fill the 4 x 4 BITPIX 8 image, so only the WCS cards matter to the tests
        // that use it.
        return load(write(false, image(8, 4, 4, cards), data(8, new double[16])), false, false);
    }

    @Test
    public void everyBitpixReadsItsPixelValues() throws Exception {
        // Each row holds BITPIX, the value put at pixel (0,1) and its expected read-out; 200 in
        // BITPIX 8 checks that bytes read as unsigned, 40000 in BITPIX 32 that values beyond 16
        // bits survive, and the float rows check the decimal format.
        Object[][] cases = { { 8, 200.0, "200" }, { 16, -300.0, "-300" }, { 32, -300.0, "-300" },
                             { 32, 40000.0, "40000" }, { -32, 1.5, "1.50" }, { -64, -2.25, "-2.25" } };
        for (Object[] c : cases) {
            int bitpix = (Integer) c[0];
            // The six values fill the 3 x 2 image row by row, so the test value at index 3 is
            // column 0 of row 1.
            double[] pix = { 0, 1, 2, (Double) c[1], 3, 4 };
            // Only the BITPIX 16 file is gzipped, so the compressed read path is covered too.
            FITSImage fimg = load(write(bitpix == 16, image(bitpix, 3, 2), data(bitpix, pix)), false, false);
            assertTrue("BITPIX " + bitpix, fimg.isLoaded());
            assertEquals("BITPIX " + bitpix, (String) c[2], fimg.physPix(new Point(0, 1)).trim());
            fimg.create8BitArray(false);
            // The larger of the test value and 4 is the maximum and must map to colour index 255:
            // for 200 and 40000 that is pixel (0,1), for the others it is the 4 at (2,1).
            assertEquals(255, fimg.getColIdx(new Point((Double) c[1] > 4 ? 0 : 2, 1)));
        }

        // A file that ends before its last row: the row not read holds 0, within the colour table.
        FITSImage cut = load(write(false, image(16, 2, 2), Arrays.copyOf(data(16, 300, 400), 4)), false, false);
        // Copying 4 bytes keeps just row 0, holding 300 and 400; 400 is the maximum and gets 255,
        // and the zeros of row 1 are the minimum and get 0.
        cut.create8BitArray(false);
        assertEquals("   0", cut.physPix(new Point(0, 1)));
        assertEquals(0, cut.getColIdx(new Point(1, 1)));
        assertEquals(255, cut.getColIdx(new Point(1, 0)));
    }

    @Test
    public void bscaleAndBzeroScaleTheReadOut() throws Exception {
        // BZERO + BSCALE x raw gives 100 + 2 x 10 = 120 and 100 + 2 x -5 = 90, right-aligned in
        // four characters.
        FITSImage fimg = load(write(false, image(16, 2, 1, "BSCALE", 2.0, "BZERO", 100.0), data(16, 10, -5)), false, false);
        assertEquals(" 120", fimg.physPix(new Point(0, 0)));
        assertEquals("  90", fimg.physPix(new Point(1, 0)));
        // The loader ends its own thread, so the same image loads again.
        waitFor(() -> fimg.loadThread == null);
        // A second start on the loaded image must read the file again and give the same values.
        fimg.start();
        waitFor(() -> fimg.loadThread == null);
        assertEquals(" 120", fimg.physPix(new Point(0, 0)));
    }

    @Test
    public void extensionsAreSearchedForA2dImage() throws Exception {
        // The primary unit has no pixels (NAXIS 0) but has EXTEND and NEXTEND, so the loader must
        // look through the extensions; the 1-D one is passed over and the 2 x 1 SCI image, holding
        // 7 and 8, is shown.
        byte[] primary = header("SIMPLE", true, "BITPIX", 8, "NAXIS", 0, "EXTEND", true, "NEXTEND", 2,
                                "INSTRUME", "ACS");
        byte[] oneD = concat(header("XTENSION", "IMAGE", "BITPIX", 8, "NAXIS", 1, "NAXIS1", 4), data(8, 9, 9, 9, 9));
        byte[] image = concat(header("XTENSION", "IMAGE", "BITPIX", 16, "NAXIS", 2, "NAXIS1", 2, "NAXIS2", 1,
                                     "EXTNAME", "SCI"), data(16, 7, 8));
        FITSImage fimg = load(write(false, primary, oneD, image), false, false);
        assertEquals("   8", fimg.physPix(new Point(1, 0)));
        // The keyword dump starts with the extension's own header, not the primary one.
        assertTrue(fimg.dumpAllFields().startsWith("XTENSION= 'IMAGE"));

        // With INSTRUME NICMOS and the ERR extension (1 and 2) placed first, the read-out still
        // shows the SCI image's 7.
        byte[] nicmos = header("SIMPLE", true, "BITPIX", 8, "NAXIS", 0, "EXTEND", true, "NEXTEND", 2,
                               "INSTRUME", "NICMOS");
        byte[] err = concat(header("XTENSION", "IMAGE", "BITPIX", 16, "NAXIS", 2, "NAXIS1", 2, "NAXIS2", 1,
                                   "EXTNAME", "ERR"), data(16, 1, 2));
        fimg = load(write(false, nicmos, err, image), false, false);
        assertEquals("   7", fimg.physPix(new Point(0, 0)));

        // Without EXTEND the extensions are not searched, and the empty primary fails with the
        // NAXIS error.
        byte[] noExtend = header("SIMPLE", true, "BITPIX", 8, "NAXIS", 0, "NEXTEND", 1);
        assertTrue(loadError(noExtend, image).contains("NAXIS <> 2"));
    }

    @Test
    public void headerErrorsStopTheLoad() throws Exception {
        // SIMPLE is missing from this gzipped file.
        FITSImage fimg = load(write(true, header("BITPIX", 8, "NAXIS", 2, "NAXIS1", 1, "NAXIS2", 1), data(8, 0)),
                              false, false);
        assertTrue(status.getText().contains("No Field named SIMPLE"));
        assertEquals(Status.ERROR, status.getSeverity());
        // A later INFO message must keep ERROR as the previous severity.
        status.setText("Updating image ...", Status.INFO);
        assertEquals(Status.ERROR, status.getPrevSev());
        assertTrue(loadError(header("SIMPLE", true, "BITPIX", 8, "NAXIS", 3, "NAXIS1", 1, "NAXIS2", 1,
                                    "NAXIS3", 1), data(8, 0)).contains("NAXIS <> 2"));
        // BITPIX 12 is rejected even though the data are written as BITPIX 8.
        assertTrue(loadError(image(12, 1, 1), data(8, 0)).contains("BITPIX=12 is NOT a supported format"));
    }

    @Test
    public void worldCoordinatesFromEachKindOfWcs() throws Exception {
        // CD matrix form: with CRPIX 2.5, pixel (2, 2) lands exactly on CRVAL, and one pixel in x
        // changes RA by CD1_1 divided by cos(Dec), here -0.001 / cos 20 degrees.
        FITSImage fimg = wcs("CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 2.5, "CRPIX2", 2.5, "CD1_1", -0.001,
                             "CD1_2", 0.0, "CD2_1", 0.0, "CD2_2", 0.001, "CTYPE1", "RA---TAN");
        FITSRADec p = fimg.xy2RADec(2.0, 2.0);
        assertEquals(10.0, Math.toDegrees(p.ra()), 1e-9);
        assertEquals(20.0, Math.toDegrees(p.dec()), 1e-9);
        p = fimg.xy2RADec(3.0, 2.0);
        assertEquals(10.0 - 0.001 / Math.cos(Math.toRadians(20.0)), Math.toDegrees(p.ra()), 1e-7);

        // CDELT form with CROTA2 90: one pixel in x now moves Dec by -0.001 degrees and leaves RA
        // unchanged.
        fimg = wcs("CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 2.5, "CRPIX2", 2.5, "CDELT1", -0.001,
                   "CDELT2", 0.001, "CROTA2", 90.0, "CTYPE1", "RA---TAN");
        p = fimg.xy2RADec(3.0, 2.0);
        assertEquals(10.0, Math.toDegrees(p.ra()), 1e-7);
        assertEquals(20.0 - 0.001, Math.toDegrees(p.dec()), 1e-7);

        // CTYPE1 DEC--TAN swaps the axes: CRVAL1 is taken as Dec and CRVAL2 as RA, so a step in y
        // changes RA by 0.001 / cos 20 degrees.
        fimg = wcs("CRVAL1", 20.0, "CRVAL2", 10.0, "CRPIX1", 2.5, "CRPIX2", 2.5, "CDELT1", 0.001,
                   "CDELT2", 0.001, "CROTA2", 0.0, "CTYPE1", "DEC--TAN");
        p = fimg.xy2RADec(2.0, 3.0);
        assertEquals(10.0 + 0.001 / Math.cos(Math.toRadians(20.0)), Math.toDegrees(p.ra()), 1e-7);
        assertEquals(20.0, Math.toDegrees(p.dec()), 1e-6);

        // 43 plate-solution cards: the 11 centre and pixel-size cards, then PPO1..PPO6,
        // AMDX1..AMDX13 and AMDY1..AMDY13, all zero except AMDX1 and AMDY1, which are 1.
        Object[] plate = new Object[2 * 43];
        Object[] center = { "PLTRAH", 1.0, "PLTRAM", 0.0, "PLTRAS", 0.0, "PLTDECD", 10.0, "PLTDECM", 30.0,
                            "PLTDECS", 0.0, "PLTDECSN", "-", "XPIXELSZ", 1000.0, "YPIXELSZ", 1000.0,
                            "CNPIX1", 0.0, "CNPIX2", 0.0 };
        System.arraycopy(center, 0, plate, 0, center.length);
        for (int i = 0; i < 32; i++) {
            plate[22 + 2 * i] = i < 6 ? "PPO" + (i + 1) : (i < 19 ? "AMDX" + (i - 5) : "AMDY" + (i - 18));
            plate[23 + 2 * i] = (i == 6 || i == 19) ? 1.0 : 0.0;
        }
        fimg = wcs(plate);
        // Pixel (0, 0) must map to the plate centre, 1h = 15 degrees and -10 degrees 30 minutes,
        // and one pixel in y must move Dec by one arcsecond.
        p = fimg.xy2RADec(0.0, 0.0);
        assertEquals(15.0, Math.toDegrees(p.ra()), 1e-9);
        assertEquals(-10.5, Math.toDegrees(p.dec()), 1e-9);
        p = fimg.xy2RADec(0.0, 1.0);
        assertEquals(-10.5 + 1.0 / 3600, Math.toDegrees(p.dec()), 1e-7);

        // At 50 degrees per pixel, a pixel 2.5 pixels from CRPIX is too far for the tangent
        // projection, and xy2RADec throws with the message checked below.
        fimg = wcs("CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 2.5, "CRPIX2", 2.5, "CDELT1", 50.0,
                   "CDELT2", 50.0, "CROTA2", 0.0, "CTYPE1", "RA---TAN");
        try {
            fimg.xy2RADec(0.0, 0.0);
            fail("out of range");
        } catch (FITSException e) {
            assertEquals("sins out of range", e.getMessage());
        }
        // With no CD or CDELT scale the WCS is marked unusable.
        fimg = wcs("CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 2.5, "CRPIX2", 2.5, "CTYPE1", "RA---TAN");
        assertFalse(fimg.isWcsOk());
    }

    @Test
    public void positionAngleOfTheShownUpDirection() throws Exception {
        Object[] wcs = { "CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 2.5, "CRPIX2", 2.5, "CDELT1", -0.001,
                         "CDELT2", 0.001, "CROTA2", 0.0, "CTYPE1", "RA---TAN" };
        byte[] pixels = data(8, new double[16]);
        // Each image loads with flipY set; with CROTA2 0 the shown up direction must point north,
        // and the min allows for a result just under 360.
        double pa = new TrueNorthCalculation(load(write(false, image(8, 4, 4, wcs), pixels), false, true))
            .getPositionAngle();
        assertEquals(0.0, Math.min(pa, 360.0 - pa), 1e-6);
        // Index 13 holds the CROTA2 value; a 30-degree rotation must give a position angle of 330.
        wcs[13] = 30.0;
        pa = new TrueNorthCalculation(load(write(false, image(8, 4, 4, wcs), pixels), false, true)).getPositionAngle();
        assertEquals(330.0, pa, 1e-6);
        // Without WCS cards the angle is NaN.
        pa = new TrueNorthCalculation(load(write(false, image(8, 4, 4), pixels), false, true)).getPositionAngle();
        assertTrue(Double.isNaN(pa));
    }

    @Test
    public void hCompressedImageShowsLikeThePlainOne() throws Exception {
        int w = 40, h = 30;
        double[] values = new double[w * h];
        int[] pix = new int[w * h];
        byte[] compressed = null;
        byte[] hcHeader = null;
        FITSImage hcomp = null;
        for (int bitpix : new int[] { 16, 32 }) {
            for (int i = 0; i < pix.length; i++)
                values[i] = pix[i] = (i % w) * 37 - (i / w) * 1000 + (i == 77 && bitpix == 32 ? 90000 : 0);
            // Scale 0 makes the compression lossless, and one tile covers the whole image, so the
            // decoded pixels must equal the plain file's exactly.
            HCompressorOption option = new HCompressorOption().setScale(0);
            option.setTileWidth(w);
            option.setTileHeight(h);
            ByteBuffer stream = ByteBuffer.allocate(8 * pix.length + 1024);
            new HCompressor.IntHCompressor(option).compress(IntBuffer.wrap(pix), stream);
            compressed = Arrays.copyOf(stream.array(), stream.position());
            hcHeader = image(bitpix, w, h, "HCOMSTAT", "HCOMPRSD");

            FITSImage plain = load(write(false, image(bitpix, w, h), data(bitpix, values)), true, true);
            // The compressed file is gzipped and flagged by HCOMSTAT = 'HCOMPRSD' in its header;
            // both files load with both flips set.
            hcomp = load(write(true, hcHeader, compressed), true, true);
            assertTrue(hcomp.isLoaded());
            assertArrayEquals(plain.ipix, hcomp.ipix);
            assertArrayEquals(plain.spix, hcomp.spix);
            // The 8-bit maps must also agree both with and without histogram equalization.
            for (boolean eq : new boolean[] { true, false }) {
                plain.create8BitArray(eq);
                hcomp.create8BitArray(eq);
                assertArrayEquals(plain.imgMap, hcomp.imgMap);
            }
            assertEquals(plain.physPix(new Point(3, 4)), hcomp.physPix(new Point(3, 4)));
        }

        // After the loop, hcHeader and compressed belong to the BITPIX 32 pass; half the stream
        // must fail as cut short, and a header one pixel wider than the stream must fail the size
        // check.
        hcomp = load(write(false, hcHeader, Arrays.copyOf(compressed, compressed.length / 2)), false, false);
        assertFalse(hcomp.isLoaded());
        assertTrue(status.getText().contains("cut short"));
        hcomp = load(write(false, image(32, w + 1, h, "HCOMSTAT", "HCOMPRSD"), compressed), false, false);
        assertTrue(status.getText().contains("does not match NAXIS1 x NAXIS2"));
    }
}
