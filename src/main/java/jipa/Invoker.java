package jipa;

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

  // Loads the file through the parent on this thread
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
      parent.loadImage2(filename);

    if (DEBUG) System.out.println(CLASSNAME + ".run: Done.");
    }

  }
