// Stand-in for the host platform: what a mobile bill is opened with.
package kd.bos.bill;

import kd.bos.form.MobileFormShowParameter;

public class MobileBillShowParameter extends MobileFormShowParameter {
}
