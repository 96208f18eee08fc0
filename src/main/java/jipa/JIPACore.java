/*
 * Builds an image viewer panel with two read-only info lines on top, a card-layout image area in
 * the middle (empty, loading-with-abort, and image cards), and a status line below, placed either
 * in a JIPAFrame or in the panel itself depending on wantframe. Loading runs in two steps:
 * loadImage marks a load as running, aborting any earlier one, and starts an Invoker, while
 * loadImage2, reached through event 702 in handleEvent, builds a FITSImage, waits on it and swaps
 * it into fimg on success. The first success creates the ImageCanvas and colour dialog, and each
 * success refreshes title, header line, cursor readout and overlay. Menu codes and key shortcuts
 * go through menuSelection, which creates dialogs lazily and reuses them, and the enable flags
 * mirror menu item state so they can gate the shortcuts.
 */
package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.net.URL;
import java.util.Properties;

import starview.form.FormInterface;
import starview.form.UserObject;

/** Panel holding the image view, the info lines and the menus.
  * @see FITSImage
*/
public class JIPACore extends Panel {
    /**
     * Prefix for every debug and error message printed by this class.
     */
    public static final String CLASSNAME       = "JIPACore";
    /**
     * Static and false unless set elsewhere; gates all console tracing here.
     */
    public static boolean      DEBUG;
    /**
     * Created only on the first successful load by layoutImagePanel and null before it, which is
     * why overlay, repaint and menu code test it for null.
     */
    public ImageCanvas         ic;

    /**
     * Restored on the status line after loading or overlay work has shown its own message.
     */
    protected static final String DEFAULT_STATUS  = "Applet running";
              /**
               * Scroll container around ic; it is the component shown as IMAGECARD.
               */
              ScrollPanel         sp;

    /**
     * This field and the ones down to mag are filled by readArgsProp, before the constructor reads
     * them for layout, colour and visibility choices.
     */
    boolean	   nodestroy;
    boolean        wantframe;
    boolean        popup;
    boolean        flipX,
                   flipY;
    boolean        eqFlag;
    double         mag;
    public  String fitsurl;

    protected boolean hstFov = false;

    /**
     * Starts at -1 as the value for an unset byte size.
     */
    int                fitsByteSz  = -1;
    FITSImage          fimg;              /* the actual backing image */
    protected FITSImage          newImage;          /* temporary image while loading */
    /**
     * Shows target, instrument, filters and exposure as built by setHeadInfo.
     */
    TextField          headInfo;
    /**
     * Shows the cursor readout built by mouseTrack.
     */
    TextField          xyl;
    Status             status;
    
    /*         frame and dialogs         */
    JIPAFrame frame;
    FileDialog         filedl;
    UrlDialog          urldl;
    ColorDialog        coldl;
    ColorGenerator     cg;
    ColorObservable    co;
    HeaderDialog       hdrdl;
    ToolHDialog        toolhdl;
    AboutDialog        aboutdl;

    /**
     * These flags mirror the enabled state of the matching menu items and are also tested by
     * keyDown before running a shortcut.
     */
    boolean            imgProcEnabled = false;
    boolean            hdrEnabled     = false;
    boolean            loadFileEnabled = false; /* only enabled when used as an application */
    boolean            loadUrlEnabled  = false;
    boolean            hstfovEnabled   = false;

    boolean		       loaded = false; /* switch for first time image loading */
    /**
     * Set by loadImage before the Invoker starts and cleared in handleEvent once loadImage2
     * returns; setShowOverlay holds back overlay work while it is set.
     */
    boolean		       isLoadingImage = false;
    InsetPanel         ip;       /* with data as card layout */
    Canvas             emptyCanvas;
    CardLayout         imgLayout;
    /**
     * Card names for ip: EMPTYCARD and LOADCARD are added in the constructor, IMAGECARD only by
     * layoutImagePanel.
     */
    static final String LOADCARD    = "LOADCARD";
    static final String EMPTYCARD   = "EMPTYCARD";
    static final String IMAGECARD   = "IMAGECARD";

    ClassPreLoader       preLoader;

    protected Button           abortBt;      /* loading abort button */

    /**
     * Source of pending overlay user objects and the component hidden or destroyed on QUIT.
     */
    JIPA               parent;
    boolean            isApplication;
    ProgressBar        progressBar;

    FormInterface      formInterface;
    Overlay            overlay;
    
    boolean            showOverlay = false;

