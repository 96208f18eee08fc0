/*
 * Builds a non-modal AWT dialog that edits the image display settings: zoom, palette, histogram
 * equalization, color inversion, horizontal and vertical flips, and the low and high palette
 * indices. handleEvent routes each control's event. The old* fields mirror what the controls show,
 * and the reset* fields keep the values read at construction, which Reset restores. In immediate
 * mode (the autoApply checkbox) a change reaches ImageCanvas, core or ColorObservable at once.
 * Otherwise it sets changeProc or changeZoom, and performChange sends it on Apply or when
 * immediate mode is switched on. Color settings leave the dialog through
 * ColorObservable.setValues, whose addressee argument tells observers which kind of update it is.
 */
package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Scrollbar;

/**
 *  Class defines AWT container dialog to control display colors
 */
public class ColorDialog extends Dialog {
    /**
     *  Class name
     */
    public final static String CLASSNAME =  "ColorDialog" ;
    /**
     *  debugging flag (default false)
     */
    public static boolean DEBUG = false;

    /**
     * Owner of the dialog's parent frame; supplies the starting flips and magnification and
     * receives every flip change.
     */
    private JIPACore core;

    // reference to ColorObservable
    private ColorObservable co;
    // reference to ColorGenerator
    private ColorGenerator cg;
    // reference to ImageCanvas
    private ImageCanvas ic;

    // AWT containers for top panel (top of window) to change zoom factor
    private Label zoomLbl, zoomCnt;
    private Scrollbar zoomScr;
    private GridBagLayout layZoom;
    private GridBagConstraints conZoom;
    private InsetPanel ipZoom;

    // AWT containers for main panel (middle of window) to specify
    // palette colors
    private ColorBar cb;
    private Choice tables;
    private Checkbox histoChk;
    private Checkbox invChk;
    private Checkbox flipXChk;
    private Checkbox flipYChk;
    private Label colmodel;
    private Scrollbar loScr, hiScr;
    private Label loLimLbl, hiLimLbl;
    private Label loLimCnt, hiLimCnt;
    private GridBagLayout layProc;
    private GridBagConstraints conProc;
    private InsetPanel ipProc;

    // AWT containers for bottom panel (bottom of window) for action buttons
    // (apply, reset, dismiss)
    private Checkbox autoApply;
    private Button apply;
    private Button reset;
    private Button dismiss;
    private GridBagLayout layAction;
    private GridBagConstraints conAction;
    private InsetPanel ipAction;

    // variables for storing reset settings and old settings
    private int resetChoice;
    /**
     * The old* fields hold the dialog's current, possibly unapplied values. Each handler compares
     * a control's state against its old* field, so an event that leaves the value unchanged sends
     * nothing.
     */
    private int oldChoice;
    private boolean resetEq;
    private boolean oldEq;
    private boolean resetInv;
    private boolean oldInv;
    private boolean resetFlipX;
    private boolean oldFlipX;
    private boolean resetFlipY;
    private boolean oldFlipY;
    private int resetLo;
    private int oldLo;
    private int resetHi;
    private int oldHi;
    private double resetZoom;
    private double oldZoom;
    /**
     * True means immediate mode. Every handler branches on this field rather than on the checkbox.
     */
    private boolean oldAutoApply;

    // state variables
    private boolean changeProc;
    /**
     * changeProc and changeZoom are set only in deferred mode. performChange clears them after
     * sending, and Reset clears them as well.
     */
    private boolean changeZoom;

    /**
     * The order of these names defines the palette indices, because the Choice index is passed
     * straight to setValues as the palette. The starting palette index must therefore lie within
     * 0..5 for tables.select to succeed.
     */
    private final static String[] names = { "B-W Linear", "Blue/White", 
                                "Grn-Red-Blu-Wht", "Red Temperature", 
                                "Blue/Green/Red/Yellow", "Std Gamma-II" };

