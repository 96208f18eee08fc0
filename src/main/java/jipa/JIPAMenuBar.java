package jipa;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

/**
 * This class is the JIPA menubar. 
 */
public class JIPAMenuBar extends MenuBar  {

    /** The class name for debugging. */
    public static final String CLASSNAME = "JIPAMenuBar";

    /** Turns on/off debugging statements. */
    public static boolean DEBUG = false;

    /**
     * Not final: toggleHstFovLabel compares the current label with HSTFOV_SHOW, so changing it
     * after the item exists breaks toggling.
     */
    public static String HSTFOV_SHOW = "Show HST Apertures";
    public static String HSTFOV_HIDE = "Hide HST Apertures";


    /** Pointer back to the parent. */
    JIPACore core;

    /** Menus. */
    Menu file;
    MenuItem quit;
    /**
     * Selection codes sent to core.menuSelection and accepted by enableMenuItem; they must stay
     * distinct.
     */
    static final int QUIT = 1;
    MenuItem loadFile;
    static final int LOADFILE = 2;
    static final int LOADFILEKEY = 108;
    MenuItem loadUrl;
    static final int LOADURL = 3;
    static final int LOADURLKEY = 117;
    Menu tools;
    MenuItem imgproc;
    static final int IMGPROC = 7;
    static final int IMGPROCKEY = 112;
    /**
     * Position of hstfov in the tools menu: imgproc 0, header 1, separator 2, hstfov 3.
     * removeHstFovItem depends on this layout.
     */
    private static final int HSTFOV_MENUIDX = 3;
    MenuItem header;
    static final int HDR = 4;
    static final int HDRKEY = 107;
    MenuItem hstfov;
    static final int HSTFOV = 8;
    Menu help;
    MenuItem toolh;
    static final int TOOLH = 5;
    MenuItem about;
    static final int ABOUT = 6;

    /**
     * Public constructor.
     *
     * @param core The core that receives the menu selections.
     */
    public JIPAMenuBar( JIPACore core )       {

        this.core = core;

	// the file menu
	file = new Menu( "File" );
	this.add( file );
	// the load file item is only added when running as an application
	loadFile = new MenuItem( "Load FITS from File ...   f" );
	if( core.isApplication() )  {
	    // Items start disabled and are turned on later through enableMenuItem.
	    loadFile.disable();
	    file.add( loadFile );
	}
	loadUrl = new MenuItem( "Load FITS from URL ...  u" );
	loadUrl.disable();
	file.add( loadUrl );
	// With nodestroy set, quit stays null, so QUIT must not be passed to enableMenuItem.
	if( core.nodestroy )       {
	   if(DEBUG) System.out.println( CLASSNAME
		                         + ".constructor: menu item quit is "
			                 + "disabled" );
	} else  {
	   file.addSeparator();
	   quit = new MenuItem( "Quit" );
	   file.add( quit );
	}

	// tools menu
	tools = new Menu( "Tools" );
	this.add( tools );
	imgproc = new MenuItem( "Image Processing ...  p" );
	imgproc.disable();
	tools.add( imgproc );
	header = new MenuItem( "FITS Keywords ...      k" );
	header.disable();
	tools.add( header );
	// Without hstFov, hstfov stays null until addHstFovItem creates it.
	if( core.hstFov )       {
	  tools.addSeparator();
	  hstfov = new MenuItem( HSTFOV_SHOW );
	  tools.add( hstfov );
	} else  {
	  if(DEBUG) System.out.println( CLASSNAME
	       + ".constructor: menu item hstfov is disabled" );
	}

	// help menu
	help = new Menu( "Help" );
	this.setHelpMenu( help );
	this.add( help );
        toolh = new MenuItem( "Tools" );
	help.add( toolh );
        about = new MenuItem( "About" );
	help.add( about );
    }

