// Stand-in for the host platform: the base of HR edit-form plug-ins, which listen to button clicks.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.control.events.ClickListener;

public class HRDataBaseEdit implements ClickListener {
}
