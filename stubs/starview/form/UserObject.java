/*
 * Stand-in for the host program's type starview.form.UserObject; the host that embeds JIPA is
 * not part of this project. Its userData Vector commands JIPA's aperture overlay.
 */
package starview.form;

import java.io.Serializable;
import java.util.Vector;

public class UserObject implements Serializable {
    public Vector userData;
}