    /**
     * Looks up the MenuItem and does the desired action.
     *
     * @param t The menu item target.
     */
    public boolean lookupMenuItem( MenuItem t )       {

       // Quit
       if( t == quit )  {
	  core.menuSelection( QUIT );
	  return true;
       } 
       // Image processing
       else if( t == imgproc )  {
	  core.menuSelection( IMGPROC );
	  return true;
       } 
       // Load file
       else if( t == loadFile )  {
	  core.menuSelection( LOADFILE );
	  return true;
       } 
       // Load url
       else if( t == loadUrl )  {
	  core.menuSelection( LOADURL );
	  return true;
       } 
       // Header
       else if( t == header )  {
	  core.menuSelection( HDR );
	  return true;

       // HST FOV
       } else if( t == hstfov )  {
	  core.menuSelection( HSTFOV );
	  return true;
       } 
       // Help|tollbox
       else if( t == toolh )  {
	  core.menuSelection( TOOLH );
	  return true;
       } 
       // About
       else if( t == about )  {
	  core.menuSelection( ABOUT );
	  return true;
       }

       // default return
       return false;
    }

    /**
     * En- or diable given menu item.
     * @param item Index of menu item.
     * @param t enable TRUE or disable FALSE the menu item.
     */
    public boolean enableMenuItem( int item, boolean t )  {

        switch( item )  {
	    // Quit
	    case QUIT:
	        if( t == true )  {
		    quit.enable();
		} else  {
		    quit.disable();
		}
	        return true;
	    // Load FITS file
	    case LOADFILE:
	        if( t == true )  {
		    loadFile.enable();
		} else  {
		    loadFile.disable();
		}
		return true;
	    // Load FITS URL
	    case LOADURL:
	        if( t == true )  {
		    loadUrl.enable();
		} else  {
		    loadUrl.disable();
		}
		return true;
	    // Header
	    case HDR:
	        if( t == true )  {
		    header.enable();
		} else  {
		    header.disable();
		}
		return true;
	    // Help/toollbox
	    case TOOLH:
	        if( t == true )  {
		    toolh.enable();
		} else  {
		    toolh.disable();
		}
		return true;
	    // Help/About
	    case ABOUT:
	        if( t == true )  {
		    about.enable();
		} else  {
		    about.disable();
		}
		return true;
	    // Image processing
	    case IMGPROC:
	        if( t == true )  {
		    imgproc.enable();
		} else  {
		    imgproc.disable();
		}
		return true;
            // HstFov processing
	    case HSTFOV:
		if( hstfov!=null )  {
		    if( t == true )  {
			hstfov.enable();
		    } else  {
			hstfov.disable();
			// Disabling also resets the label to Show, so a later enable starts from the hidden
			// state.
			setHstFovLabel( true );
		    }
		}
		return true;
	    // Default
	    default:
		return false;
	}

    }

    public void toggleHstFovLabel() {
        // Only acts when core.hstFov is set; an item added later by addHstFovItem is otherwise
        // left alone.
        if( !core.hstFov ) return;
	// Any label other than HSTFOV_SHOW, including a custom one from addHstFovItem, switches back
	// to Show.
	if( hstfov.getLabel().compareTo( HSTFOV_SHOW ) == 0 )  {
	    setHstFovLabel(false);
        }  else  {
	    setHstFovLabel(true);
        }
    }

    public void addHstFovItem( String menuLabel ) {
        if( tools==null) return;
	// An existing item is reused so the identity check in lookupMenuItem still matches it.
	if( hstfov==null )  {
	    hstfov = new MenuItem( menuLabel );
	}  else  {
	    hstfov.setLabel( menuLabel );
	}
	// An item already in the menu keeps its place and its separator.
	if( hstfov.getParent() != tools )  {
	    tools.addSeparator();
	    tools.add( hstfov );
	}
    }

    public void removeHstFovItem() {
        // removes the HST item and the separator before it
        if( hstfov!=null && tools.countItems() > HSTFOV_MENUIDX )  {
	    // The higher index goes first; removing the separator first would shift hstfov down to
	    // index 2. The item itself is kept for reuse.
	    tools.remove( HSTFOV_MENUIDX );
	    tools.remove( HSTFOV_MENUIDX -1 );
	}
    }

    /**
     * Requires hstfov to exist.
     */
    public void setHstFovLabel(boolean show) {
        if( show )  {
	    hstfov.setLabel( HSTFOV_SHOW );
	}  else  {
	    hstfov.setLabel( HSTFOV_HIDE );
	}
    }

}
