package jipa;

import java.awt.Event;

/**
  This class is intended to be used as a thread to autoload a FITS
  image upon startup.

**/

public class Invoker extends Thread
  {
  public static final String CLASSNAME = "Invoker";

  public static boolean DEBUG = false;

  JIPACore parent;
  String filename;


  ///////////////////////////////////////////////////////////////////////////
  ////                      Standard Constructor Methods                 ////

  public Invoker(JIPACore parent, String filename)
    {
    this.parent = parent;
    this.filename = filename;
    }


  ///////////////////////////////////////////////////////////////////////////
  ////                              Methods                              ////

  // Hands the file name to the parent through event 702, "URL forwarded for loading"
  public void run()
    {
    if (DEBUG)
      {
      if (filename == null) System.out.println(CLASSNAME + ".run: " +
          "WARNING - Filename is NULL!");
      else System.out.println(CLASSNAME + ".run: filename=<" + filename + ">");
      }

    if (parent == null)
      {
      if (DEBUG) System.out.println(CLASSNAME + ".run: " +
          "WARNING - Parent class JIPACore is NULL!");
      }
    else
      parent.postEvent(new Event(parent, 702, filename));

    if (DEBUG) System.out.println(CLASSNAME + ".run: Done.");
    }

  }
