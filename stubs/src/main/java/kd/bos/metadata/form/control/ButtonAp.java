// Stand-in for the host platform: a button's layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp {
}
