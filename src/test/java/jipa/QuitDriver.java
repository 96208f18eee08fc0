package jipa;

import java.awt.Event;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

/**
 * Test helper run in its own process: starts JIPA stand-alone, then quits it through File > Quit
 * ("quit") or by closing its window ("close"). Exit status 3 means the program ran on.
 */
public class QuitDriver {
    public static void main(String[] args) throws Exception {
        JIPA.main(new String[0]);
        JIPAFrame frame = null;
        while (frame == null) {
            Thread.sleep(50);
            for (Frame f : Frame.getFrames())
                if (f instanceof JIPAFrame && f.isShowing()) frame = (JIPAFrame) f;
        }
        if (args[0].equals("quit")) {
            MenuItem quit = ((JIPAMenuBar) frame.getMenuBar()).quit;
            quit.postEvent(new Event(quit, Event.ACTION_EVENT, quit.getLabel()));
        } else {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
        Thread.sleep(10000);
        System.exit(3);
    }
}
