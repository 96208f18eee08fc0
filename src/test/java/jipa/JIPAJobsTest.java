/*
 * Drives JIPA end to end the way a user or host would. Each test writes FITS files with the
 * FitsFiles helpers, starts the program through JIPA.setArgv, and then posts old-style AWT events
 * (key presses, menu actions, dialog buttons) to the frame or dialogs. It then checks the fields
 * of the JIPACore that results. Image loading runs apart from the caller, so the helpers poll
 * isLoadingImage with waitFor before any assertion. The fields jipa and server carry state from a
 * test's setup into tearDown.
 */
package jipa;

import static jipa.FitsFiles.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Scrollbar;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import starview.form.UserObject;

/** Each job of JIPA, started as the program starts it: through JIPA and its JIPACore. */
public class JIPAJobsTest {

    /**
     * Made by start unless a test made it first, which lets a test set the form interface or user
     * object before the core exists.
     */
    private JIPA jipa;
    /**
     * Set only by serve and stopped after each test, so each test gets a new port.
     */
    private HttpServer server;

    /**
     * Runs after every test, failed or not. It resets the static isStandAlone flag because
     * loadFromFileDialogWithKeyF sets it to true, and later tests in the same JVM would otherwise
     * inherit it.
     */
    @After
    public void tearDown() {
        if (jipa != null && jipa.core != null) jipa.core.destroy();
        if (server != null) server.stop(0);
        JIPA.isStandAlone = false;
    }

    /**
     * setArgv is what builds jipa.core; start then blocks until the image named in argv, or the
     * built-in one, has finished loading.
     */
    private JIPACore start(String... argv) {
        if (jipa == null) jipa = new JIPA();
        jipa.setArgv(argv);
        waitFor(() -> !jipa.core.isLoadingImage);
        return jipa.core;
    }

    /**
     * Blocks until the loader reports it is done, so the caller may assert on headInfo, status or
     * fimg straight away.
     */
    private static void load(JIPACore core, String url) {
        core.loadImage(url);
        waitFor(() -> !core.isLoadingImage);
    }

    /**
     * Builds a KEY_PRESS event at (0,0) with no modifiers and sends it through the frame's
     * postEvent, the route by which JIPA's key commands are reached.
     */
    private static void key(JIPACore core, char key) {
        core.frame.postEvent(new Event(core.frame, 0, Event.KEY_PRESS, 0, 0, key, 0));
    }

    /**
     * The event argument is the item's label, which is what a menu selection carries under the 1.0
     * event model.
     */
    private static void menu(MenuItem item) {
        item.postEvent(new Event(item, Event.ACTION_EVENT, item.getLabel()));
    }

    /**
     * Writes a 3x2 image with BITPIX 16 whose only non-zero raw value, 10, sits at index 4. With
     * width 3 that is column 2 of row 2 counted from 1, the reference pixel CRPIX1/CRPIX2. Its
     * physical value is 10*2+100 = 120, and its sky position is CRVAL1/CRVAL2, that is 10 and 20
     * degrees.
     */
    private static File wcsImage() throws Exception {
        return write(false, image(16, 3, 2, "OBJECT", "M100", "INSTRUME", "WFPC2", "EXPTIME", 300.0,
                                  "BSCALE", 2.0, "BZERO", 100.0, "CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 2.0,
                                  "CRPIX2", 2.0, "CD1_1", -0.001, "CD1_2", 0.0, "CD2_1", 0.0, "CD2_2", 0.001,
                                  "CTYPE1", "RA---TAN"),
                     data(16, 0, 0, 0, 0, 10, 0));
    }