    /**
     * Construct dialog
     * @param jc reference to JIPACore
     * @param co reference to ColorObservable
     * @param cg reference to ColorGenerator
     * @param ic reference to ImageCanvas
     */
    public ColorDialog(JIPACore jc, ColorObservable co, ColorGenerator cg, 
                        ImageCanvas ic) {
        // The false argument makes the dialog non-modal, so the main frame stays usable while it
        // is open.
        super(jc.frame, "Image Processing", false);

        core = jc;

        this.co = co;
        this.cg = cg;
        this.ic = ic;
        
        if ((co == null) || (cg == null) || (ic == null)) {
            System.err.println(
"ColorDialog.ColorDialog: INTERNAL ERROR - ColorObservable and/or "+
"ColorGenerator and/or ImageCanvas have NOT been instantiated "+ 
"=> ColorDialog disabled");
        }

        // The color bar draws from the same ColorGenerator and is laid out in the middle panel
        // under the palette choice.
        cb = new ColorBar(cg);

        // Each setting is copied into both its reset and old field. The reset copy stays fixed for
        // the dialog's lifetime and is what the Reset button restores.
        resetChoice = oldChoice = co.getPaletteIdx();
        resetEq = oldEq = co.getEqFlag();
        // Inversion is not read from co or core; it always starts off in both copies.
        oldInv = false;
        resetInv = false;
        resetFlipX = oldFlipX = core.getFlipX();
        resetFlipY = oldFlipY = core.getFlipY();
        resetLo = oldLo = co.getLoColorIdx();
        resetHi = oldHi = co.getHiColorIdx();
        resetZoom = oldZoom = ic.getZoom();
	// This second assignment replaces the value taken from ic.getZoom, so the starting and reset
	// zoom come from core.mag.
	resetZoom = oldZoom = core.mag;
        // Note that the Apply button is left enabled here whatever this default is; it is only
        // toggled when the checkbox changes.
        oldAutoApply = C.DEFAULT_AUTOAPPLY;
        changeProc = false;
        changeZoom = false;


        zoomLbl = new Label("Zoom [%]:");
        zoomLbl.setForeground(C.DEFAULT_FGRD);

        // The zoom is shown as a truncated integer percent: 1.5 shows "150" and 0.333 shows "33".
        zoomCnt = new Label(Integer.toString((int)(100.0*oldZoom)), 
Label.LEFT);
        zoomCnt.setForeground(C.DEFAULT_FGRD);
            
        // Scrollbar values are percent. Minimum 5 and maximum 501 with visible amount 1 allow
        // 5..500, so zoom 0.05 to 5.0 before the MINZOOM/MAXZOOM clamp in handleEvent.
        zoomScr = new Scrollbar(Scrollbar.HORIZONTAL, (int)(100.0*oldZoom), 
                               1, 5, 501);
        zoomScr.setPageIncrement(10);

        layZoom = new GridBagLayout();
        conZoom = new GridBagConstraints();
        ipZoom =  new InsetPanel(C.DIALOGINSETSZ, true);
        ipZoom.setLayout(layZoom);

        conZoom.insets = new Insets(4,4,4,4);
        conZoom.gridwidth = 1;
        conZoom.gridheight = 1;
        conZoom.gridx = 0;
        conZoom.gridy = 0;
        conZoom.anchor = GridBagConstraints.WEST;
        conZoom.fill = GridBagConstraints.HORIZONTAL;

        layZoom.setConstraints(zoomLbl, conZoom);
        ipZoom.add(zoomLbl);

        // The one constraints object is reused for every component, so settings carry over. Adding
        // the previous gridwidth to gridx moves each component into the next free column.
        conZoom.gridx += conZoom.gridwidth;
        conZoom.anchor = GridBagConstraints.CENTER;
        layZoom.setConstraints(zoomCnt, conZoom);
        ipZoom.add(zoomCnt);

        conZoom.gridx += conZoom.gridwidth;
        // The scrollbar spans two columns and, with weightx 1.0, takes all extra width in the zoom
        // row.
        conZoom.gridwidth= 2;
        conZoom.weightx = 1.0;
        conZoom.anchor = GridBagConstraints.EAST;
        layZoom.setConstraints(zoomScr, conZoom);
        ipZoom.add(zoomScr);


        tables = new Choice();
        tables.setForeground(C.DEFAULT_FGRD);

        colmodel = new Label("Palette:");
        colmodel.setForeground(C.DEFAULT_FGRD);

        histoChk = new Checkbox();
        histoChk.setLabel("Histogram Eq.");
        histoChk.setForeground(C.DEFAULT_FGRD);
        histoChk.setState(oldEq);

        invChk = new Checkbox();
        invChk.setLabel("Invert Colors");
        invChk.setForeground(C.DEFAULT_FGRD);
        invChk.setState(oldInv);

        flipXChk = new Checkbox();
        flipXChk.setLabel("Flip Horizontal");
        flipXChk.setForeground(C.DEFAULT_FGRD);
        flipXChk.setState(oldFlipX);

        flipYChk = new Checkbox();
        flipYChk.setLabel("Flip Vertical");
        flipYChk.setForeground(C.DEFAULT_FGRD);
        flipYChk.setState(oldFlipY);

        // Minimum 0, maximum PALETTESZ and visible amount 1 give reachable indices 0..255, one
        // per palette entry.
        loScr = new Scrollbar(Scrollbar.HORIZONTAL, oldLo, 1, 0, C.PALETTESZ);
        hiScr = new Scrollbar(Scrollbar.HORIZONTAL, oldHi, 1, 0, C.PALETTESZ);
        loScr.setPageIncrement(10);
        hiScr.setPageIncrement(10);

        loLimLbl =  new Label("LowIdx:");
        hiLimLbl = new Label("HighIdx:");
        loLimCnt =  new Label(Integer.toString(oldLo), Label.LEFT);
        hiLimCnt = new Label(Integer.toString(oldHi), Label.LEFT);

        loLimLbl.setForeground(C.DEFAULT_FGRD);
        hiLimLbl.setForeground(C.DEFAULT_FGRD);
        loLimCnt.setForeground(C.DEFAULT_FGRD);
        hiLimCnt.setForeground(C.DEFAULT_FGRD);

        layProc = new GridBagLayout();
        conProc = new GridBagConstraints();    
        ipProc = new InsetPanel(C.DIALOGINSETSZ, true);
        ipProc.setLayout(layProc);

        conProc.insets = new Insets(4,4,4,4);
        conProc.gridwidth = 1;
        conProc.gridheight = 1;
        conProc.gridx = 0;
        conProc.gridy = 0;
        conProc.anchor = GridBagConstraints.EAST;
        conProc.fill = GridBagConstraints.HORIZONTAL;

        layProc.setConstraints(colmodel, conProc);
        ipProc.add(colmodel);

        conProc.gridx += conProc.gridwidth;
        conProc.gridwidth = 3;
        conProc.anchor = GridBagConstraints.WEST;
        layProc.setConstraints(tables, conProc);
        // Items are added in names order so that a Choice index equals a palette index. select is
        // called only after the items exist.
        for (int j = 0; j < names.length; j++) {
            tables.addItem(names[j]);
        }
        tables.select(oldChoice);
        ipProc.add(tables);           
      
        conProc.gridx = 0;
        conProc.gridy++;
        conProc.gridwidth = 4;
        conProc.anchor = GridBagConstraints.CENTER;
        conProc.fill = GridBagConstraints.NONE;
        // Fill NONE keeps the color bar at the size set just below, centered across all four
        // columns.
        layProc.setConstraints(cb, conProc);
        cb.resize(C.COLORBARSZ);
        ipProc.add(cb); 

        // Sends the starting settings to every observer of co with addressee OBS_ALL while the
        // dialog is still being built.
        co.setValues(C.OBS_ALL, oldChoice, oldEq, oldLo, oldHi);
    
        // Row 2 holds the two scrollbars, two columns each, with no extra width. The following
        // rows hold the limit labels and then two rows of checkboxes.
        conProc.weightx = 0;
        conProc.gridx = 0;
        conProc.gridy++;
        conProc.gridwidth = 2;
        conProc.anchor = GridBagConstraints.CENTER;
        conProc.fill = GridBagConstraints.HORIZONTAL;
        layProc.setConstraints(loScr, conProc);
        ipProc.add(loScr);
            
        conProc.gridx += conProc.gridwidth;
        layProc.setConstraints(hiScr, conProc);
        ipProc.add(hiScr);
    
        // The label row uses one column per label, and each gets an equal share of extra width.
        conProc.weightx = 1.0;
        conProc.gridx = 0;
        conProc.gridy++;
        conProc.gridwidth = 1;
        conProc.anchor = GridBagConstraints.WEST;
        layProc.setConstraints(loLimLbl, conProc);
        ipProc.add(loLimLbl);

        conProc.gridx++;
        layProc.setConstraints(loLimCnt, conProc);
        ipProc.add(loLimCnt);

        conProc.gridx++;
        layProc.setConstraints(hiLimLbl, conProc);
        ipProc.add(hiLimLbl);

        conProc.gridx++;
        layProc.setConstraints(hiLimCnt, conProc);
        ipProc.add(hiLimCnt);

        conProc.gridx = 0;
        conProc.gridy++;
        conProc.gridwidth = 2;
        layProc.setConstraints(histoChk, conProc);
        ipProc.add(histoChk);

        conProc.gridx += conProc.gridwidth;
        layProc.setConstraints(flipXChk, conProc);
        ipProc.add(flipXChk);

        // gridwidth is still 2 from the row above, so invChk and flipYChk line up under histoChk
        // and flipXChk.
        conProc.gridx = 0;
        conProc.gridy++;
        layProc.setConstraints(invChk, conProc);
        ipProc.add(invChk);

        conProc.gridx += conProc.gridwidth;
        layProc.setConstraints(flipYChk, conProc);
        ipProc.add(flipYChk);

        autoApply = new Checkbox();
        autoApply.setLabel("Immediate Update (CPU intense!)");
        autoApply.setForeground(C.DEFAULT_FGRD);
        autoApply.setState(oldAutoApply);

        apply = new Button("Apply");
        apply.setForeground(C.DEFAULT_FGRD);

        reset = new Button("Reset");
        reset.setForeground(C.DEFAULT_FGRD);

        dismiss = new Button("Dismiss");
        dismiss.setForeground(C.DEFAULT_FGRD);

        layAction = new GridBagLayout();
        conAction = new GridBagConstraints();
        ipAction = new InsetPanel(C.DIALOGINSETSZ, true);
        ipAction.setLayout(layAction);

        conAction.insets = new Insets(4,4,4,4);
        conAction.weightx = 1.0;
        // The autoApply checkbox spans all three columns of row 0. Apply, Reset and Dismiss share
        // row 1, anchored left, center and right.
        conAction.gridwidth = 3;
        conAction.gridheight = 1;
        conAction.gridx = 0;
        conAction.gridy = 0;
        conAction.anchor = GridBagConstraints.WEST;
        conAction.fill = GridBagConstraints.HORIZONTAL;

        layAction.setConstraints(autoApply, conAction);
        ipAction.add(autoApply);

        conAction.gridwidth = 1;
        conAction.gridx = 0;
        conAction.gridy++;
        layAction.setConstraints(apply, conAction);
        ipAction.add(apply);

        conAction.gridx += conAction.gridwidth;
        conAction.anchor = GridBagConstraints.CENTER;
        layAction.setConstraints(reset, conAction);
        ipAction.add(reset);

        conAction.gridx += conAction.gridwidth;
        conAction.anchor = GridBagConstraints.EAST;
        layAction.setConstraints(dismiss, conAction);
        ipAction.add(dismiss);

        setBackground(C.DEFAULT_BGRD);

        setLayout(new BorderLayout(0,0));

        // BorderLayout stacks the three panels: zoom at the top, processing controls in the
        // middle, action buttons at the bottom.
        add("North", ipZoom);
        add("Center", ipProc);
        add("South", ipAction);


        resize(C.IMGPROCDIALOGSZ);
    
    }
    
