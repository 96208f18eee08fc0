package jipa;

import java.awt.Event;
import java.awt.Frame;
import java.awt.MenuItem;

/**
 * This class is the JIPA Interface. This class is the main
 * window for JIPA.
 */
public class JIPAFrame extends Frame  {

   /** The class name for debugging. */
   public static final String CLASSNAME = "JIPAFrame";

   /** Turns on/off debugging statements. */
   public static boolean DEBUG = false;

   /** Pointer to parent that called for the Frame to be created. */
   JIPACore parent;

   /** The Menu bar for this JIPAFrame. */
   JIPAMenuBar mb;

   /**
    * Creates the frame with the given title and installs its menu bar.
    */
   JIPAFrame( String title, JIPACore parent )       {
      super( title );

      this.parent = parent;
      mb = new JIPAMenuBar( parent );
      this.setMenuBar( mb );
   }
	   

   /**
    * Execute actions caused by menu selections and other events.
    *
    * @see JIPAMenuBar#lookupMenuItem
    *
    * @param evt The action event.
    * @param what The event argument.
    */
   public boolean action( Event evt, Object what )  {

      // if an item selection was made then search the menubar
      if( evt.target instanceof MenuItem )  {
         // Returns true only for items the menu bar recognised; otherwise false lets the event
         // travel on to the container.
         if( mb.lookupMenuItem( (MenuItem)evt.target ) )  {
	    if(DEBUG) System.out.println( CLASSNAME+".action: Done." );
	    return true;
	 }
      }

      // default case
      return false;

   }

   /**
    * Enable/disable specified Menu item.
    *
    * @param item Index of item.
    * @param enable TRUE or FALSE.
    */
   public boolean enableMenuItem( int item, boolean enable )  {
      // Returns false for an index the menu bar does not know.
      return mb.enableMenuItem( item, enable );
   }

   /**
    * Add HstFov selection to menu bar.
    *
    * @param menuLabel label for HstFov menu item.
    */
   public void  addHstFovItem( String menuLabel ) {
       mb.addHstFovItem(menuLabel);
   }

   /**
    * Remove HstFov selection from menu bar.
    */
   public void removeHstFovItem() {
       mb.removeHstFovItem();
   }


   /**
    * Handles events like mouse presses, window movements, etc.
    * <P>
    * We are specifically handling the window close and the
    * abort button being pressed.
    *
    * @param evt An Event holding all the event information: i.e.,
    *            target, id, param, and when.
    */
   public boolean handleEvent( Event evt )  {

      switch( evt.id )  {

         // hide the window
	 case Event.WINDOW_DESTROY:
	    // Stand-alone, closing the window ends the program as File > Quit does; hosted, the
	    // window is only hidden, so it can be shown again.
	    if( JIPA.isStandAlone )  {
	       if(DEBUG) System.out.println( CLASSNAME+".handleEvent: destroy" );
	       parent.menuSelection( JIPAMenuBar.QUIT );
            }  else  {
	       if(DEBUG) System.out.println( CLASSNAME+".handleEvent: hide" );
	       hide();
            }
            break;

        // select event
	case Event.ACTION_EVENT:
	    // if it was the abort button
	    if( evt.target==parent.abortBt )  {
	       if(DEBUG) System.out.println( CLASSNAME+".handleEvent: Button '"+
		                       parent.abortBt.getLabel()+"' was pressed." );
	       if(DEBUG) System.out.println( CLASSNAME+".handleEvent: paramString()="+
		                       evt.toString() );
	       // newImage is null when no image load is running. The aborted flag is set before the
	       // thread is stopped.
	       if( parent.newImage!=null )  {
	          if(DEBUG) System.out.println( CLASSNAME+".handleEvent: Stopping thread." );
                  parent.newImage.setAborted( true );
                  parent.newImage.stop();
	       }
	    }
	    // Breaking rather than returning passes every event, handled or not, to super.handleEvent,
	    // which is what delivers action events to action().
	    break;
      }

      // default action
      return super.handleEvent( evt );

   }

   /**
    * Handles a key press.
    *
    * @param event The event.
    * @param key The key which was pressed.
    */
   public boolean keyDown( Event event, int key )
   {
       if(DEBUG) System.out.println( CLASSNAME+".keyDown: key="+key );
       // The core decides whether the key was consumed; its result is returned unchanged.
       return parent.keyDown( event, key );
   }

   /**
    * Toggle label for showing/hiding of HST apertures.
    */
   public void toggleHstFovLabel() {
       mb.toggleHstFovLabel();
   }

   /**
    * Set label for showing/hiding of HST apertures.
    * @param set "true" for "Show", "false" for "Hide".
    */
   public void setHstFovLabel(boolean set) {
       mb.setHstFovLabel(set);
   }

}
