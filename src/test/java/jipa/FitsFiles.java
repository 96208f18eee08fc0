package jipa;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextArea;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/** Builds FITS files for the tests, and waits for the program's threads and dialogs. */
final class FitsFiles {

    /** One header unit from key, value pairs; END and the padding to 2880 bytes are added. */
    static byte[] header(Object... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String value;
            if (v instanceof Boolean) value = String.format("%20s", (Boolean) v ? "T" : "F");
            else if (v instanceof String) value = String.format("'%-8s'", v);
            else value = String.format("%20s", v);
            sb.append(String.format("%-80s", String.format("%-8s= %s", keyValues[i], value)));
        }
        sb.append(String.format("%-80s", "END"));
        while (sb.length() % 2880 != 0) sb.append(' ');
        return sb.toString().getBytes();
    }

    /** Big-endian pixel data of the given BITPIX, padded to 2880 bytes. */
    static byte[] data(int bitpix, double... values) {
        ByteBuffer bb = ByteBuffer.allocate(((values.length * Math.abs(bitpix) / 8 + 2879) / 2880) * 2880);
        for (double v : values) {
            switch (bitpix) {
            case 8: bb.put((byte) v); break;
            case 16: bb.putShort((short) v); break;
            case 32: bb.putInt((int) v); break;
            case -32: bb.putFloat((float) v); break;
            default: bb.putDouble(v);
            }
        }
        return bb.array();
    }

    /** A primary header for a w x h image, followed by more key, value pairs. */
    static byte[] image(int bitpix, int w, int h, Object... more) {
        Object[] kv = new Object[10 + more.length];
        Object[] first = { "SIMPLE", true, "BITPIX", bitpix, "NAXIS", 2, "NAXIS1", w, "NAXIS2", h };
        System.arraycopy(first, 0, kv, 0, 10);
        System.arraycopy(more, 0, kv, 10, more.length);
        return header(kv);
    }

    static File write(boolean gzip, byte[]... parts) throws IOException {
        File f = File.createTempFile("jipa", gzip ? ".fits.gz" : ".fits");
        f.deleteOnExit();
        try (OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(f)) : new FileOutputStream(f)) {
            for (byte[] p : parts) out.write(p);
        }
        return f;
    }

    static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    /** Waits until a thread has entered the modal loop of Dialog.show, so the dialog can be closed. */
    static void waitForModalLoop() {
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(
            e -> e.getKey().getState() == Thread.State.WAITING && Arrays.stream(e.getValue()).anyMatch(
                f -> f.getClassName().equals("java.awt.WaitDispatchSupport"))));
    }

    /** Waits for the modal error dialog of the status line, closes it and returns its text. */
    static String dismissError() {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && "ERROR".equals(((Dialog) w).getTitle()))
                    found[0] = (Dialog) w;
            return found[0] != null;
        });
        String text = find(found[0], TextArea.class).getText();
        waitForModalLoop();
        found[0].dispose();
        return text;
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
