package jipa;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

import nom.tam.fits.compression.algorithm.hcompress.HDecompress;

public class HDecomp implements Serializable
  {
  public static final String CLASSNAME = "HDecomp";

  public static boolean DEBUG = false;


  // Decodes the hcompress stream that follows the header (magic 0xDD 0x99, nx, ny, scale,
  // sumall, bit-plane counts, quadtree-coded bit planes) into bpix; the decoding, undigitizing
  // and inverse H-transform are nom-tam-fits' HDecompress.
  static final void decompress(DataInputStream dis, int w, int h, int[] bpix)
      throws FITSException
    {
    ByteBuffer stream;
    long[] a = new long[w * h];

    try
      {
      stream = ByteBuffer.wrap(dis.readAllBytes());
      }
    catch (IOException e)
      {
      throw new FITSException("HDecomp.decompress: cannot read compressed data");
      }
    if (stream.limit() < 10 || (long)stream.getInt(2) * stream.getInt(6) != (long)w * h)
      throw new FITSException("HDecomp.decompress: compressed image size does not match NAXIS1 x NAXIS2");
    try
      {
      new HDecompress().decompress(stream, false, a);
      }
    catch (RuntimeException e)
      {
      throw new FITSException("HDecomp.decompress: compressed data are damaged or cut short");
      }
    if (DEBUG) System.out.println(CLASSNAME + ".decompress: " + stream.position() + " bytes decoded");
    for (int i = 0; i < a.length; i++) bpix[i] = (int)a[i];
    }
  }
