package jipa;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 *  Class defines record to store Right Ascension and Declination, and methods
 *  to convert between decimal degrees and other sexagesimal representations of
 *  RA and declination
 */
public class FITSRADec implements Serializable {
    /**
     *  Class name
     */
    public final static String CLASSNAME =  "FITSRADec" ;
    /**
     *  debugging flag (default false)
     */
    public static boolean DEBUG = false;

    // Right Ascension and Declination in units of radians
    private double RA, Dec;
    
    // NumberFormats used to format various components of RA and declination
    NumberFormat nfRAHr, nfRAMin, nfRASec,
                 nfDecDeg, nfDecMin, nfDecSec;

    // degrees / radian
    final static double dpr = 57.2958;

    /**
     *  Construct object with input right Ascension and declination
     *  @param ra The right ascension in decimal radians
     *  @param dec The declination in decimal radians
     */
    public FITSRADec(double ra, double dec) {
        RA = ra;
        Dec = dec;
        nfRAHr = generateNumberFormat(0, 0, 1, 2, false, false);
        nfRAMin = generateNumberFormat(0, 0, 2, 2, false, false);
        // RA seconds use at least two integer digits and exactly two decimals, e.g. "05.30". Dec
        // seconds use one decimal.
        nfRASec = generateNumberFormat(2, 2, 2, 2, false, false);
        nfDecDeg = generateNumberFormat(0, 0, 1, 3, false, false);
        nfDecMin = generateNumberFormat(0, 0, 2, 2, false, false);
        nfDecSec = generateNumberFormat(1, 1, 2, 2, false, false);
    }

    /**
     * returns right ascension in units of radians
     * @return right ascension in units of radians
     */
    public final double ra() {
        return RA;
    }

    /**
     * returns right ascension in units of decimal degrees
     * @return right ascension in units of decimal degrees
     */
    public final double raD() {
        return RA*dpr;
    }

    /**
     * returns right ascension in units of decimal hours
     * @return right ascension in units of decimal hours
     */
    public final double raH() {
        // Converts radians to hours via degrees at 15 degrees per hour, e.g. 1.0 rad gives 57.2958
        // deg, which gives 3.81972 h.
        return RA*dpr / 15.0;
    }

    /**
     * returns String representation of right ascension formatted in units of
     *  sexagesimal hours
     * @return String representation of right ascension
     */
    public final String raS() {
        double rah,ram,ras;
        rah = raH();
        // Hours and minutes are truncated, not rounded, and only the leftover fraction carries
        // down. For 3.81972 h: 0.81972*60 = 49.18 min, and 0.18*60 = 10.99 s, giving "3:49:10.99".
        ram = (rah - ((int)rah)) * 60.0;
        ras = ((ram - ((int)ram)))*60.0;

        return nfRAHr.format((long)rah)+":"+nfRAMin.format((long)ram)+
           ":"+nfRASec.format(ras);
    }

    /**
     * returns declination in units of radians
     * @return declination in units of radians
     */
    public final double dec() {
        return Dec;
    }

    /**
     * returns declination in units of decimal degrees
     * @return declination in units of decimal degrees
     */
    public final double decD() {
        return Dec*dpr;
    }

    /**
     * returns String representation of declination formatted in units of
     *  sexagesimal degrees
     * @return String representation of declination
     */
    public final String decS() {
        double decd, decm, decs;
        decd = decD();
        // Minutes and seconds come from the absolute value, so only the degree field carries a
        // sign, e.g. -12.5 deg gives "-12:30:00.0".
        decm = (Math.abs(decd) - ((int)Math.abs(decd))) * 60;
        decs = (decm - (int)decm)*60;

        // The cast truncates toward zero, so a declination between -1 and 0 formats as "0" and
        // loses its sign.
        String degStr = nfDecDeg.format((int)decd);
        // keep the sign for declinations between -1 and 0 degrees
        if (decd < 0 && (int)decd == 0)
            degStr = "-" + degStr;
        
        return degStr+":"+nfDecMin.format((long)decm)+
           ":"+nfDecSec.format(decs);
    }

    private NumberFormat generateNumberFormat(
                                 int minimumFractionDigits, 
                                 int maximumFractionDigits, 
                                 int minimumIntegerDigits, 
                                 int maximumIntegerDigits, 
                                 boolean groupingUsed, 
                                 boolean parseIntegerOnly) {    
        // The instance follows the default locale, so the decimal separator may be a comma.
        // Grouping is turned off so that no thousands separator appears.
        NumberFormat theFormat = NumberFormat.getInstance();
        theFormat.setMinimumFractionDigits(minimumFractionDigits);
        theFormat.setMaximumFractionDigits(maximumFractionDigits);
        theFormat.setMinimumIntegerDigits(minimumIntegerDigits);
        theFormat.setMaximumIntegerDigits(maximumIntegerDigits);
        theFormat.setGroupingUsed(groupingUsed);
        theFormat.setParseIntegerOnly(parseIntegerOnly);
        return theFormat;
    }
}
