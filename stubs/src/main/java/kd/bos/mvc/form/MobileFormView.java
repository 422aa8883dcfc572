// Stand-in for the host platform: the view of a form opened on a mobile client.
package kd.bos.mvc.form;

import kd.bos.stub.StubView;

public class MobileFormView extends StubView {
}