    /**
     * readArgsProp has to run first, because wantframe, popup, eqFlag and fitsurl decide the
     * layout branch, visibility, colour set-up and initial text further down.
     */
    public JIPACore(JIPA              parent, 
		    Properties        argsProp, 
		    boolean           isApplication,
		    ProgressBar       progressBar,
		    FormInterface     formInterface)
    {
	this.parent         = parent;
	readArgsProp(argsProp);
	this.isApplication  = isApplication;
	this.progressBar    = progressBar;
	setFormInterface(formInterface);

	// The preloader is built with the same progress bar passed in and the class list held in
	// C.CLASSARRAY.
	preLoader = new ClassPreLoader(progressBar, C.CLASSARRAY);
	
	headInfo  = new TextField("Initializing ...");
	xyl       = new TextField("...");
	// If the runtime lacks a method this two-argument Status construction needs, the
	// NoSuchMethodError is caught and the three-argument constructor is used with scroll bar
	// support turned off.
	try { 
            status    = new Status("Initializing Applet - this may take a few seconds ...", Status.INFO);
        } catch (NoSuchMethodError nsme) {
            boolean noScrollBarSupport = true; // fallback when the scroll bar variant is unavailable
            status    = new Status("Initializing Applet - this may take a few seconds ...", Status.INFO, noScrollBarSupport);
        }
	headInfo.setEditable(false);
	xyl.setEditable(false);
	status.setEditable(false);
	// Input methods would add a window listener to the frame, after which AWT no longer hands
	// WINDOW_DESTROY to handleEvent; none of these fields takes typed input.
	headInfo.enableInputMethods(false);
	xyl.enableInputMethods(false);
	status.enableInputMethods(false);
	headInfo.setBackground(Color.white);
	headInfo.setForeground(C.DEFAULT_FGRD);
	xyl.setBackground(Color.white);
	xyl.setForeground(C.DEFAULT_FGRD);
	status.setBackground(C.DEFAULT_BGRD);
	status.setForeground(C.DEFAULT_FGRD);
	// Fixed-width fonts keep the padded columns aligned: mouseTrack pads coordinates to four
	// characters and getRGB pads colour values to three.
	headInfo.setFont(   new Font("Courier", Font.PLAIN, 11));
	xyl.setFont(        new Font("Courier", Font.PLAIN, 10));
	status.setFont(     new Font("Courier", Font.PLAIN, 10));
	
	InsetPanel topPanel = new InsetPanel(C.PANELINSETSZ, true);
	topPanel.setLayout( new GridLayout(2, 1, 0, 0));
	topPanel.add(headInfo);
	topPanel.add(xyl);
	Panel botPanel = new InsetPanel(C.STATUSINSETSZ, false);
	botPanel.setLayout(new BorderLayout());
	botPanel.add("Center", status);

	Panel loadPanel = new Panel();
	// Nine rows by three columns give 27 cells; layCells>>1 is 13, so 13 blank panels, the button,
	// and 13 more fill all 27 and put the button at index 13, the middle column of the fifth row.
	Dimension layDim = new Dimension(3, 9);
	GridLayout layLoad = new GridLayout(layDim.height, layDim.width, 0, 0);
	loadPanel.setLayout(layLoad);
	abortBt = new Button("Abort Loading Image");
	abortBt.setForeground(C.DEFAULT_FGRD);
	int layCells = layDim.height * layDim.width;
	for( int cellCnt = 0; cellCnt < layCells>>1; cellCnt++ ){
	    loadPanel.add(new Panel());
	}
	loadPanel.add(abortBt);
	for( int cellCnt = 0; cellCnt < layCells>>1; cellCnt++ ){
	    loadPanel.add(new Panel());
	}

	// The empty card is shown until a first image loads; the image card is added later by
	// layoutImagePanel.
	emptyCanvas = new Canvas();
	ip = new InsetPanel(C.PANELINSETSZ, true);
	imgLayout = new CardLayout();
	ip.setLayout(imgLayout);
	ip.add(EMPTYCARD, emptyCanvas);
	ip.add(LOADCARD, loadPanel);
	imgLayout.show(ip, EMPTYCARD);
	// The frame is created in both layouts because menu enabling, dialogs and status all use it;
	// without wantframe it only gets the menu size and holds no image widgets.
	frame = new JIPAFrame(C.MAINFRAMETITLE, this);
	frame.setBackground(C.DEFAULT_BGRD);
	setCursor(Cursor.WAIT_CURSOR);
	if( wantframe ) {
	    frame.setLayout(new BorderLayout(0, 0));
	    frame.add("North",topPanel);
	    frame.add("Center",ip);
	    frame.add("South",botPanel);
	    frame.pack();
	    frame.resize(C.APPFRAMESZ);
	    // setLocation may be missing on older runtimes; the NoSuchMethodError is ignored and the
	    // frame keeps its default position.
	    try { frame.setLocation(C.APPFRAMELOC); } catch (NoSuchMethodError nsme) {}
	} else {
	    setLayout(new BorderLayout(0,0));
	    add("North",topPanel);
	    add("Center",ip);
	    add("South",botPanel);
	    frame.resize(C.MENUFRAMESZ);
	}
	status.setParentFrame(frame);
	// The overridden setVisible shows or hides the frame, so popup decides whether the viewer
	// appears at start.
	setVisible(popup);

	// eqFlag configures the observable; cg wraps it and supplies the colour model later handed to
	// each FITSImage.
	co = new ColorObservable(eqFlag);
	cg = new ColorGenerator(co);
	// With no start image, mouseTrack also returns false at once because it tests fitsurl.
	if (fitsurl == null) {
	    headInfo.setText("NO FITS image specified");
	    xyl.setText(       "");
	}
	// Loading a local file is offered only in application mode, while loading from a URL is
	// enabled in both modes.
	if( isApplication() ){
	    loadFileEnabled = true;
	    frame.enableMenuItem(JIPAMenuBar.LOADFILE, loadFileEnabled);
	}
	loadUrlEnabled  = true;
	frame.enableMenuItem(JIPAMenuBar.LOADURL, loadUrlEnabled);

	if( hstFov ) {
	    hstfovEnabled   = false;
	    frame.enableMenuItem(JIPAMenuBar.LOADURL, hstfovEnabled);
	}

	status.setText(DEFAULT_STATUS, Status.INFO);
	setCursor(Cursor.DEFAULT_CURSOR);
    } /* public JIPACore */ 

    /**
     * Each key must be present: a missing one makes get return null and toString throw
     * NullPointerException. Boolean values parse as true only for "true" in any case and as false
     * for anything else, and mag must parse as a double or a NumberFormatException follows.
     */
    private void readArgsProp(Properties pr){
	nodestroy 	= new Boolean(pr.get("nodestroy").toString()).booleanValue();
	wantframe 	= new Boolean(pr.get("wantframe").toString()).booleanValue();
	popup     	= new Boolean(pr.get("popup").    toString()).booleanValue();
	flipX     	= new Boolean(pr.get("flipx").    toString()).booleanValue();
	flipY     	= new Boolean(pr.get("flipy").    toString()).booleanValue();
	eqFlag    	= new Boolean(pr.get("eqflag").   toString()).booleanValue();
	mag       	= new Double( pr.get("mag").      toString()).doubleValue();
	// -------------------- fitsurl
	if(pr.get("fitsurl").toString().length() > 0){
	    fitsurl	 = pr.get("fitsurl").toString();
	} else {
	    fitsurl      = null;
	}
    }
    
    
    protected void setFormInterface(FormInterface formInterface){
 	this.formInterface = formInterface;
    }

