// Stand-in for the host platform: the border part of a control's style.
package kd.bos.metadata.form;

public class Border extends Sides {
}
