/*
 * Example host: a stand-in for the host program that embeds JIPA as a bean, which is not part of
 * this project. It does the host's part and no more: it hands JIPA a FormInterface that prints
 * each pushed qualification, starts JIPA with its own command-line arguments, shows it, and then
 * reads overlay commands from standard input, one a line, until end of input:
 *   ADD <overlay URL> [<rotation in degrees> [<colour as #rrggbb>]]
 *   REMOVE <overlay URL>
 */
package starview.form;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import jipa.JIPA;

public class JIPAHost {
    public static void main(String[] args) throws Exception {
        JIPA jipa = new JIPA();
        jipa.setFormInterface(new FormInterface() {
            public void pushQualification(String name, String value, String column) {
                System.out.println("pushQualification(" + name + ", " + value + ", " + column + ")");
            }
        });
        jipa.setArgv(args);
        jipa.setVisible(true);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer st = new StringTokenizer(line);
            if (st.countTokens() < 2) continue;
            String action = st.nextToken();
            Vector userData = new Vector();
            userData.addElement(st.nextToken());
            userData.addElement(action);
            if (st.hasMoreTokens()) {
                userData.addElement("ROTATION");
                userData.addElement(Double.valueOf(st.nextToken()));
            }
            if (st.hasMoreTokens()) {
                userData.addElement("COLOR");
                userData.addElement(Color.decode(st.nextToken()));
            }
            UserObject userObject = new UserObject();
            userObject.userData = userData;
            jipa.setUserObject(userObject);
        }
        System.exit(0);
    }
}