    /**
     * Looks the name up as a class-path resource relative to this class, so a resource found there
     * counts as in the JAR; a lookup that throws is treated as not found.
     */
    private boolean isFileInJar(String filename){
	String methodName = CLASSNAME+".isFileInJar";
	if( DEBUG ) System.out.println(methodName+": filename="+filename);
	try{
	    if( getClass().getResourceAsStream(filename) == null ) {
		return( false );
	    } else {
		return( true );
	    }
	}catch(Exception e){
	    if( DEBUG ) System.out.println(methodName+": WARNING - problem accessing the JAR(s)");
	    return( false );
	}
    }

    /**
     * The name is first parsed as an absolute URL; if that throws, for example "data/x.fits" with
     * no protocol, it is resolved against JIPA.codeBase, and only a second failure becomes a
     * FITSException carrying both the name and the cause.
     */
    public URL string2URL(String filename)
	throws FITSException 
    {
	URL url = null;
	try{
	    url = new URL(filename);
	}catch(Exception e){
	    try{
		url = new URL(JIPA.codeBase, filename);
	    }catch(Exception e2){
		throw new FITSException(
				CLASSNAME+".string2URL: ERROR accessing FITS file "+filename+"\n"+
				CLASSNAME+".string2URL: "+e2.toString()
		);
	    }
	}
	
	return( url );
    }
    
    /**
     * Picks the frame title from the source kind: "JAR" for class-path resources, otherwise the
     * URL protocol in upper case. Nothing changes when url or frame is null.
     */
    private void setTitle(FITSImage fimg, URL url, boolean isInJar){
	String fs = System.getProperty("file.separator");
	String title = null;
	String protocol = null;
	if( url != null && frame != null){
	    if( isInJar ) {
		protocol = new String("JAR");
	    } else {
		protocol = new String(url.getProtocol().toUpperCase());
	    }
	    // Local files prefer the EISFNAME header value and fall back to the part after the last
	    // file separator; lastIndexOf gives -1 when none is found, so +1 keeps the whole path.
	    if( protocol.compareTo("FILE") == 0 ){
		try{
		    String eisfname = fimg.getStringField("EISFNAME");
		    title = new String(C.MAINFRAMETITLE+" - EISfname:"+eisfname);
		}catch(FITSException e){
		    title = new String(C.MAINFRAMETITLE+" - "+protocol+":/..."+
				       url.getFile().substring(url.getFile().lastIndexOf(fs) + 1) );
		}
	    } else if( protocol.compareTo("HTTP") == 0 ){
		try{
		    String rootName = fimg.getStringField("ROOTNAME");
		    title = new String(C.MAINFRAMETITLE+" - Rootname:"+rootName);
		}catch(FITSException e){
		    // HTTP sources prefer ROOTNAME and fall back to at most the last 22 characters of the
		    // path: a 30-character path gives length 22 starting at 8, a 10-character path gives
		    // length 10 from 0, the whole path.
		    int subStrLen = Math.min(22,
						  url.getFile().length());
		    int subStrStrt = Math.max(0, 
						   url.getFile().length()-subStrLen);
		    title = new String(C.MAINFRAMETITLE+" - "+protocol+":/..."+
				       url.getFile().substring(subStrStrt, 
							       subStrStrt+subStrLen));
		}
	    } else if( protocol.compareTo("JAR") == 0 ){
		title = new String(C.MAINFRAMETITLE);
	    } else if( protocol.compareTo("") == 0 ){
		title = new String(C.MAINFRAMETITLE);
	    } else {
		title = new String(C.MAINFRAMETITLE+" - "+protocol+":/..."+
				   url.getFile().substring(url.getFile().lastIndexOf(fs) + 1) );
	    }
	    frame.setTitle(title);
	}
    }
    
    /** external entry for loading an image file.                */
    public void loadImage(String filename){
	if( DEBUG )System.out.println(CLASSNAME+".loadImage: filename=<"+filename+">");
	// A new request while a load runs first posts an action event as if abortBt had been pressed;
	// if the frame or button is missing the request is dropped and the earlier load continues.
	if( isLoadingImage ){
	    if( DEBUG ) System.out.println(CLASSNAME+".loadImage: Abort loading previous image ...");
	    if( frame == null ){
		if( DEBUG ) System.out.println(CLASSNAME+".loadImage: "+
					       "WARNING -  No instance of JIPAFrame initialized "+
					       "when trying to overload image. Continue "+
					       "loading previous image.");
		return;
	    }
	    if( abortBt == null ){
		if( DEBUG ) System.out.println(CLASSNAME+".loadImage: "+
					       "WARNING -  No Abort Button initialized "+
					       "when trying to overload image. Continue "+
					       "loading previous image.");
	    return;
	    }
	    frame.postEvent(new Event(abortBt, Event.ACTION_EVENT, "leck's mi am oasch"));
	    if( DEBUG ) System.out.println(CLASSNAME+".loadImage: Abort loading previous image - done.");
	}
	// The flag is raised before the Invoker starts and is cleared in handleEvent after loadImage2
	// returns, whatever its outcome.
	isLoadingImage = true;
	Invoker invoker = new Invoker(this, filename);
	invoker.start();
	if( DEBUG ) System.out.println(CLASSNAME+".loadImage: Done.");
    } /* loadImage */

