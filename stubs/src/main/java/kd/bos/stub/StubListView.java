// Stand-in for the host platform: an in-memory list view with a focused row.
package kd.bos.stub;

import kd.bos.list.IListView;

public class StubListView extends StubView implements IListView {

    private Object focusRowPkId;

    public StubListView setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
        return this;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }
}
