/*
 * Stand-in for the host program's type starview.form.FormInterface; the host that embeds JIPA
 * is not part of this project. JIPA pushes the sky position of a mouse click through it.
 */
package starview.form;

public interface FormInterface {
    /**
     * Hands a value to the host's query form.
     *
     * @param name qualification name, e.g. "_ra"
     * @param value the value, e.g. degrees as text
     * @param column the form column it belongs to, e.g. "ra"
     */
    void pushQualification(String name, String value, String column);
}