    /** second step to load an image file.                
        Invoked through the forwarded-URL event in handleEvent.  */
    public boolean loadImage2(String filename){
	URL     url       = null;
	boolean isInJar   = false;
        boolean soFarSoGood = true;

	setCursor(Cursor.WAIT_CURSOR);
	// Both load items stay disabled while this method works and are re-enabled near its end on
	// every path, success or failure.
	loadFileEnabled  = false;
	loadUrlEnabled   = false;
	if( frame != null){
	    frame.enableMenuItem(JIPAMenuBar.LOADFILE, loadFileEnabled);
	    frame.enableMenuItem(JIPAMenuBar.LOADURL, loadUrlEnabled);
	}
	if( filename == null ){
	    soFarSoGood = false;
	} else {
	    if( DEBUG ){
		System.out.println(CLASSNAME+".loadImage2: filename=<"+filename+">");
		System.out.println(CLASSNAME+".loadImage2: filename.substring(0, 5).toUpperCase()="+
				   filename.substring(0, 5).toUpperCase());
	    }
	}
        // A missing colour model is only reported; loading still goes on and passes cg.imgCm as it
        // is.
        if( cg == null || cg.imgCm == null ){
            System.err.println(CLASSNAME+".loadImage2: INTERNAL ERROR - Colormodel undefined");
        }

        if( soFarSoGood ) {
            // The JAR check comes first so a name that fails as a URL can still load from the
            // class path; loading stops only when both lookups fail.
            isInJar = isFileInJar(filename);
            if ( DEBUG ) System.out.println(CLASSNAME+".loadImage2: isInJar="+isInJar);
	
            try{
                url = string2URL(filename);
            }catch(FITSException e){
    	        url = null;
            }
	
	        if( (url == null) && (!isInJar) ){
	            clearTextInfo();
	            soFarSoGood = false;
                } else {
                    // The image gets the status line for its messages, the current colour model
                    // and the flip flags, so it is drawn with the present orientation.
                    newImage = new FITSImage(status, cg.imgCm, url, filename, isInJar, flipX, flipY); 
                    // The wait ends when something notifies on newImage or the thread is
                    // interrupted. Success is then read from isLoaded and isAborted below, not
                    // taken from the wait returning. The loader starts while this thread holds
                    // newImage's lock, so it cannot notify before the wait has begun.
                    synchronized(newImage) {
	                newImage.start();
                    // The loading card with the abort button stays up for the whole wait.
                    imgLayout.show(ip, LOADCARD);
                        try { 
                            newImage.wait();
                        } catch (InterruptedException e) {
	                        if( DEBUG )System.out.println(CLASSNAME+".loadImage2: caught InterruptedException");
	                        // On interrupt the loader thread is stopped so it does not keep
	                        // filling newImage after this method has moved on.
	                        if (newImage.loadThread != null) {
		                    newImage.loadThread.stop(); /* rude but it works */
                        }
                        } catch (ThreadDeath e) {
	                        if( DEBUG )System.out.println(CLASSNAME+".loadImage2: caught ThreadDeath");
	                        if (newImage.loadThread != null) {
		                    newImage.loadThread.stop(); 
		                }
                        }
                    }
                    // Before replacing fimg, any still-running loader of the old image is stopped.
                    if( newImage.isLoaded() ){
                        if ( DEBUG )System.out.println(CLASSNAME+".loadImage2: Image loaded.");
                        if( fimg != null ) {
                            if( fimg.loadThread != null )
                                if( fimg.loadThread.isAlive() )
                                fimg.loadThread.stop(); /* rude but it works*/
                        }
                        fimg = newImage;
                        setTitle(fimg, url, isInJar);
                        status.setText(DEFAULT_STATUS, Status.INFO);
			
		                // EMPTYCARD is shown only for now; the switch to IMAGECARD happens at the
		                // end, once the canvas holds the image.
		                imgLayout.show(ip, EMPTYCARD);	
                    } else {
                        if( newImage.isAborted() ){
                            if ( DEBUG )System.out.println(CLASSNAME+".loadImage2: Aborted loading image.");
		                    status.setText("Aborted loading image", Status.INFO);
                        } else {
                            System.err.println(CLASSNAME+".loadImage2: ERROR loading FITS image "+
					       "from "+filename);
                        }
		                soFarSoGood = false;
		                // After a failure fimg is unchanged, so the old image card is shown again
		                // if one was ever loaded, else the empty card.
		                if( loaded ){
		                    imgLayout.show(ip, IMAGECARD);
                        } else {
		                    imgLayout.show(ip, EMPTYCARD);
                        }
                    } /* if no image loaded */
                } /* if valid inputs */
            }

    	    // Cleared on every path so that only fimg keeps a reference to an image.
    	    newImage = null; /* free new, temporary image object */
        if ( DEBUG )System.out.println(CLASSNAME+".loadImage2: "+
				       "Temp. image object freed - "+
				       "sync. point for image loading reached.");

        if( soFarSoGood ){
		    /* first loaded image sets up the image panel and dialogs */
		    if( !loaded ){
		      	// First success only: creates canvas and scroll panel, the colour dialog bound to
		      	// that canvas, and enables image processing and header items, including their 'p'
		      	// and 'k' shortcuts.
		      	layoutImagePanel();

			    coldl = new ColorDialog(this, co, cg, ic);
			    coldl.pack();

			    imgProcEnabled = true;
			    hdrEnabled     = true;
			    if( frame != null){
			        frame.enableMenuItem(JIPAMenuBar.IMGPROC, imgProcEnabled);
		            frame.enableMenuItem(JIPAMenuBar.HDR, hdrEnabled);
                	}
			    
    		        loaded = true;
			    // Registers cg with the canvas so later colour changes reach the displayed image.
			    ic.addColorObserver(cg);
		    } else {
			/* 
			** since we might be able to load images with different size we 
			** have to get the new magnifications here      
			*/
			    mag = ic.getZoom();
		    }

		    // A false result from setImage skips header text, overlay and the final card switch,
		    // but the load items are still re-enabled below.
		    soFarSoGood = ic.setImage(fimg, mag);
	    }

		    if( soFarSoGood ){
			setHeadInfo();
			// Fills the readout line for the new image at pixel (0,0) without pushing coordinates
			// to the form.
			mouseTrack(new Point(0,0), false);
        	    }
	validate();
	loadFileEnabled = true;
	loadUrlEnabled  = true;
	if( frame != null){
	    frame.enableMenuItem(JIPAMenuBar.LOADFILE, loadFileEnabled);
	    frame.enableMenuItem(JIPAMenuBar.LOADURL, loadUrlEnabled);
	}
	setCursor(Cursor.DEFAULT_CURSOR);		

	if( soFarSoGood ){
	    // A pending overlay request from the parent is applied only now that fimg and ic exist;
	    // fitsurl is recorded so mouseTrack starts answering.
	    processOverlay();
            fitsurl = new String(filename);
            status.setText(DEFAULT_STATUS, Status.INFO);
            imgLayout.show(ip, IMAGECARD);
	}
	return( soFarSoGood );
    } /* loadImage2 */
	
