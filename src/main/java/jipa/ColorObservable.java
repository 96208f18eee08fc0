package jipa;

import java.io.Serializable;
import java.util.Observable;

/**
 *  Class defines Observable class sending color settings to its observers
 */
public class ColorObservable extends Observable implements Serializable  {
    /**
     *  Class name
     */
    public final static String CLASSNAME =  "ColorObservable" ;
    /**
     *  debugging flag (default false)
     */
    public static boolean DEBUG = false;

    /**
     * The addressee is sent along with each update so observers can tell what kind of update it
     * is. It is C.DEFAULT_ADDRESSEE until setValues is first called.
     */
    private int addressee;
    private int paletteIdx;
    private boolean eqFlag;
    private int loColorIdx;
    private int hiColorIdx;

    public ColorObservable(boolean eqFlag) {
        super();
        if (DEBUG)
            System.out.println("ColorObservable.ColorObservable: ");
        addressee = C.DEFAULT_ADDRESSEE;
        paletteIdx = C.DEFAULT_PALETTE;
        loColorIdx = C.DEFAULT_LO_COLOR_IDX;
        hiColorIdx = C.DEFAULT_HI_COLOR_IDX;
        this.eqFlag = eqFlag;
    }

    public int getAddressee() {
        return addressee;
    }

    public int getPaletteIdx() {
        return paletteIdx;
    }

    public boolean getEqFlag() {
        return eqFlag;
    }

    public int getLoColorIdx() {
        return loColorIdx;
    }

    public int getHiColorIdx() {
        return hiColorIdx;
    }

    /**
     * Every call notifies all observers, even when the values are unchanged.
     */
    public void setValues(int addressee, int palette, boolean eq, int lo, int hi) {
        this.addressee = addressee;
        paletteIdx = palette;
        eqFlag = eq;
        loColorIdx = lo;
        hiColorIdx = hi;
        if (DEBUG) {
            System.out.println("ColorObservable.setValues: addressee="+addressee);
            System.out.println("ColorObservable.setValues: paletteIdx="+paletteIdx);
            System.out.println("ColorObservable.setValues: eqFlag="+eqFlag);
            System.out.println("ColorObservable.setValues: loColorIdx="+loColorIdx);
            System.out.println("ColorObservable.setValues: hiColorIdx="+hiColorIdx);
            System.out.println("ColorObservable.setValues: notifying Observers");
        }
        // Observable.notifyObservers does nothing unless setChanged was called first. The
        // observable passes itself, so observers read all values through the getters.
        setChanged();
        notifyObservers(this);
    }
}
