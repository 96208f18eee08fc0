package jipa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.util.Observable;
import java.util.Observer;

/**
  An ImageCanvas object is a component capable of displaying a single
  image.  Most of the capabilities of this class derive from its superclass,
  ScrollCanvas.

  All ImageCanvas objects are observers of a ColorGenerator object which
  holds the current color model, though a single
  ColorGenerator can be shared between multiple instances of this class.

  An ImageCanvas object must only observe, and perform operations in
  response to changes in ColorGenerator objects.  Changes in the the other
  display objects are observed by the appropriate objects (or their
  controllers).

**/

public class ImageCanvas extends ScrollCanvas
    implements Observer, ImageObserver
  {
  public static final String CLASSNAME = "ImageCanvas";

  public static boolean DEBUG = false;

  private JIPACore parent;

  private boolean showOvl = false;
  private Overlay fov;

  ColorGenerator cg;
  boolean observeColors = false;
  Status status;

  SerIndexColorModel cm;

  FITSImage fimg;
  double scale;

  // Local copies of Image height and width if appropriate
  int imgw = -1, imgh = -1;
  int xshift, yshift;

  boolean loaded;
  boolean sizeSet;
  boolean newEqFlag;
  boolean eqFlag;  //@zzz This better be initialized properly!


  ///////////////////////////////////////////////////////////////////////////
  ////                  Standard Constructor Methods                     ////

  ImageCanvas(JIPACore parent)
    {
    this.parent = parent;
    this.status = parent.status;
    this.cg = parent.cg;
    if (parent.fimg != null)
      {
      this.fimg = parent.fimg;
      if (fimg.img != null)
        {
        imgw = fimg.img.getWidth(this);
        imgh = fimg.img.getHeight(this);
        }
      }
    }


  ImageCanvas(JIPACore parent, double scale)
    {
    this(parent);
    this.scale = scale;
    }


  ///////////////////////////////////////////////////////////////////////////
  ////                              Methods                              ////

  public boolean setImage(FITSImage fimg, double scale)
    {
    this.scale = scale;

    if (DEBUG) System.out.println(CLASSNAME + ".setImage:");

    if (fimg == null)
      {
      System.err.println(CLASSNAME + ".setImage: " +
          "INTERNAL ERROR - Image undefined.");
      status.setText("Image undefined.", Status.INTERNAL_ERROR);
      return false;
      }

    status.setText("Building display array ...", Status.INFO);

    this.fimg = fimg;

    // Recorded here so that update later rebuilds the 8-bit array only when this flag changes.
    eqFlag = cg.getEqFlag();

    // Create ImgArray, 8-bit image array and image
    try
      {
      fimg.create8BitArray(eqFlag);
      }
    catch (Exception e)
      {
      status.setText(e.getMessage(), Status.ERROR, Status.DIALOG);
      return false;
      }

    // Create the image
    fimg.img = createImage
        (new MemoryImageSource(fimg.w, fimg.h, fimg.cm, fimg.imgMap, 0, fimg.w));

    imgw = fimg.img.getWidth(this);
    imgh = fimg.img.getHeight(this);

    redoImage(fimg.img);

    return true;
    }



  public void redoImage(Image image)
    {
    if (DEBUG) System.out.println(CLASSNAME + ".redoImage:");

    fimg.img = image;

    // Marks the size as unknown; getWidth(this) then registers for imageUpdate, which fills in
    // imgw and imgh and the virtual size.
    sizeSet = false;
    loaded = false;
    imgw = -1;
    imgh = -1;
    fimg.img.getWidth(this);
    setZoomDo(scale);
    }


  public double getZoom()
    {
    return scale;
    }


  public void setZoom(double zoom)
    {
    if (DEBUG) System.out.println(CLASSNAME + ".setZoom: zoom=" + zoom);
    if (zoom == scale || fimg.img == null) return;

    setZoomDo(zoom);
    }

  private void setZoomDo(double zoom)
    {
    // Adjust scroll bars, recentering image
    Dimension actual = size();
    Dimension virtual = new Dimension(0, 0);
    Point oldVisCenter = new Point(0, 0);
    Point newVisCenter = new Point(0, 0);
    Point relPos = getRelPos();

    if (DEBUG) System.out.println(CLASSNAME + ".setZoomDo: zoom=" + zoom);
    if (fimg.img == null) return;
    // A zoom of about zero is ignored, since it would give an empty virtual size.
    if (Math.abs(zoom) < 0.0001) return;

    // A scale of about zero means no earlier zoom, as after the one-argument constructor, so there
    // is no old center to keep.
    if (Math.abs(scale) < 0.0001)
      {
      // Reset to default size, i.e. size reported by MemoryImageSource
      while (imgw < 0 || imgh < 0)
        {
        imgw = fimg.img.getWidth(this);
        imgh = fimg.img.getHeight(this);
        }
      }
    else
      {
      // Calculate new scroll bar positions, based on current values
      double zoomRatio = zoom / scale;

      // Note: Stubbornly refuse to deal with the half pixel stuff.

      // Save position of old visible center
      oldVisCenter.x = actual.width / 2 + relPos.x;
      oldVisCenter.y = actual.height / 2 + relPos.y;

      // Calculate same in coordinates of zoomed image
      newVisCenter.x = (int)(oldVisCenter.x * zoomRatio);
      newVisCenter.y = (int)(oldVisCenter.y * zoomRatio);

      // Shift accordingly
      relPos.x += newVisCenter.x - oldVisCenter.x;
      relPos.y += newVisCenter.y - oldVisCenter.y;

      // Get image dimensions if not already known
      while (imgw < 0 || imgh < 0)
        {
        imgw = fimg.img.getWidth(this);
        imgh = fimg.img.getHeight(this);
        }

      if (DEBUG)
        {
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "zoomRatio=" + zoomRatio);
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "oldVisCenter=" + oldVisCenter.toString());
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "newVisCenter=" + newVisCenter.toString());
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "actual=" + actual.toString());
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "relPos=" + relPos.toString());
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "imgw=" + imgw);
        System.out.println(CLASSNAME + ".setZoomDo: " +
            "imgh=" + imgh);
        }
      setRelPos(relPos);
      }

    // Override virtual size set in ScrollCanvas
    virtual.width = (int)(imgw * zoom);
    virtual.height = (int)(imgh * zoom);
    scale = zoom;
    // Cleared so that setVirtualSize does not return early and keep the old size.
    sizeSet = false;
    setVirtualSize(virtual.width, virtual.height);
    }


  protected void setVirtualSize(int width, int height)
    {
    if (DEBUG) System.out.println(CLASSNAME + ".setVirtualSize:");

    // Once a size is accepted, later calls are ignored until sizeSet is cleared by a zoom or a new
    // image.
    if (sizeSet) return;
    status.setText("Updating image ...", Status.INFO);
    if (width != 0 && height != 0)
      {
      virtual = new Dimension(width, height);

      invalidate();
      scrollParent.validate();

      sizeSet = true;
      status.setPrevStatus();
      }
    else
      {
      // Force a recalculation
      setZoom(1.0);
      status.setPrevStatus();
      }
    }


  public Dimension getImageSize()
    {
    if (fimg == null || imgw < 0 || imgh < 0) return null;
    return new Dimension(imgw, imgh);
    }


  /**
    Update displayed image in response to a change in the data in an observed
    <code>ColorGenerator</code> object.
  **/

  public void update(Observable o, Object obj)
    {
    int addressee = cg.getAddressee();
    // Notifications with any addressee other than OBS_IMAGECANVAS or OBS_ALL are left to other
    // observers.
    if (addressee != C.OBS_IMAGECANVAS &&
        addressee != C.OBS_ALL) return;

    if (DEBUG) System.out.println(CLASSNAME + ".update(II):");

    if (fimg == null)
      {
      System.err.println(CLASSNAME + ".update(II): " +
          "ERROR - FITS image undefined.");
      return;
      }

    status.setText("Updating image ...", Status.INFO);

    // The notification argument must be a ColorGenerator, or the cast throws ClassCastException.
    cg = (ColorGenerator)obj;
    cm = cg.getImgColorModel();
    fimg.setColorModel(cm);

    newEqFlag = cg.getEqFlag();
    // The 8-bit array is rebuilt only when the eq flag changes; a new color model alone just needs
    // a new image.
    if (eqFlag != newEqFlag)
      {
      if (DEBUG) System.out.println(CLASSNAME + ".update(II): " +
          "eqFlag changed to " + newEqFlag);
      eqFlag = newEqFlag;
      try
        {
        fimg.create8BitArray(eqFlag);
        }
      catch (Exception e)
        {
        status.setText(e.getMessage(), Status.ERROR, Status.DIALOG);
        return;
        }
      }

    // Create the image
    fimg.img = createImage
        (new MemoryImageSource(fimg.w, fimg.h, fimg.cm, fimg.imgMap, 0, fimg.w));

    repaint();

    status.setPrevStatus();
    }


  // This update overrides the version in ScrollCanvas
  public void update(Graphics g)
    {
    if (DEBUG) System.out.println(CLASSNAME + ".update(I): ");
    // Replaces AWT's default update, which clears the whole canvas first; doPaint clears only the
    // margins, which avoids flicker.
    if (fimg != null) doPaint(g, fimg.w, fimg.h);
    }


  // This method is given a reference here so that we can adjust
  // increment as necessary
  public void setHorizontalScroll(int width)
    {
    super.setHorizontalScroll(width);
    Dimension virtual = virtualSize();
    // The line increment is at least 1 pixel; at zoom 3 one click moves 3 pixels, one image pixel.
    int incr = Math.max((int)scale, 1);
    if (virtual.width > width) hScroll.setLineIncrement(incr);
    }


  // This method is given a reference here so that we can adjust
  // increment as necessary
  public void setVerticalScroll(int height)
    {
    super.setVerticalScroll(height);
    Dimension virtual = virtualSize();
    int incr = Math.max((int)scale, 1);
    if (virtual.height > height) vScroll.setLineIncrement(incr);
    }



  public boolean imageUpdate
      (Image img, int infoflags, int x, int y, int w, int h)
    {
    if (DEBUG) System.out.println(CLASSNAME + ".imageUpdate:");

    // Return if img is not fimg.img
    if (img != fimg.img) return false;

    boolean ret = true;
    boolean dopaint = false;

    // Update width and height as they become available
    if ((infoflags & WIDTH) != 0 && (infoflags & HEIGHT) != 0)
      {
      if (DEBUG)
        {
        System.out.println(CLASSNAME + ".imageUpdate: " +
            "got WIDTH and HEIGHT -> repaint");
        System.out.println(CLASSNAME + ".imageUpdate: " +
            "scale=" + scale);
        }
      if (scrollParent != null)
        {
        imgw = w;
        imgh = h;
        if (imgw > 0 && imgh > 0)
          setVirtualSize((int)(imgw * scale), (int)(imgh * scale));
        }
      dopaint = true;
      }

    if (DEBUG)
      {
      System.out.println(CLASSNAME + ".imageUpdate: loaded=" + loaded);
      System.out.println(CLASSNAME + ".imageUpdate: dopaint=" + dopaint);
      }

    // Stop further updates once a frame or the whole image is complete
    if ((infoflags & (FRAMEBITS | ALLBITS)) != 0)
      {
      if (DEBUG) System.out.println(CLASSNAME + ".imageUpdate: " +
          "got FRAMEBITS | ALLBITS -> repaint");
      dopaint = true;
      loaded = true;
      ret = false;
      }

    if ((infoflags & ERROR) != 0) ret = false;

    if (DEBUG) System.out.println(CLASSNAME + ".imageUpdate: " +
        "forcing call to update()");
    if (dopaint) repaint();

    return ret;
    }


  public void doPaint(Graphics g, int width, int height)
    {
    boolean noMemory = false;

    status.setText("Updating image ...", Status.INFO);

    if (DEBUG) System.out.println(CLASSNAME + ".doPaint:");

    Color bgnd = getBackground();

    // Clear canvas behind image
    g.setColor(bgnd);
    clearCanvasMargins(g);

    if (fimg != null && fimg.img != null)
      {
      if (imgw >= 0 && imgh >= 0)
        {
        // We know how big image is
        if (Math.abs(scale - 1) < 0.001)
          {
          g.drawImage(fimg.img, -relX, -relY, bgnd, this);
          drawOverlay(g);
          }
        else
          {
          Dimension virtual = virtualSize();
          // Scaling to the virtual size can exhaust memory at high zoom; the error is caught and
          // reported in the status line.
          try  // We may not have enough memory for what the user was
               // attempting to zoom to
            {
            g.drawImage(fimg.img, -relX, -relY, virtual.width, virtual.height,
                bgnd, this);
            drawOverlay(g);
            }
          catch (OutOfMemoryError e)
            {
            System.err.println("ImageCanvas.doPaint: ERROR - " +
                "Not enough memory to zoom.");
            noMemory = true;
            }
          }
        }
      else
        {
        // Size unknown: asking for it registers this observer, so imageUpdate fires and repaints
        // when the size arrives.
        fimg.img.getWidth(this);
        fimg.img.getHeight(this);
        if (DEBUG) System.out.println(CLASSNAME + ".doPaint: " +
            "fillRect(0, 0, " + width + ", " + height + ")");
        }
      }
    else
      {
      if (DEBUG) System.out.println(CLASSNAME + ".doPaint: " +
          "fillRect(0, 0, " + width + ", " + height + ")");

      drawOverlay(g); // Draw overlay if no image; for testing only!
      }

    if (noMemory)
      status.setText("ERROR - Not enough memory to zoom.",
          Status.ERROR, Status.DIALOG);
    else
      status.setPrevStatus();
    }


  public synchronized void addColorObserver(ColorGenerator cg)
    {
    // Guard against registering with a ColorGenerator more than once.
    if (!observeColors)
      {
      cg.addObserver(this);
      observeColors = true;
      }
    }


  public void setOverlay(Overlay overlay)
    {
    fov = overlay;
    }

  private void drawOverlay(Graphics g)
    {
    double scaleX = 0, scaleY = 0;
    boolean flipX = parent.getFlipX();
    boolean flipY = parent.getFlipY();

    scaleX = getZoom();
    scaleY = scaleX;

    if (fov == null)
      {
      if (DEBUG) System.out.println(CLASSNAME + ".drawOverlay: " +
          "WARNING - No overlay defined.");
      return;
      }

    Dimension virtual = virtualSize();

    // Find center, subtracting relX and relY
    int cenX = virtual.width / 2 - relX;
    int cenY = virtual.height / 2 - relY;

    fov.paintComponent(g, flipX, flipY, scaleX, scaleY, cenX, cenY);
    }

  }
