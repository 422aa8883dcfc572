// Stand-in for the host platform: the margin part of a control's style.
package kd.bos.metadata.form;

public class Margin extends Sides {
}
