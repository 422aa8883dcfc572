// Stand-in for the host platform: what a mobile list form is opened with.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