    /**
     * Hides and drops the frame and every dialog, then stops a loader still running for the
     * current image. With frame null, setVisible and a load request during a running load both do
     * nothing.
     */
    public void destroy(){
	if( DEBUG )System.out.println(CLASSNAME+".destroy:");

	if( frame != null ){
	    frame.hide();
	    frame = null;
	}
	if( filedl != null ){
	    filedl.hide();
	    filedl = null;
	}
	if( hdrdl != null ){
	    hdrdl.hide();
	    hdrdl = null;
	}
	if( coldl != null ){
	    coldl.hide();
	    coldl = null;
	}
	if( toolhdl != null ){
	    toolhdl.hide();
	    toolhdl = null;
	}
	if( aboutdl != null ){
	    aboutdl.hide();
	    aboutdl = null;
	}
	if( fimg != null ) 
	    if( fimg.loadThread != null )
		if( fimg.loadThread.isAlive() )
		fimg.loadThread.stop();
    }

    /**
     * Runs once, on the first successful load, and registers the scroll panel as IMAGECARD. Only
     * the frame layout needs frame.validate here, since otherwise ip sits in this panel, which
     * loadImage2 validates.
     */
    private void layoutImagePanel(){
	ic = new ImageCanvas(this, mag);
	sp = new ScrollPanel(this, ic);
	ip.add(IMAGECARD, sp);
	imgLayout.show(ip, IMAGECARD);
	if( wantframe ){
	    if( DEBUG )System.out.println("JIPACore.layoutImagePanel: "+
					  "add image canvas to frame");
	    frame.validate();
	} else {
	    if( DEBUG )System.out.println("JIPACore.layoutImagePanel: "+
					  "add image canvas to panel");
	}
    }


    public boolean isApplication(){
	return( isApplication );
    }

    public boolean getFlipX() {
	return( flipX );
    }

    public boolean getFlipY() {
	return( flipY );
    }

    /**
     * fimg must exist, so flips may only be set after an image has loaded; the stored flags also
     * steer the coordinates mouseTrack shows.
     */
    public void setFlipX(boolean b) {
	flipX = b;
	fimg.setFlipXY(flipX, flipY);
    }

    public void setFlipY(boolean b) {
	flipY = b;
	fimg.setFlipXY(flipX, flipY);
    }

    public void setFlipXY(boolean bX, boolean bY) {
	flipX = bX;
	flipY = bY;
	fimg.setFlipXY(flipX, flipY);
    }

    public boolean getShowOverlay(){
	return( showOverlay );
    }
    
    protected void setShowOverlay(boolean b) {
	showOverlay = b;
	if( DEBUG ) System.out.println(CLASSNAME+".setShowOverlay: "+
				       "isLoadingImage="+isLoadingImage);
	if( !isLoadingImage ) 
	    /* while loading, the overlay is processed once the image is in */
	    processOverlay();
    } /* showOverlay */
    
    /**
     * Takes the pending overlay request from the parent; without a request, canvas or frame, any
     * overlay is dropped and the HST field-of-view item removed. An action of "ADD" builds a new
     * Overlay and any other action removes it.
     */
    private void processOverlay(){
	UserObject overlayUserObject = parent.popOverlayUserObject();
	if( (overlayUserObject != null) && (ic != null) && (frame != null ) ){
	    String actionStr = Overlay.getAction(overlayUserObject.userData);
	    if( actionStr.compareTo("ADD") == 0 ) {
		// In preview mode an ADD request ends here, leaving the current overlay and menu
		// unchanged.
		if( parent.isPreview ) return;
		status.setText("Loading HST's field of view as overlay ...", 
			       Status.INFO);
		overlay = new Overlay(overlayUserObject.userData);
		status.setText(DEFAULT_STATUS, Status.INFO);
		if( overlay.isDefined() ){
		    if( DEBUG ) System.out.println(CLASSNAME+".processOverlay: "+
				       "enforce Overlay-ADD");
		    // enableHstFov makes the overlay visible, hence the HIDE label; the lines below hide
		    // it again if the item ends up disabled.
		    enableHstFov(true, JIPAMenuBar.HSTFOV_HIDE);
		    // The item is enabled only when the image's WCS is usable; otherwise the overlay stays
		    // hidden.
		    hstfovEnabled = fimg.isWcsOk();
		    frame.enableMenuItem(JIPAMenuBar.HSTFOV, hstfovEnabled);
		    if( !hstfovEnabled ) { 
			overlay.setVisible( false );
		    }
		} else {
		    if( DEBUG ) System.out.println(CLASSNAME+".processOverlay: "+
				       "WARNING - Overlay is undefined");
		}
	    } else {
		if( DEBUG ) System.out.println(CLASSNAME+".processOverlay: "+
			       "enforce Overlay-REMOVE");
		overlay = null;
		enableHstFov(false, null);
	    }
	} else {
	    if( DEBUG ) System.out.println(CLASSNAME+".processOverlay: "+
		       "disable Overlay");
	    overlay = null;
	    enableHstFov(false, null);
	}
    } /* processOverlay */

