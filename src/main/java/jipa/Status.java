package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.TextArea;

/**
 * A TextArea used as a status line. Each text is shown with a severity prefix, and the previous
 * text and severity are kept for a one-step restore.
 */
public class Status 
// Status bar displayed at the screen's bottom margin.
extends TextArea 
{
    public final static String CLASSNAME = "TextField";
    public static boolean DEBUG = false;

    private int severity = DEFAULT_SEVERITY;

    /**
     * prevTxt/prevSev hold what was shown before the last effective setText, prefix included.
     */
    private int prevSev = DEFAULT_SEVERITY;

    private String prevTxt = "";

    /* The parent frame is needed for popping up a dialog. */
    private Frame parentFrame;

    /* Status dialogs are modal. */
    protected final static boolean BLOCKING = true;

    /* The minimal width, in characters, of a status's pop-up dialog box. */
    public final static int DIALOGMINWIDTH = 20;
    /* The maximal width, in characters, of a status's pop-up dialog box. */
    public final static int DIALOGMAXWIDTH = 60;
    /* The default row height in text lines of a status's pop-up 
       dialog|error box. */
    public final static int DIALOG_ROW_DEFAULT = 3;

    /* Default `severity' value include ``information''. */
    public final static int DEFAULT_SEVERITY         = 1;
    /* `severity' value include ``information''. */
    public final static int INFO             = DEFAULT_SEVERITY;
    /* `severity' value include ``warning''. */
    public final static int WARNING          = 2;
    /* `severity' value include ``internal error''. */
    public final static int INTERNAL_ERROR   = 3;
    /* `severity' value include ``error''. */
    public final static int ERROR            = 4;

    /* Severity labels as displayed in the status fields/areas and in the
       status pop-up dialogs. */
    public final static String[] SEVERITY_LABEL = { 
	"", "INFO", "WARNING", "INTERNAL ERROR", "ERROR" };

    /* Default status text. */
    public final static String DEFAULT_TEXT  = "Applet running";

    /* Default number of rows in a status area; this makes it a status field.
       Alternatively, if larger than 1 a status text area is instantiated. */
    public final static int    DEFAULT_ROWS  = 1;

    /* Default number of columns in a status area. The number of columns is
       chosen so as to exactly fit the default text. */
    public final static int    DEFAULT_CLMS  = DEFAULT_TEXT.length();


    /* Flag for displaying an info|error message `dialog'. */
    public final static boolean DIALOG         = true;
    /* Flag for displaying an info|error message without `dialog'. */
    public final static boolean NODIALOG       = false;

    /* ------------------------------------------------------------------- */

    public Status (String currTxt, int severity)
	throws NoSuchMethodError
    /* Constructor: Sets the status bar as a single-line, yet scrollable 
       TextField. */
    {
	// Throws NoSuchMethodError where TextArea lacks the five-argument constructor; the boolean
	// overload avoids that constructor.
	this (currTxt, severity, DEFAULT_ROWS, DEFAULT_CLMS, 
	      SCROLLBARS_HORIZONTAL_ONLY);
    }

    /* ------------------------------------------------------------------- */

    public Status (String currTxt, int severity, boolean scrollFlag)
    /* Constructor: Sets the status bar as a single-line, yet scrollable 
       TextField.
       The `scrollFlag' argument only serves for giving this constructor 
       a unique argument list (-types) and is ignored otherwise. */
    {
      // Starts with currTxt itself, so an INFO text equals the first display, setText returns
      // early and prevTxt stays empty.
      super (currTxt, DEFAULT_ROWS, DEFAULT_CLMS);
      setText (currTxt, severity);
      this.severity = severity;
    }

    /* ------------------------------------------------------------------- */

    public Status (String currTxt, int severity, 
		 int rows, int columns, int scrollbars)
	throws NoSuchMethodError
    /* Constructor: arguments 3, 4 and 5 are passed to TextArea's
       constructor. The area starts with DEFAULT_TEXT before `currTxt'
       is set. NoSuchMethodError is thrown on virtual machines whose
       TextArea lacks this constructor. */
    {
	// Because DEFAULT_TEXT is shown first, the first setText makes it prevTxt, unless currTxt with
	// its prefix equals it.
	super (DEFAULT_TEXT, rows, columns, scrollbars);
	setText (currTxt, severity);
	this.severity = severity;
    }

    /* ------------------------------------------------------------------- */

    public synchronized String getText () 
    /* Returns the status bar's current content. */
    {
	return super.getText();
    }

    /* ------------------------------------------------------------------- */

    public synchronized String getPrevText () 
    /* Returns the status bar's previous content. */
    {
	return prevTxt;
    }

    /* ------------------------------------------------------------------- */

    public synchronized int getSeverity () 
    /* Returns the status bar's current severity flag. */
    {
	return severity;
    }

    /* ------------------------------------------------------------------- */

    public synchronized int getPrevSev () 
    /* Returns the status bar's previous severity flag. */
    {
	return prevSev;
    }

    /* ------------------------------------------------------------------- */

    protected String getSeverityText (int severity)
    // Returns the string that identifies the severity indicator
    // in front of the status bar's information text.
    {
	String severityText;

	// INFO and any value outside 2..4 get no prefix, so SEVERITY_LABEL is only indexed within
	// range here. Example: WARNING with "disk full" shows "WARNING - disk full".
	switch (severity) {
	case INFO:
	    severityText = new String ("");
	    break;
	case INTERNAL_ERROR:
	case WARNING:
	case ERROR:
	    severityText = new String (SEVERITY_LABEL[severity] + " - ");
	    break;
	default:
	    severityText = new String ("");
	}

	return severityText;
    }

    /* ------------------------------------------------------------------- */

    public void setParentFrame (Frame parentFrame)
    /* Copies the parent frame's reference into the status's private variable.
       The parent frame is needed for popping up a dialog. */
    {
	this.parentFrame = parentFrame;
    }

    /* ------------------------------------------------------------------- */

    public synchronized void setText (String currTxt, int severity)
    /* Passes call to the overloaded method with pop-up dialog boxes
       disabled. */
    {
	setText (currTxt, severity, NODIALOG);
    }

    /* ------------------------------------------------------------------- */

    public synchronized void setText (String currTxt, int severity, boolean dialog)
    /* Replaces the status bar's content with a new string and sets 
       the corresponding severity flag. 
       If the new text differs from the current one, `dialog' is set and a 
       parent frame has been installed, a dialog box is created.  */

    {
	String newTxt = null;
	String hlpTxt = null;
	int    hlpSev;
	
	if (DEBUG)
	    System.out.println (CLASSNAME + ".setText(III):");

	hlpTxt = new String (getText());
	hlpSev = this.severity;
	
	newTxt = new String (getSeverityText (severity) + currTxt);


	// The comparison includes the prefix, so the same words under another label count as new text.
	// A repeat leaves prevTxt and prevSev untouched.
	if (getText().compareTo (newTxt)==0)
	    /* If the new text equals |is the same| as current text
	       - don't set the text,
	       - don't create a dialog box. */
	    return;

	switch (severity) {
	case INTERNAL_ERROR:
	    setText (newTxt);
	    // Error texts are selected so they stand out.
	    selectAll(); // in text fields only, 
	                 // otherwise no-op -- c.p. Java API
	    break;
	case ERROR:
	    setText (newTxt);
	    selectAll();
	    break;
	case WARNING: 
	    setText (newTxt);
	    break;
	case INFO:	
	    setText (newTxt);
	    break;
	default:
	    setText (newTxt);
	}

	// Saved only after the new text is set, from the copy taken before it.
	prevTxt = new String (hlpTxt);
	prevSev = hlpSev;
	this.severity = severity;

	// Shows the start of long texts.
	setCaretPosition (0);

	if (DEBUG) 
	    System.out.println (CLASSNAME + ".setText(III): dialog=" + dialog);
	/* The dialog needs an installed parent frame. */
	if (dialog && parentFrame != null) {
	    if (DEBUG)
		System.out.println (CLASSNAME + 
				    ".setText(III): instantiating TextDialog.");
	    // SEVERITY_LABEL[severity] needs severity 0 to 4 whenever a dialog is requested. The
	    // dialog is modal, so this call returns only once it is dismissed, and this Status stays
	    // locked until then.
	    new TextDialog (this, parentFrame, 
			    SEVERITY_LABEL[severity], newTxt, BLOCKING);
	}
    }

    /* ------------------------------------------------------------------- */

    public synchronized void setPrevStatus ()
    /* Resets the status bar's content to the previous content. */
    {
	// TextArea's own setText: prevTxt and prevSev are left as they are, so repeated calls restore
	// the same text. prevTxt already carries its prefix.
	setText (prevTxt);
	if (prevSev == ERROR  ||  prevSev == INTERNAL_ERROR)
	    selectAll(); // in text fields only, 
	                 // otherwise no-op -- c.p. Java API
	setCaretPosition (0);
    }

    /* ------------------------------------------------------------------- */

    public void setCaretPosition (int pos)
    /* NoSuchMethodError and IllegalComponentStateException catcher:
       For compatibility with older Java versions. */
    {
	// Either error leaves the caret where it was.
	try {
	super.setCaretPosition (pos);
	} catch (NoSuchMethodError e) {
	} catch (IllegalComponentStateException e) { }
    }

    /* ------------------------------------------------------------------- */

    protected static class TextDialog extends Dialog
 /* Pop-up dialog box showing the status bar's text with a dismiss
    button. The argument `title' is the status's severity label. */
    {
	public boolean DEBUG = false;

	InsetPanel ipText;

	BorderLayout layText;

	TextArea   ta;

	Button     dismiss;

	private Status owner;

	public final String CLASSNAME = "TextField$TextDialog";

	/* ----------------------------------------------------------------- */
	
	public TextDialog (Status owner, Frame parent, 
			   String title, String text, boolean mode)
	/* Constructor: Creates and shows a dialog box with the status's
	   current text. */
	{
	    super (parent, title, mode);

	    this.owner = owner;
	    /* Initialise with status's text.  */
	    String tmpStr  = new String (owner.getText());
	    // Width follows the text length, clamped to 20..60 columns: 8 characters give 20, 100 give
	    // 60.
	    int cols = tmpStr.length();

	    cols = Math.min (DIALOGMAXWIDTH, cols);
	    cols = Math.max (DIALOGMINWIDTH, cols);
	    
	    int rows = DIALOG_ROW_DEFAULT;
	    
	    if (DEBUG) {
		System.out.println (CLASSNAME + ".setText(III): cols=" + cols);
		System.out.println (CLASSNAME + ".setText(III): rows=" + rows);
	    }
      
	    // Where the four-argument constructor is missing, the fallback uses a single row.
	    try {
		ta = new TextArea (tmpStr, rows, cols, 
			TextArea.SCROLLBARS_NONE);
	    } catch (NoSuchMethodError e) {
		ta = new TextArea (tmpStr, 1, cols);
	    }

	    /* Set default text colours.  */
	    ta.setBackground (C.DEFAULT_BGRD);
	    ta.setForeground (C.DEFAULT_FGRD);
	    ta.setEditable (false);
	    /* Input methods would add a window listener that keeps
	       WINDOW_DESTROY from handleEvent. */
	    ta.enableInputMethods (false);
	    /* Monospaced font, so that preformatted texts are
	       displayed in a more readable way.  */
	    ta.setFont (new Font ("Courier", Font.PLAIN, 12));
      
  
	    layText = new BorderLayout (0, 0);
	    ipText = new InsetPanel (C.DIALOGINSETSZ, true);
	    ipText.setLayout (layText);
	    ipText.add ("Center", ta);      

	    dismiss = new Button ("Dismiss");
	    dismiss.setForeground (C.DEFAULT_FGRD);
	    dismiss.resize (70, 15);
	    
	    setBackground (C.DEFAULT_BGRD);  /* Also sets the insets'
  					      background colour. */
	    setLayout (new BorderLayout (0, 0));
	    add ("Center", ipText);
	    add ("South", dismiss);

	    pack();
	    show();
	}

	/* ----------------------------------------------------------------- */
	
	public boolean handleEvent (Event ev)
	/* Method handler for catching button events. It disposes of the
	   dialog when the dismiss button is pressed or the window is
	   closed. */
	{
	    // && binds tighter than ||, so a window close disposes the dialog whatever the target. The
	    // event is still passed on afterwards.
	    if (ev.target == dismiss && ev.id == Event.ACTION_EVENT  || 
		ev.id == Event.WINDOW_DESTROY) 
		dispose();
	    if (DEBUG)
		System.out.println (CLASSNAME + 
				    ".handleEvent: disposed dialog.");

	    return super.handleEvent (ev);
	}
    }
}