    /** Serves one file on this machine, sending a 2880-byte block every delay milliseconds. */
    private String serve(byte[] body, long delay) throws Exception {
        // Port 0 lets the system pick a free port, and the server listens on loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The full length is sent in the header before any data, so the reader knows the size
            // while the blocks are still arriving.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // With delay 200 the 160000-byte payload in abortKeepsThePreviousImage takes about
                // 56 blocks for the data alone, which is over ten seconds. That gives the test
                // time to press Abort mid-load.
                for (int i = 0; i < body.length; i += 2880) {
                    out.write(body, i, Math.min(2880, body.length - i));
                    out.flush();
                    Thread.sleep(delay);
                }
            } catch (Exception e) {
                // the reader went away
            }
        });
        server.start();
        // The context "/" answers any path, so the name image.fits only sets what the window title
        // shows.
        return "http://localhost:" + server.getAddress().getPort() + "/image.fits";
    }

    /**
     * Searches depth first and returns the first match, or null if there is none. The type must be
     * Button or Checkbox, because any other matching component is cast to Checkbox to read its
     * label.
     */
    private static <T extends Component> T labelled(Container c, Class<T> type, String label) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && label.equals(child instanceof Button ? ((Button) child).getLabel()
                                                      : ((Checkbox) child).getLabel())) return type.cast(child);
            if (child instanceof Container) {
                T t = labelled((Container) child, type, label);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void click(ColorDialog dl, String label) {
        // Calls handleEvent directly rather than postEvent, so the dialog's action has finished
        // when this returns.
        dl.handleEvent(new Event(labelled(dl, Button.class, label), Event.ACTION_EVENT, label));
    }

    private static void check(ColorDialog dl, String label, boolean state) {
        Checkbox box = labelled(dl, Checkbox.class, label);
        // The box state is set before the event, as a real click leaves it, because the event only
        // carries a copy.
        box.setState(state);
        dl.handleEvent(new Event(box, Event.ACTION_EVENT, state));
    }

    @Test
    public void startShowsTheBuiltInImage() {
        // With no arguments the core falls back to C.BUILTIN_IMAGE.
        JIPACore core = start();
        assertEquals(C.BUILTIN_IMAGE, core.fitsurl);
        assertEquals("Object:JIPA", core.headInfo.getText());
        assertEquals("JIPA V1.36b", core.frame.getTitle());
        assertEquals("File", core.frame.getMenuBar().getMenu(0).getLabel());
        assertEquals("Tools", core.frame.getMenuBar().getMenu(1).getLabel());
        assertEquals("Help", core.frame.getMenuBar().getMenu(2).getLabel());
    }

    @Test
    public void optionsAndAFitsFileFromTheCommandLine() throws Exception {
        double[] pix = new double[12];
        for (int i = 0; i < pix.length; i++) pix[i] = i;
        File f = write(true, image(16, 4, 3, "OBJECT", "NGC 4321", "INSTRUME", "WFPC2", "EXPTIME", 300.0), data(16, pix));
        // "-fx" is option f with the attached argument x, as RulesTest shows, and "-m 2" sets the
        // zoom to 2.0.
        JIPACore core = start("-p", "-fx", "-m", "2", f.getPath());
        assertTrue(core.frame.isShowing());
        assertEquals(2.0, core.ic.getZoom(), 0.0);
        assertEquals("Object:NGC 4321 Instr:WFPC2 ExpT:300.0 s", core.headInfo.getText());
        assertEquals("JIPA V1.36b - FILE:/..." + f.getName(), core.frame.getTitle());
        // The top screen row shows FITS row 3, holding values 8 to 11. With the x flip from -fx
        // the top-left pixel is the last of these, 11, right-aligned to four characters.
        assertEquals("  11", core.fimg.physPix(new Point(0, 0)));
    }

    @Test
    public void unknownOptionPrintsUsage() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The usage text goes to System.err, which is captured here and restored in finally, even
        // if setArgv throws.
        System.setErr(new PrintStream(printed));
        try {
            jipa = new JIPA();
            jipa.setArgv(new String[] { "-z" });
        } finally {
            System.setErr(err);
        }
        assertEquals(C.USAGE, printed.toString());
        // A bad option prints usage and leaves no core.
        assertNull(jipa.core);
    }

    @Test
    public void loadFromFileDialogWithKeyF() throws Exception {
        JIPA.isStandAlone = true;
        JIPACore core = start();
        File f = write(false, image(8, 2, 2, "OBJECT", "picked"), data(8, 1, 2, 3, 4));
        // show() is overridden to return at once, so the modal dialog never blocks. The directory
        // and file set below then stand for the user's choice.
        core.filedl = new FileDialog(core.frame) {
            public void show() {
                // the user picks f
            }
        };
        core.filedl.setDirectory(f.getParent() + File.separator);
        core.filedl.setFile(f.getName());
        key(core, 'f');
        waitFor(() -> !core.isLoadingImage);
        assertEquals("Object:picked", core.headInfo.getText());
    }

    /**
     * Key 'u' opens a modal dialog, and the post does not return until that dialog closes. The
     * answer must therefore come from this thread, started beforehand. It waits for the dialog and
     * its modal loop, fills in the field, then fires either the field's action (load) or the
     * Cancel button.
     */
    private void answerUrlDialog(JIPACore core, String text, boolean load) {
        new Thread(() -> {
            waitFor(() -> core.urldl != null && core.urldl.isShowing());
            waitForModalLoop();
            core.urldl.urlField.setText(text);
            Component target = load ? core.urldl.urlField : core.urldl.cancel;
            target.postEvent(new Event(target, Event.ACTION_EVENT, text));
        }).start();
        key(core, 'u');
        waitFor(() -> !core.isLoadingImage);
    }

    @Test
    public void loadFromUrlDialog() throws Exception {
        JIPACore core = start();
        File f = write(false, image(8, 2, 2, "OBJECT", "fromfile"), data(8, 1, 2, 3, 4));
        // Cancel leaves the built-in image in place, even with a valid URL typed in.
        answerUrlDialog(core, f.toURI().toString(), false);
        assertEquals("Object:JIPA", core.headInfo.getText());
        // Text of only blanks loads nothing.
        answerUrlDialog(core, "  ", true);
        assertEquals("Object:JIPA", core.headInfo.getText());
        answerUrlDialog(core, f.toURI().toString(), true);
        assertEquals("Object:fromfile", core.headInfo.getText());

        byte[] served = concat(image(8, 2, 2, "OBJECT", "served"), data(8, 5, 6, 7, 8));
        // A delay of 0 serves the whole file at once.
        answerUrlDialog(core, serve(served, 0), true);
        assertEquals("Object:served", core.headInfo.getText());
        assertEquals("JIPA V1.36b - HTTP:/.../image.fits", core.frame.getTitle());
    }

    @Test
    public void abortKeepsThePreviousImage() throws Exception {
        JIPACore core = start(wcsImage().getPath());
        FITSImage shown = core.fimg;
        // A 400x400 image with 8 bits per pixel is 160000 bytes, served one 2880-byte block every
        // 200 ms.
        core.loadImage(serve(concat(image(8, 400, 400), data(8, new double[160000])), 200));
        // newImage being set shows that loading is under way before Abort is pressed.
        waitFor(() -> core.newImage != null);
        core.abortBt.postEvent(new Event(core.abortBt, Event.ACTION_EVENT, core.abortBt.getLabel()));
        waitFor(() -> !core.isLoadingImage);
        waitFor(() -> core.status.getText().equals("Aborted loading image"));
        // The same object, not a copy, is still displayed.
        assertSame(shown, core.fimg);

        File next = write(false, image(8, 2, 2, "OBJECT", "next"), data(8, 1, 2, 3, 4));
        // A normal load after the abort shows the loader can still be used.
        load(core, next.getPath());
        assertEquals("Object:next", core.headInfo.getText());
    }

    @Test
    public void quitAndWindowCloseEndTheStandAloneProgram() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        for (String how : new String[] { "quit", "close" }) {
            // Quitting ends the whole JVM, so each way runs in a child process. There QuitDriver
            // exits with 3 if the program is still alive ten seconds later, so only exit status 0
            // passes.
            Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                                           "jipa.QuitDriver", how).inheritIO().start();
            assertTrue(how, p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(how, 0, p.exitValue());
        }
        JIPACore core = start("-d", "-p");
        // With "-d -p" the File menu has no Quit item, and WINDOW_DESTROY below only hides the
        // frame, leaving this JVM running.
        assertNull(((JIPAMenuBar) core.frame.getMenuBar()).quit);
        core.frame.postEvent(new Event(core.frame, Event.WINDOW_DESTROY, null));
        assertFalse(core.frame.isShowing());
    }

    @Test
    public void imageProcessingDialog() throws Exception {
        double[] ramp = new double[16];
        // Pixel values are i*i for i = 0..15, so they range from 0 to 225 along a single row.
        for (int i = 0; i < ramp.length; i++) ramp[i] = i * i;
        JIPACore core = start(write(false, image(8, 16, 1), data(8, ramp)).getPath());
        key(core, 'p');
        ColorDialog dl = core.coldl;
        assertTrue(dl.isShowing());
        ColorBar bar = find(dl, ColorBar.class);

        Choice palette = find(dl, Choice.class);
        palette.select(0);
        dl.handleEvent(new Event(palette, Event.ACTION_EVENT, palette.getSelectedItem()));
        // Choosing a palette updates the colour bar at once but not the image; the image model
        // only changes on Apply.
        assertSame(core.cg.getBarColorModel(), bar.cm);
        assertEquals(128, bar.cm.getBlue(128));
        assertEquals(0, core.fimg.cm.getBlue(128));
        click(dl, "Apply");
        assertEquals(128, core.fimg.cm.getBlue(128));

        check(dl, "Invert Colors", true);
        check(dl, "Histogram Eq.", false);
        check(dl, "Flip Horizontal", true);
        Scrollbar zoom = find(dl, Scrollbar.class);
        // Moving the zoom scrollbar to 200 does not touch the zoom until Apply, after which it
        // reads 2.0.
        zoom.setValue(200);
        dl.handleEvent(new Event(zoom, Event.SCROLL_ABSOLUTE, 200));
        assertEquals(1.0, core.ic.getZoom(), 0.0);
        click(dl, "Apply");
        assertEquals(255, core.fimg.cm.getBlue(0));
        assertEquals(2.0, core.ic.getZoom(), 0.0);
        assertTrue(core.getFlipX());
        // With the horizontal flip, screen column 12 shows FITS column 15-12 = 3, whose value is
        // 9. With equalization off the stretch is linear over 0..225, giving 255*9/225 = 10.
        assertEquals(255 * 9 / 225, core.fimg.getColIdx(new Point(15 - 3, 0)));

        click(dl, "Reset");
        assertEquals(1.0, core.ic.getZoom(), 0.0);
        assertFalse(core.getFlipX());
        assertEquals(0, core.fimg.cm.getRed(0));
        // After Reset, screen column 3 is FITS column 3 again (value 9), and the expected index is
        // 10*255/256 = 9 in integer arithmetic.
        assertEquals(10 * 255 / 256, core.fimg.getColIdx(new Point(3, 0)));

        // With immediate update on, picking palette 1 changes the image's colour model without
        // Apply.
        check(dl, "Immediate Update (CPU intense!)", true);
        palette.select(1);
        dl.handleEvent(new Event(palette, Event.ACTION_EVENT, palette.getSelectedItem()));
        assertEquals(255, core.fimg.cm.getBlue(85));
        click(dl, "Dismiss");
        assertFalse(dl.isShowing());
        // A dialog made anew opens on the palette in effect.
        assertEquals(1, find(new ColorDialog(core, core.co, core.cg, core.ic), Choice.class).getSelectedIndex());
    }

    @Test
    public void fitsKeywordsWithKeyK() throws Exception {
        JIPACore core = start(wcsImage().getPath());
        key(core, 'k');
        // The dialog shows exactly the text of dumpAllFields.
        assertTrue(core.hdrdl.isShowing());
        assertEquals(core.fimg.dumpAllFields(), core.hdrdl.ta.getText());
        // In a FITS card the keyword is padded to eight columns and a string value to at least
        // eight characters inside its quotes.
        assertTrue(core.hdrdl.ta.getText().contains("OBJECT  = 'M100    '"));
    }

    @Test
    public void pointerReadOut() throws Exception {
        JIPACore core = start(wcsImage().getPath());
        // Screen point (1,0) is the reference pixel from wcsImage: FITS (2,2) with raw value 10,
        // shown as 120. Its position is CRVAL, and 10 degrees of RA is 0h40m.
        core.mouseTrack(new Point(1, 0), false);
        String line = core.xyl.getText();
        assertTrue(line, line.startsWith("(x,y,v)=(   2,   2, 120) (RA,Dec)=(0:40:00.00,20:00:00.0) (R,G,B)=("));
        int idx = core.fimg.getColIdx(new Point(1, 0));
        // The read-out ends with the colours the generator gives for the image's colour index at
        // that point.
        assertTrue(line.endsWith(String.format("(%3d,%3d,%3d)", core.cg.getRed(idx), core.cg.getGreen(idx),
                                               core.cg.getBlue(idx))));
    }

    /**
     * Looks only at direct children, so the scrollbars must belong to core.sp itself.
     */
    private static Scrollbar scrollbar(Container c, int orientation) {
        for (Component child : c.getComponents())
            if (child instanceof Scrollbar && ((Scrollbar) child).getOrientation() == orientation)
                return (Scrollbar) child;
        return null;
    }

    @Test
    public void scrollbarsMoveTheZoomedView() throws Exception {
        // A 200x200 image at zoom 5 gives a scroll range of 200*5 = 1000 each way, which the wait
        // below checks for.
        JIPACore core = start("-p", "-m", "5", write(false, image(8, 200, 200), data(8, new double[40000])).getPath());
        Scrollbar h = scrollbar(core.sp, Scrollbar.HORIZONTAL);
        Scrollbar v = scrollbar(core.sp, Scrollbar.VERTICAL);
        waitFor(() -> h.getMaximum() == 1000 && v.getMaximum() == 1000);
        h.postEvent(new Event(h, Event.SCROLL_ABSOLUTE, 100));
        // An absolute scroll sets the view's relative x position to the value sent.
        assertEquals(100, core.ic.getRelPos().x);
        int y = core.ic.getRelPos().y;
        v.postEvent(new Event(v, Event.SCROLL_LINE_DOWN, 0));
        // One line down moves the view by 5 pixels at zoom 5.
        assertEquals(y + 5, core.ic.getRelPos().y);
    }

    @Test
    public void helpToolsAndAbout() {
        JIPACore core = start();
        JIPAMenuBar mb = (JIPAMenuBar) core.frame.getMenuBar();
        menu(mb.toolh);
        assertTrue(core.toolhdl.isShowing());
        assertTrue(core.toolhdl.ta.getText().contains("Pointer read-out"));
        menu(mb.about);
        assertTrue(core.aboutdl.isShowing());
        // The About dialog's icon canvas asks for 32x32.
        assertEquals(new Dimension(32, 32), core.aboutdl.ic.preferredSize());
    }

    @Test
    public void loadErrorsAreShownAndTheProgramGoesOn() throws Exception {
        JIPACore core = start(wcsImage().getPath());
        FITSImage shown = core.fimg;
        File notFits = File.createTempFile("jipa", ".fits");
        notFits.deleteOnExit();
        Files.write(notFits.toPath(), "this is not FITS at all\n".getBytes());
        Map<String, String> errors = new HashMap<>();
        errors.put(notFits.getPath() + ".missing", "Cannot load image");
        errors.put(notFits.getPath(), "Cannot load image");
        errors.put(write(false, header("SIMPLE", true, "BITPIX", 8, "NAXIS", 3, "NAXIS1", 1, "NAXIS2", 1,
                                       "NAXIS3", 1), data(8, 0)).getPath(), "NAXIS <> 2");
        errors.put(write(false, image(12, 1, 1), data(8, 0)).getPath(), "BITPIX=12 is NOT a supported format");
        // The map is unordered, but each case is independent: an error dialog, which dismissError
        // answers, and a status line must both name the error. The displayed image must stay the
        // same object.
        for (Map.Entry<String, String> e : errors.entrySet()) {
            core.loadImage(e.getKey());
            assertTrue(dismissError().contains(e.getValue()));
            waitFor(() -> !core.isLoadingImage);
            assertTrue(core.status.getText().contains(e.getValue()));
            assertSame(shown, core.fimg);
        }
        // A name that is no URL loads nothing.
        String url = core.fitsurl;
        // A string no URL handler accepts loads nothing and leaves fitsurl unchanged.
        load(core, "nosuch:image.fits");
        assertEquals(url, core.fitsurl);
    }

    @Test
    public void beanDescription() throws Exception {
        // Checks JIPA's BeanInfo: argv is a String[] property, formInterface can be written, and
        // userObject is bound.
        BeanInfo info = Introspector.getBeanInfo(JIPA.class);
        Map<String, PropertyDescriptor> props = new HashMap<>();
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) props.put(pd.getName(), pd);
        assertEquals(String[].class, props.get("argv").getPropertyType());
        assertNotNull(props.get("formInterface").getWriteMethod());
        assertTrue(props.get("userObject").isBound());
        assertEquals(16, new ImageIcon(info.getIcon(BeanInfo.ICON_COLOR_16x16)).getIconWidth());
        assertEquals(32, new ImageIcon(info.getIcon(BeanInfo.ICON_MONO_32x32)).getIconWidth());

        jipa = new JIPA();
        PropertyChangeEvent[] fired = new PropertyChangeEvent[1];
        jipa.addPropertyChangeListener(e -> fired[0] = e);
        UserObject uo = new UserObject();
        jipa.setUserObject(uo);
        // Setting userObject fires a change event under that name with the new object.
        assertSame(uo, fired[0].getNewValue());
        assertEquals("userObject", fired[0].getPropertyName());
    }

    @Test
    public void clickPushesTheSkyPositionToTheHost() throws Exception {
        List<String[]> pushed = new ArrayList<>();
        jipa = new JIPA();
        // The form interface is set on the jipa that start reuses, so it is in place before the
        // image loads.
        jipa.setFormInterface((name, value, column) -> pushed.add(new String[] { name, value, column }));
        // Zoom 20 on the 3x2 WCS image makes the centre click land well inside the image.
        JIPACore core = start("-p", "-m", "20", wcsImage().getPath());
        waitFor(() -> core.ic.size().width > 0);
        Dimension size = core.ic.size();
        core.ic.postEvent(new Event(core.ic, 0, Event.MOUSE_DOWN, size.width / 2, size.height / 2, 1, 0));
        // A click pushes exactly two values, RA then Dec, with form columns ra and decl.
        assertEquals(2, pushed.size());
        assertEquals(Arrays.asList("_ra", "ra"), Arrays.asList(pushed.get(0)[0], pushed.get(0)[2]));
        assertEquals(Arrays.asList("_dec", "decl"), Arrays.asList(pushed.get(1)[0], pushed.get(1)[2]));
        // Each pushed value, divided by FITSRADec.dpr, rebuilds a position whose formatted text
        // must match the read-out.
        FITSRADec radec = new FITSRADec(Double.parseDouble(pushed.get(0)[1]) / FITSRADec.dpr,
                                        Double.parseDouble(pushed.get(1)[1]) / FITSRADec.dpr);
        assertTrue(core.xyl.getText().contains("(RA,Dec)=(" + radec.raS() + "," + radec.decS() + ")"));
    }

    private UserObject overlay(File file, String action) {
        UserObject uo = new UserObject();
        // userData holds the overlay URL and the action, then name/value pairs, here a rotation of
        // 30.0 and the colour green.
        uo.userData = new Vector(Arrays.asList(file.toURI().toString(), action, "ROTATION", 30.0, "COLOR", Color.green));
        return uo;
    }

    @Test
    public void hostOverlayAddToggleAndRemove() throws Exception {
        File ovl = write(true, " POLYGON(-10,-10,10,-10,10,10,-10,10)\n".getBytes());
        jipa = new JIPA();
        // Set before start, the ADD is carried out when the core is built.
        jipa.setUserObject(overlay(ovl, "ADD"));
        JIPACore core = start(wcsImage().getPath());
        assertTrue(core.overlay.isDefined());
        jipa.setUserObject(overlay(ovl, "REMOVE"));
        assertNull(core.overlay);

        jipa.setUserObject(overlay(ovl, "ADD"));
        JIPAMenuBar mb = (JIPAMenuBar) core.frame.getMenuBar();
        assertTrue(core.overlay.isVisible());
        // Adding an overlay puts a fourth Tools item labelled with HSTFOV_HIDE; each selection
        // swaps its label and toggles visibility.
        assertEquals(JIPAMenuBar.HSTFOV_HIDE, mb.tools.getItem(3).getLabel());
        menu(mb.hstfov);
        assertFalse(core.overlay.isVisible());
        assertEquals(JIPAMenuBar.HSTFOV_SHOW, mb.hstfov.getLabel());
        menu(mb.hstfov);
        assertTrue(core.overlay.isVisible());

        jipa.setUserObject(overlay(ovl, "REMOVE"));
        assertNull(core.overlay);
        // REMOVE also takes the toggle item away, leaving two items in Tools.
        assertEquals(2, mb.tools.getItemCount());
    }
}
