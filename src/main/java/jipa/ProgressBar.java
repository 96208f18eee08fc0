package jipa;

import java.awt.Event;
import java.awt.Frame;

/**
 * ProgressBar is a frame that indicates that the program is busy, sort of
 */

public class ProgressBar extends Frame {
  public static final String CLASSNAME = "ProgressBar"; //!< the class's name
  public static boolean DEBUG = false; //!< determine whether the debug mode is switched on or off

  int Count; //!< used for displaying progress through task 
  int Max;   //!< used for displaying progress through task
  String Title; //!< used for displaying progress through task
  boolean firstMove = true; //!< whether the frame still has to be moved to its initial position

  /**
   * Constructor
   * @param theTitle the title of the frame
   * @param TotalItems the total number of items to be processed
   */
  public ProgressBar(String theTitle, int TotalItems) {
    // The title reads 0 % until the first updateProgress.
    super(theTitle + " 0 %");
    int FrameBottom = 2;
    // initialize member counters
    Count = 0;
    Max = TotalItems;
    // initialize member variables theTitle
    Title = theTitle;
    if(DEBUG) {
      System.out.println(CLASSNAME+".constructor: Title="+Title);
      System.out.println(CLASSNAME+".constructor: TotalItems="+Max);
      System.out.println(CLASSNAME+".constructor: Insets="+insets().toString());
    }
    setResizable(false);
    setLayout(null);
    if(DEBUG) System.out.println(CLASSNAME+".constructor: before addNotify");
    // addNotify creates the native peer first, so insets() returns the real border sizes when
    // sizing below; before that they are zero.
    addNotify();
    if(DEBUG) System.out.println(CLASSNAME+".constructor: after addNotify");
    // The content area is 300 by 2 pixels plus the window borders, so only the title bar carries
    // the progress text.
    resize(insets().left + insets().right + 300, insets().top + insets().bottom + FrameBottom);
    if(DEBUG) System.out.println(CLASSNAME+".constructor: preferredSize="+preferredSize().toString());
  }

  /**
   * @see java.awt.Window#show()
   */
  public synchronized void show() {
  if(DEBUG) System.out.println(CLASSNAME+".show:");
  // Only the first show moves the frame to (50,50); later shows keep its current position.
  if(firstMove) {
    move(50,50);
    firstMove = false;
  }
  super.show();
  }
  /**
   * @see java.awt.Window#hide()
   */ 
  public synchronized void hide() {
    if(DEBUG) System.out.println(CLASSNAME+".hide:");
    super.hide();
  }

  /**
  * Updates the progress display
  */
  public void updateProgress() {
    // increment the count
    Count++;
    // update the progress bar
    double PercentComplete = (Count * 100.) / Max;
    if(DEBUG) {
      System.out.println(CLASSNAME+".updateProgress: Count="+Count);
      System.out.println(CLASSNAME+".updateProgress: PercentComplete="+(int)PercentComplete);
    }
    // Percent is computed in double and truncated for display, so 3 of 8 shows 37 %. Once Count
    // reaches Max, the title switches to the initialization message instead of 100 %.
    if(Count < Max) {
      setTitle(Title+" "+(int)PercentComplete+" %");
    } else {
      setTitle("Initializing "+C.MAINFRAMETITLE+" ...");
    }
  }

  /**
   * Disposes the progress bar when it is no longer needed.
   */
  public void disposeProgress() {
     if(DEBUG) System.out.println(CLASSNAME+".disposeProgress: disposing frame ...");
     dispose();
  }

  /**
   * @param  event the event
   * @return whether the progress event has been handled
   * @see java.awt.Window#handleEvent(Event)
   */
  public boolean handleEvent(Event event) {
    // Closing the window disposes the frame, and the event is still passed on to the superclass.
    if(event.id == Event.WINDOW_DESTROY) dispose();
    return super.handleEvent(event);
  }
}