    /**
     * Method has overridden version of <code> handleEvent</code>
     */
    public boolean handleEvent(Event e) {

        // Exactly one branch runs per event, chosen by its target. Every event, handled or not, is
        // then passed to Dialog.handleEvent, whose result is returned.
        if (e.target == zoomScr) {
            // The scrollbar value is a percent, e.g. 150 becomes a zoom factor of 1.5. It is
            // clamped to the same MINZOOM..MAXZOOM range the scrollbar allows.
            double tmp = 0.01*(zoomScr.getValue());
            if (tmp < C.MINZOOM)
                tmp = C.MINZOOM;
            if (tmp > C.MAXZOOM)
                tmp = C.MAXZOOM;
            // The 0.005 threshold lets any whole-percent step through (150 to 151 differs by 0.01)
            // and filters repeated events that carry the same value.
            if (Math.abs(tmp - oldZoom) > 0.005) {
                oldZoom = tmp;
                zoomCnt.setText(Integer.toString((int)(100.0*oldZoom)));
                // In immediate mode the canvas zooms now. Otherwise only the flag is set, and
                // performChange later passes oldZoom to the canvas.
                if (oldAutoApply)
                    ic.setZoom(oldZoom);
                else
                    changeZoom = true;
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: new zoom factor="+oldZoom);
            }
            
        }
        else if (e.target == tables) {

            // Reselecting the current palette gives the same index and is ignored.
            if (tables.getSelectedIndex() != oldChoice) {
                oldChoice = tables.getSelectedIndex();
                // Immediate mode notifies with addressee OBS_ALL. Deferred mode still notifies at
                // once, but with addressee OBS_COLORBAR, and marks the change so that Apply later
                // sends the full update with addressee OBS_IMAGECANVAS.
                if (oldAutoApply)
                    co.setValues(C.OBS_ALL, oldChoice, oldEq, oldLo, oldHi);
                else{
                    co.setValues(C.OBS_COLORBAR, oldChoice, oldEq, oldLo, oldHi);
                    changeProc = true;
                }
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: selected palette="+oldChoice);
            }
        }
        else if (e.target == histoChk) {
            if (histoChk.getState() != oldEq) {
                oldEq = histoChk.getState();
                // Equalization changes are sent (OBS_IMAGECANVAS) only in immediate mode. In
                // deferred mode they wait for Apply.
                if (oldAutoApply)
                    co.setValues(C.OBS_IMAGECANVAS, oldChoice, oldEq, oldLo, oldHi);
                else
                    changeProc = true;
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: Eq. flag="+oldEq);
            }
        }
        else if (e.target == invChk) {
            if (invChk.getState() != oldInv) {
                oldInv = invChk.getState();

                // Inverting mirrors both limits across 0..255: lo 10 and hi 200 become 245 and 55,
                // so lo can end above hi. Toggling again restores 10 and 200.
                oldLo = 255 - oldLo;
                oldHi = 255 - oldHi;

                // The scrollbars and labels are updated so that they show the mirrored limits that
                // are about to be sent.
                loScr.setValue(oldLo);
                loLimCnt.setText(Integer.toString(oldLo));
                hiScr.setValue(oldHi);
                hiLimCnt.setText(Integer.toString(oldHi));

                // Same split as for the palette: OBS_ALL at once, or a colorbar-only preview plus
                // a pending change for Apply.
                if (oldAutoApply)
                    co.setValues(C.OBS_ALL, oldChoice, oldEq, oldLo, oldHi);
                else {
                    co.setValues(C.OBS_COLORBAR, oldChoice, oldEq, oldLo, oldHi);
                    changeProc = true;
                }
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: Inv. flag="+oldInv);
            }
        }
        else if (e.target == flipXChk) {
            if (flipXChk.getState() != oldFlipX) {
                oldFlipX = flipXChk.getState();
                // In immediate mode the flip is stored in core first, then an OBS_IMAGECANVAS
                // update with the unchanged color values lets the canvas redraw with it. In
                // deferred mode performChange passes both flips via setFlipXY.
                if (oldAutoApply) {
                    core.setFlipX(oldFlipX);
                    co.setValues(C.OBS_IMAGECANVAS, oldChoice, oldEq, oldLo, oldHi);
                }
                else
                    changeProc = true;
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: Flip X="+oldFlipX);
            }
        }
        else if (e.target == flipYChk) {
            if (flipYChk.getState() != oldFlipY) {
                oldFlipY = flipYChk.getState();
                // Mirrors the horizontal flip branch for the vertical axis.
                if (oldAutoApply) {
                    core.setFlipY(oldFlipY);
                    co.setValues(C.OBS_IMAGECANVAS, oldChoice, oldEq, oldLo, oldHi);
                }
                else
                    changeProc = true;
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: Flip Y="+oldFlipY);
            }
        }
        else if (e.target == loScr) {
            if (loScr.getValue() != oldLo) {
                oldLo = loScr.getValue();
                // Caps the index at 255 whatever value the scrollbar reports. The label and
                // notifications use the capped value.
                oldLo = Math.min(loScr.getValue(), 255);
                loLimCnt.setText(Integer.toString(oldLo));
                if (oldAutoApply)
                    co.setValues(C.OBS_ALL, oldChoice, oldEq, oldLo, oldHi);
                else {
                    co.setValues(C.OBS_COLORBAR, oldChoice, oldEq, oldLo, oldHi);
                    changeProc = true;
                }
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: low index="+oldLo);
            }
        }
        else if (e.target == hiScr) {
            if (hiScr.getValue() != oldHi) {
                // Same 255 cap as for the low index.
                oldHi = Math.min(hiScr.getValue(), 255);
                hiLimCnt.setText(Integer.toString(oldHi));
                if (oldAutoApply)
                    co.setValues(C.OBS_ALL, oldChoice, oldEq, oldLo, oldHi);
                else {
                    co.setValues(C.OBS_COLORBAR, oldChoice, oldEq, oldLo, oldHi);
                    changeProc = true;
                }
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: high index="+oldHi);
            }
        }
        else if (e.target == autoApply) {
            if (autoApply.getState() != oldAutoApply) {
                oldAutoApply = autoApply.getState();
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: autoApply="+oldAutoApply);
                // Apply is only meaningful in deferred mode, so it is disabled while immediate
                // mode is on.
                if (oldAutoApply)
                    apply.disable();
                else
                    apply.enable();
                // Switching immediate mode on sends any changes still pending from deferred mode
                // at once.
                performChange();
            }
        }
        else if (e.target == apply) {
            // Only the button's action event applies; other events aimed at the button fall
            // through to the superclass.
            if (e.id == Event.ACTION_EVENT)
                performChange();
        }
        else if (e.target == reset) {
            if (e.id == Event.ACTION_EVENT) {
                if (DEBUG)
                    System.out.println(
"ColorDialog.handleEvent: pressed reset button");

                // Zoom is restored and applied to the canvas directly in either mode, and any
                // pending zoom change is dropped.
                if (resetZoom != oldZoom) {
                    oldZoom = resetZoom;
                    zoomCnt.setText(Integer.toString((int)(100.0*resetZoom)));
                    zoomScr.setValue((int)(100.0 * resetZoom));
                    ic.setZoom(oldZoom);
                    changeZoom = false;
                }

                // Processing settings are restored only if at least one differs from its reset
                // value. In that case every control and every old* field is rewritten together.
                if ((resetChoice != oldChoice) || (resetEq != oldEq) || 
                    (resetInv != oldInv) || 
                    (resetFlipX != oldFlipX) || (resetFlipY != oldFlipY) ||
                     (resetLo != oldLo)   || (resetHi != oldHi)) {
                    oldChoice = resetChoice;
                    oldEq = resetEq;
                    oldInv = resetInv;
                    oldFlipX = resetFlipX;
                    oldFlipY = resetFlipY;
                    oldLo = resetLo;
                    oldHi = resetHi;

                    tables.select(resetChoice);
                    histoChk.setState(resetEq);
                    invChk.setState(resetInv);
                    flipXChk.setState(resetFlipX);
                    flipYChk.setState(resetFlipY);
                    loLimCnt.setText(Integer.toString(resetLo));
                    hiLimCnt.setText(Integer.toString(resetHi));
                    loScr.setValue(resetLo);
                    hiScr.setValue(resetHi);
                    // Reset always leaves the dialog in deferred mode. This checks the checkbox,
                    // turns it off, syncs oldAutoApply and re-enables Apply.
                    if (autoApply.getState()) {
                        autoApply.setState(false);
                        oldAutoApply = false;
                        apply.enable();
                    }
                    // The restored flips go to core before co notifies with addressee OBS_ALL, and
                    // the pending processing change is then discarded.
                    core.setFlipXY(resetFlipX, resetFlipY);
                    co.setValues(C.OBS_ALL, oldChoice, oldEq, oldLo, oldHi);
                    changeProc = false;
                }
            }
        }
        else if (((e.target == dismiss) && (e.id == Event.ACTION_EVENT)) ||
                  (e.id == Event.WINDOW_DESTROY)) {
            // hide keeps the dialog and its state, so it can be shown again with the same
            // settings. WINDOW_DESTROY from the window's close control takes the same path.
            hide();
        }
        return super.handleEvent(e);
    }

