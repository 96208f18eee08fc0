package jipa;

import java.io.Serializable;

/** 
    This class is used to preload JIPA classes with caller feedback
    via ProgressBar.<p>

    @see ProgressBar
*/

public class ClassPreLoader implements Serializable {

    /* Contains the name of the class in this source. */
    public final static String CLASSNAME = "ClassPreLoader";


    public static boolean DEBUG = false;
    

    /** 
        Constructor. 
        
        @param theProgressBar Established progress bar.
        @param classArray The array containing the classes.
    */
    public ClassPreLoader(ProgressBar theProgressBar, String[] classArray) {

        // The bar advances only for names that load; failed names are skipped, silently unless
        // DEBUG, so progress can stop short of the array length.
        for (int i = 0; i < classArray.length; i++) {
            if (DEBUG) {
                System.out.println(CLASSNAME+": "+(i+1)+".classname="+classArray[i]);
            }
            try {
                // Loading by name also runs each class's static initialisers now instead of at
                // first use.
                Class.forName(classArray[i]);
                theProgressBar.updateProgress();
            } catch (Exception e) {
                if (DEBUG) {
                    System.out.println(CLASSNAME+": error loading class "+classArray[i]);
                    e.printStackTrace(System.err);
                }
            }
        }
    }

};
