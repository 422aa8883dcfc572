// Stand-in for the host platform: the padding part of a control's style.
package kd.bos.metadata.form;

public class Padding extends Sides {
}