    /**
     * Sends pending deferred changes: first processing, then zoom. Each flag is cleared after
     * sending, so a second Apply with no new edits sends nothing.
     */
    private void performChange() {

        if (changeProc) {
            if (DEBUG)
                System.out.println(
"ColorDialog.performChange: informing ColorProducer");
            // The flips go to core before the OBS_IMAGECANVAS notification, so the update uses the
            // current flip state.
            core.setFlipXY(oldFlipX, oldFlipY);
            co.setValues(C.OBS_IMAGECANVAS, oldChoice, oldEq, oldLo, oldHi);
            changeProc = false;
        }
        if (changeZoom) {
            if (DEBUG)
                System.out.println(
"ColorDialog.performChange: informing ImageCanvas of zoom change");
            ic.setZoom(oldZoom);
            changeZoom = false;
        }
    }

    /**
     * Method has overridden version of keyDown
     */
    public boolean keyDown(Event e, int key) {
        if (DEBUG)
            System.out.println("ColorDialog.keyDown: key="+key);
        // 'p' or 'P' closes the dialog by feeding a synthetic ACTION_EVENT for the Dismiss button
        // through handleEvent. Other keys return false, leaving them unconsumed.
        if ((key == 'p') || (key == 'P'))
            return handleEvent(new Event(dismiss, Event.ACTION_EVENT, null));
        return false;
    }

}
