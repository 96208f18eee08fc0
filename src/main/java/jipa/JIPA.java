package jipa;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import starview.form.FormInterface;
import starview.form.UserObject;

/**
 * The JIPA bean and stand-alone start. It parses the arguments and hands them to a JIPACore,
 * which holds the window, the menus and the image.
 *
 * @see JIPACore
 */
public class JIPA extends Panel {
    public final static String CLASSNAME = "JIPA";
    public static boolean DEBUG = false;

    /**
     * True only when started through main.
     */
    static boolean isStandAlone = false;
    /**
     * The current directory, against which relative file names are resolved.
     */
    static URL codeBase;
    static {
        try {
            codeBase = new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            codeBase = null;
        }
    }

    boolean isPreview = false;

    private String[] argv;
    private FormInterface formInterface;
    private UserObject userObject;
    /**
     * The overlay set last and not yet taken by the core.
     */
    private UserObject overlayUserObject;
    JIPACore core;

    public JIPA() {
        super();
    }

    public String[] getArgv() {
        return argv;
    }

    /**
     * Parses the arguments as C.USAGE says. The first call starts JIPA; a later one shows its
     * fitsurl in the same window.
     */
    public void setArgv(String[] argv) {
        this.argv = argv;
        Properties props = new C().defaultArg;
        GetOpt getOpt = new GetOpt(argv, C.OPTSTRING);
        int c;
        while ((c = getOpt.getopt()) != -1) {
            switch (c) {
            case 'd':
                props.put("nodestroy", "true");
                break;
            case 'e':
                props.put("eqflag", "true");
                break;
            case 'f':
                if (getOpt.optarg.indexOf('x') >= 0) props.put("flipx", "true");
                if (getOpt.optarg.indexOf('y') >= 0) props.put("flipy", "true");
                break;
            case 'm':
                props.put("mag", getOpt.optarg);
                break;
            case 'p':
                props.put("popup", "true");
                break;
            case 'w':
                props.put("wantframe", "true");
                break;
            default:
                System.err.print(C.USAGE);
                if (isStandAlone) System.exit(1);
                return;
            }
        }
        if (getOpt.optind < argv.length) props.put("fitsurl", argv[getOpt.optind]);
        if (DEBUG) System.out.println(CLASSNAME+".setArgv: props="+props);

        if (core != null) {
            core.loadImage(props.get("fitsurl").toString());
            return;
        }
        ProgressBar progressBar = new ProgressBar("Loading "+C.APPNAME,
            C.STARTCLASSES.length + C.CLASSARRAY.length);
        progressBar.show();
        new ClassPreLoader(progressBar, C.STARTCLASSES);
        core = new JIPACore(this, props, isStandAlone, progressBar, formInterface);
        progressBar.disposeProgress();
        setLayout(new BorderLayout(0, 0));
        add("Center", core);
        if (core.fitsurl != null) core.loadImage(core.fitsurl);
    }

    public FormInterface getFormInterface() {
        return formInterface;
    }

    public void setFormInterface(FormInterface formInterface) {
        this.formInterface = formInterface;
        if (core != null) core.setFormInterface(formInterface);
    }

    public UserObject getUserObject() {
        return userObject;
    }

    /**
     * Keeps the user object as the pending overlay and tells the core to show it.
     */
    public void setUserObject(UserObject userObject) {
        UserObject old = this.userObject;
        this.userObject = userObject;
        overlayUserObject = userObject;
        firePropertyChange("userObject", old, userObject);
        if (core != null) core.setShowOverlay(true);
    }

    /**
     * Hands out the pending overlay once, then null.
     */
    UserObject popOverlayUserObject() {
        UserObject uo = overlayUserObject;
        overlayUserObject = null;
        return uo;
    }

    /**
     * Shows or hides the JIPA window.
     */
    public void setVisible(boolean b) {
        if (core != null) core.setVisible(b);
    }

    public void destroy() {
        if (DEBUG) System.out.println(CLASSNAME+".destroy:");
        if (core != null) core.destroy();
        if (isStandAlone) System.exit(0);
    }

    public static void main(String[] args) {
        isStandAlone = true;
        JIPA jipa = new JIPA();
        jipa.setArgv(args);
        jipa.setVisible(true);
    }
}