    /**
     * With true, adds the field-of-view item labelled s, or SHOW when s is null, attaches the
     * current image to the overlay and shows it on the canvas. With false, the canvas overlay is
     * cleared only when no overlay object exists; an existing one is just hidden and kept.
     */
    protected void enableHstFov(boolean bool, String s){
	hstFov = bool;
	if( DEBUG ) System.out.println(CLASSNAME+".enableHstFov: "+
				       "hstFov="+hstFov+", "+
				       "menuLabel=("+s+")");
	if( hstFov ) {
	    if( s != null ) {
		frame.addHstFovItem(s);
	    } else {
		frame.addHstFovItem(JIPAMenuBar.HSTFOV_SHOW);
	    }
	    if( (overlay != null) && (ic != null) && (fimg != null) ){
		overlay.setImage(fimg);
		setOverlay(overlay);
		overlay.setVisible(true);
	    }
	} else {
	    if( overlay == null ) {
		setOverlay(null);
	    } else {
		overlay.setVisible(false);
	    }
	    frame.removeHstFovItem();
	}
        // The repaint makes any change visible, but only once there is a canvas and an image to
        // draw.
        if( (ic != null) && (fimg != null) ) {
	    ic.repaint();
	}
    }
    
    /**
     * Does nothing before the first image has created the canvas.
     */
    public void setOverlay(Overlay overlay) {
	if( ic != null ){
	    ic.setOverlay(overlay);
	}
    }
    
    public boolean handleEvent(Event ev){
	if( DEBUG )System.out.println(CLASSNAME+".handleEvent: event="+ev.toString());
	switch(ev.id){
	// A stand-alone run tears everything down through destroy; otherwise the window is only hidden
	// and can be shown again.
	case Event.WINDOW_DESTROY:
	    if( JIPA.isStandAlone ){
		if( DEBUG ) System.out.println(CLASSNAME+".handleEvent: destroy");
		destroy();
	    } else {
		if( DEBUG ) System.out.println(CLASSNAME+".handleEvent: hide");
		if( parent != null ){
		    setVisible( false );
		}
	    }
	    break;

	// Event 702 carries the name to load; loadImage2 then runs on the thread delivering this
	// event, and the loading flag is cleared whatever the result.
	case 702: /* URL forwarded for loading */
	    if( DEBUG )System.out.println(CLASSNAME+".handleEvent: caught event="+ev.toString());
	    if( ev.arg instanceof String ) {
		if( DEBUG )System.out.println(CLASSNAME+
			".handleEvent: event.arg is a String "+ev.arg);
		loadImage2((String)ev.arg);
		isLoadingImage = false;
	    } else {
		if( DEBUG )System.out.println(CLASSNAME+
			".handleEvent: event.arg is NOT a String ");
	    }
	    if( DEBUG )System.out.println(CLASSNAME+".handleEvent: consumed event="+ev.toString());
	    break;

	default:
	    break;
	}

	// Every event, handled or not, is also passed on, so the return value is the superclass's.
	return( super.handleEvent(ev) );
    } /* handleEvent */
	
    public void menuSelection(int code) {
	if( DEBUG )System.out.println(CLASSNAME+".menuSelection: Menu item activated: "+code);
	
	// Codes are JIPAMenuBar's selection codes, the same ones that enableMenuItem takes.
	switch(code){
	// In a stand-alone run, the posted WINDOW_DESTROY reaches handleEvent, which calls destroy
	// before the parent is destroyed; otherwise the parent is only hidden.
	case JIPAMenuBar.QUIT:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: QUIT");
	    	if( JIPA.isStandAlone ){
		    if( DEBUG ) System.out.println(CLASSNAME+".menuSelection: destroy");
		    postEvent(new Event(this, Event.WINDOW_DESTROY, null));
		    if( parent != null )
			parent.destroy();
	    	} else {
		    if( DEBUG ) System.out.println(CLASSNAME+".menuSelection: hide");
		    if( parent != null ){
			parent.setVisible( false );
		    }
	    	}
    	    break;
	    
	case JIPAMenuBar.LOADFILE:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: LOADFILE");
	    // The dialog is built once and reused; being modal, show blocks until the user picks or
	    // cancels, and getFile returns null on cancel.
	    if( filedl == null )
		filedl = new FileDialog(frame, "Load FITS File ...", FileDialog.LOAD);
	    filedl.setModal(true);
	    filedl.show();
	    if( filedl.getFile() != null ){
		// The chosen directory and file are joined behind "file:", a form string2URL parses as an
		// absolute URL on the first attempt.
		loadImage("file:" + filedl.getDirectory() + filedl.getFile());
		if( DEBUG )System.out.println(CLASSNAME+".menuSelection: LOADFILE Done.");
	    } /* if selected */
	    break;
	    
	case JIPAMenuBar.LOADURL:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: LOADURL");
	    if(urldl == null)
		urldl = new UrlDialog(this,"Load FITS from URL ...", true);
	    urldl.show();
	    // A null string means no address was given, so nothing loads.
	    if( urldl.getUrlString() != null ){
		loadImage(urldl.getUrlString());
		if( DEBUG )System.out.println(CLASSNAME+".menuSelection: LOADURL Done.");
	    }
	    break;
	    
	case JIPAMenuBar.HDR:
	    {
		if( DEBUG )System.out.println(CLASSNAME+".menuSelection: HDR");
		// The dialog is reused, but its text is rebuilt from the current fimg each time it opens.
		if( hdrdl == null )
		    hdrdl = new HeaderDialog(frame);
		// fimg is set here, because the HDR item and the 'k' key are enabled only after the first image
		// has loaded.
		String hdr = fimg.dumpAllFields();
		hdrdl.newHeader(hdr);
		hdrdl.pack();
		hdrdl.show();
		break;
	    }
	case JIPAMenuBar.TOOLH:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: TOOLH");
	    if( toolhdl == null )
		toolhdl = new ToolHDialog(frame);
	    toolhdl.pack();
	    toolhdl.show();
	    break;
	    
	case JIPAMenuBar.ABOUT:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: ABOUT");
	    if( aboutdl == null )
		aboutdl = new AboutDialog(frame);
	    aboutdl.pack();
	    aboutdl.show();
	    break;
	    
	case JIPAMenuBar.IMGPROC:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: IMGPROC");
	    // The colour dialog is normally created by the first load; this path only builds it if all
	    // three dependencies exist, and otherwise reports the gap and shows nothing.
	    if( coldl == null) {
                if( co != null && cg != null && ic != null ) {
                    coldl = new ColorDialog(this, co, cg, ic);
                    coldl.pack();
                } else {
                    System.err.println(CLASSNAME+
                        ".ColorDialog: INTERNAL ERROR - ColorObservable "+
                        "and/or ColorGenerator and/or "+
                        "ImageCanvas have NOT been instantiated "+
                        "=> ColorDialog disabled");
                }
            }
            if( coldl != null ) {
                coldl.show();
            }
	    break;

	case JIPAMenuBar.HSTFOV:
	    if( DEBUG )System.out.println(CLASSNAME+".menuSelection: HSTFOV");
	    // Label and overlay visibility flip together, so the menu text keeps matching what the
	    // canvas shows.
	    frame.toggleHstFovLabel();
	    // overlay is non-null here, because the HSTFOV item is enabled only after an overlay was
	    // defined in processOverlay.
	    overlay.setVisible( !overlay.isVisible() );
	    /* repaint so the overlay change shows */
	    if( ic != null ) {
		ic.repaint();
	    }
	    break;
	    
	default:
	    break;
	}
	return;
    }
    
