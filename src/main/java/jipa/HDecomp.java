package jipa;

import java.io.DataInputStream;
import java.io.Serializable;

public class HDecomp implements Serializable
  {
  public static final String CLASSNAME = "HDecomp";

  public static boolean DEBUG = false;


  // Decompression is not implemented; this always throws
  static final void decompress(DataInputStream dis, int w, int h, int[] bpix)
      throws FITSException
    {
    byte[] nbitplanes = new byte[3];

    // Every call ends in FITSException, so callers must treat compressed input as unreadable; the
    // stream and the pixel buffer are never touched.
    throw new FITSException("HDecomp.decompress: not implemented");
    }



  // Decoding is not supported; this always throws
  static final void dodecode(DataInputStream dis, int[] bpix,
      int nx, int ny, byte[] nbitplanes)
      throws FITSException
    {
    throw new FITSException("HDecomp.dodecode: not supported");
    }
  }
