package jipa;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Dialog asking for the URL of a FITS image to load.
 */
public class UrlDialog extends Dialog {
    public final static String CLASSNAME = "UrlDialog";
    public static boolean DEBUG = false;

    TextField urlField;
    Button load;
    Button cancel;

    /**
     * The text taken by Load; null after Cancel, a closed window or an empty field.
     */
    private String urlString;

    public UrlDialog(JIPACore core, String title, boolean modal) {
        super(core.frame, title, modal);

        setBackground(C.DEFAULT_BGRD);
        setLayout(new BorderLayout(10, 10));
        urlField = new TextField(C.DEFAULT_DSS_QUERY, C.LOADURLINITIALLEN);
        urlField.setForeground(C.DEFAULT_FGRD);
        // Input methods would add a window listener that keeps WINDOW_DESTROY from handleEvent.
        urlField.enableInputMethods(false);
        add("Center", urlField);

        Panel buttons = new Panel();
        load = new Button("Load");
        load.setForeground(C.DEFAULT_FGRD);
        cancel = new Button("Cancel");
        cancel.setForeground(C.DEFAULT_FGRD);
        buttons.add(load);
        buttons.add(cancel);
        add("South", buttons);

        resize(C.LOADURLDIALOGSZ);
    }

    public String getUrlString() {
        return urlString;
    }

    /**
     * Enter in the field acts as Load.
     */
    public boolean handleEvent(Event ev) {
        if (ev.id == Event.ACTION_EVENT && (ev.target == load || ev.target == urlField)) {
            urlString = urlField.getText().trim();
            if (urlString.length() == 0) urlString = null;
            if (DEBUG) System.out.println(CLASSNAME+".handleEvent: urlString="+urlString);
            hide();
        } else if ((ev.target == cancel && ev.id == Event.ACTION_EVENT) ||
                   ev.id == Event.WINDOW_DESTROY) {
            urlString = null;
            hide();
        }
        return super.handleEvent(ev);
    }
}