    public boolean keyDown(Event ev, int key){
	if( DEBUG )System.out.println(CLASSNAME+".keyDown: ev.target="+ev.target);
	if( DEBUG )System.out.println(CLASSNAME+".keyDown: key      ="+ key);

	// Keys typed into the URL dialog's field go straight to the superclass, so letters there are
	// not taken as shortcuts.
	if( ( urldl != null ) && ( urldl.urlField != null ) && 
	    (ev.target == urldl.urlField) ){
	    if( DEBUG )System.out.println(CLASSNAME+".keyDown: BLOCKING ev.id="+ev.id);       
	    return( super.keyDown(ev, key) );
	} else if(key == 'p'  || key == 'P') {
	    if (imgProcEnabled) {
		menuSelection(JIPAMenuBar.IMGPROC);
		return( true );
	    }
	} else if(key == 'k'  || key == 'K') {
	    if (hdrEnabled) {
		menuSelection(JIPAMenuBar.HDR);
		return( true );
	    }
	} else if(key == 'f'  || key == 'F') {
	    // The flag is cleared while menuSelection runs, so a repeat of the key during that call
	    // fails the test and falls through to the superclass.
	    if( isApplication() && loadFileEnabled ){
		loadFileEnabled = false;
		menuSelection(JIPAMenuBar.LOADFILE);
		loadFileEnabled = true;
		return( true );
	    }
	} else if(key == 'u'  || key == 'U') {
	    if (loadUrlEnabled) {
		loadUrlEnabled = false;
		menuSelection(JIPAMenuBar.LOADURL);
		loadUrlEnabled = true;
		return( true );
	    }
	}
	return( super.keyDown(ev, key) );
    }


    /**
     * Returns false while no image name is known. Coordinates are shown 1-based or mirrored: with
     * width 512, pos.x 0 shows as 1, or as 512 when flipX is set. Each is left-padded to four
     * characters, so 7 becomes "   7".
     */
    public boolean mouseTrack(Point pos, boolean share) {
	if (fitsurl == null) {
	    return( false );
	}
	String xstr=String.valueOf( flipX ? fimg.w-pos.x : pos.x + 1 );
	String ystr=String.valueOf( flipY ? fimg.h-pos.y : pos.y + 1 );
	String raDecStr = null;
	/* right-justify the coordinates by ' ' */

	while( xstr.length() < 4 ) xstr=new StringBuffer(" ")
	    .append(xstr).toString();

	while( ystr.length() < 4 ) ystr=new StringBuffer(" ")
	    .append(ystr).toString();

	try{
	    // Sky coordinates use the pixel centre, hence the 0.5 offsets; when the conversion fails
	    // the RA/Dec part is left out and the pixel readout still appears.
	    FITSRADec radec = fimg.xy2RADec(pos.x+0.5, pos.y+0.5);
	    raDecStr = new StringBuffer(" (RA,Dec)=(").append(radec.raS()).append(",")
		.append(radec.decS()).append(")").toString();
	    // Only when share is set and a form is attached are the decimal RA and Dec pushed; any
	    // failure while pushing is swallowed so tracking continues.
	    if( share && (formInterface != null) ){
		if( DEBUG )System.out.println(CLASSNAME+".mouseTrack: pushed");
		try{
		    if( DEBUG ){
			System.out.println(CLASSNAME+".mouseTrack: ra  = "+
					   String.valueOf(radec.raD()));
			System.out.println(CLASSNAME+".mouseTrack: dec = "+
					   String.valueOf(radec.decD()));
		    }
		    formInterface.pushQualification("_ra", 
						String.valueOf(radec.raD()), 
						"ra");
		    formInterface.pushQualification("_dec", 
						String.valueOf(radec.decD()), 
						"decl");
		}catch(Throwable t){
		    if( DEBUG ){
			System.out.println(CLASSNAME+
					   ".mouseTrack: problem with push");
			t.printStackTrace();
		    }
		}
	    }
	}catch(FITSException fe){
	    if ( DEBUG ) {
		System.out.println(CLASSNAME+
			".mouseTrack: WARNING - cannot determine RA and Dec");
		System.out.println(fe);
	    }
	}
	String showme = "(x,y,v)=(" +
	    xstr+","+ystr+","+fimg.physPix(pos)+ ")";
	if( raDecStr != null ){
	    showme = showme + raDecStr;
	}
	showme = showme + " (R,G,B)="+getRGB(pos);
	// The text is set only when it changed, which avoids redrawing the field on every mouse move.
	if (xyl.getText().compareTo(showme)!=0) {
	    xyl.setText(showme);
	}
	return( true );
    }
    
