// Stand-in for the host platform: a label's layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
}
