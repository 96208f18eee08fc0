package jipa;

/**
 * Works out the position angle of an image's up direction, as it is shown, from its WCS.
 */
public class TrueNorthCalculation {
    public final static String CLASSNAME = "TrueNorthCalculation";
    public static boolean DEBUG = false;

    private FITSImage fimg;

    public TrueNorthCalculation(FITSImage fimg) {
        this.fimg = fimg;
    }

    /**
     * Position angle, north through east, 0..360 degrees, of the direction from the image centre
     * one pixel up on the screen; Double.NaN when the image has no usable WCS.
     */
    public double getPositionAngle() {
        FITSRADec c, up;
        try {
            c = fimg.xy2RADec(fimg.w / 2.0, fimg.h / 2.0);
            up = fimg.xy2RADec(fimg.w / 2.0, fimg.h / 2.0 - 1.0);
        } catch (FITSException e) {
            if (DEBUG) System.out.println(CLASSNAME+".getPositionAngle: "+e.getMessage());
            return Double.NaN;
        }
        double dra = up.ra() - c.ra();
        double pa = Math.toDegrees(Math.atan2(Math.sin(dra) * Math.cos(up.dec()),
            Math.cos(c.dec()) * Math.sin(up.dec()) - Math.sin(c.dec()) * Math.cos(up.dec()) * Math.cos(dra)));
        if (pa < 0) pa += 360.;
        if (DEBUG) System.out.println(CLASSNAME+".getPositionAngle: pa="+pa);
        return pa;
    }
}