    /**
     * Looks up the pixel's colour index and reads its components from cg. Negative values are read
     * as signed bytes and shifted by 256, so -1 gives 255 and -128 gives 128; each is padded to
     * three characters, giving for example "(255, 12,  0)".
     */
    private String getRGB(Point p){
	int colIdx = fimg.getColIdx(p);
	int r, g, b;
	r = cg.getRed(  colIdx);
	g = cg.getGreen(colIdx);
	b = cg.getBlue( colIdx);

	String rStr = null;
	String gStr = null;
	String bStr = null;

	/* map signed byte values to 0..255 */
	if( r < 0 ) r += 256;
	if( g < 0 ) g += 256;
	if( b < 0 ) b += 256;

	rStr = String.valueOf( r );
	gStr = String.valueOf( g );
	bStr = String.valueOf( b );
	while( rStr.length() < 3 ) rStr=new StringBuffer(" ")
					.append(rStr).toString();
	while( gStr.length() < 3 ) gStr=new StringBuffer(" ")
					.append(gStr).toString();
	while( bStr.length() < 3 ) bStr=new StringBuffer(" ")
					.append(bStr).toString();
	
	return( 
	       new String(
	       new StringBuffer("(").append(rStr).append(",").append(gStr)
		.append(",").append(bStr).append(")").toString() 
	       )
		);
    }
    
    private void clearTextInfo(){
	headInfo.setText("");
	xyl.setText(     "");
    }
    
    /**
     * Names the target from TARGNAME, else OBJECT, else "<No name>", then appends instrument, two
     * filters and exposure only when each field exists and is non-empty. For example, target X
     * with EXPTIME 300 gives "Target:X ExpT:300.0 s".
     */
    private void setHeadInfo(){
	String title    = "";
	String aLabel   = "";
	String aValue   = "";
	try {
	    title = new StringBuffer(title).append("Target:").append(
			fimg.getStringField("TARGNAME")
			).toString();
	} catch (FITSException fex1) {
	    try {
		title = new StringBuffer(title).append("Object:").append(
			fimg.getStringField("OBJECT")
			).toString();
	    } catch (FITSException fex2) {
		title = new StringBuffer(title).append("<No name>").toString();
	    }
	}
	try {
	    // The label is set before the lookup can fail; a failure empties the value, so the label
	    // is then not appended.
	    aLabel = " Instr:";
	    aValue = fimg.getStringField("INSTRUME");
	} catch (FITSException fex1) {
	    aValue = "";
	}
	if( aValue.length() > 0 ){
	    title = new StringBuffer(title).append(aLabel).append(aValue).toString();
	}
	try {
	    aLabel = " Filt1:";
	    aValue = fimg.getStringField("FILTNAM1");
	} catch (FITSException fex1) {
	    aValue = "";
	}
	if( aValue.length() > 0 ){
	    title = new StringBuffer(title).append(aLabel).append(aValue).toString();
	}
	try {
	    aLabel = " Filt2:";
	    aValue = fimg.getStringField("FILTNAM2");
	} catch (FITSException fex1) {
	    aValue = "";
	}
	if( aValue.length() > 0 ){
	    title = new StringBuffer(title).append(aLabel).append(aValue).toString();
	}
	try {
	    aLabel = " ExpT:";
	    aValue = String.valueOf(fimg.getRealField("EXPTIME"));
	} catch (FITSException fex1) {
	    aValue = "";
	}
	if( aValue.length() > 0 ){
	    title = new StringBuffer(title).append(aLabel).append(aValue).append(" s").toString();
	}
	if( title != null ){
	    headInfo.setText(title);
	}
    }
    
    
    /**
     * Acts on the frame, not this panel, so showing or hiding the viewer means showing or hiding
     * its frame; before the frame exists the call only logs.
     */
    public void setVisible(boolean b) {
	if( frame == null ){
	    if( DEBUG )System.out.println("JIPACore.setVisible: Instance of JIPAFrame is not initialized (yet).");
	} else if( b ){
	    frame.show();
	} else {
	    frame.hide();
	}
    }

    public void setCursor(int cursorType){
	// intentionally does nothing; setCursor2 holds the real implementation
	return;
    }

    /**
     * Sets the cursor on the frame in the frame layout, otherwise on this panel through the Cursor
     * overload, not the int one above. Exceptions from restricted environments are printed and
     * ignored.
     */
    public void setCursor2(int cursorType){
	try{
	    if( wantframe && (frame != null ) ){
		frame.setCursor( new Cursor(cursorType));
	    } else {
		setCursor( new Cursor(cursorType));
	    }
	}catch(Exception e){
	    System.err.println(CLASSNAME+".setCursor: INFO - Please, ignore this Security Exception for java.awt.");
	}
	return;
    }


} /* class JIPACore */
