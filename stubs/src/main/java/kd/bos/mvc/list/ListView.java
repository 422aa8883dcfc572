// Stand-in for the host platform: a list form's view, with the entity it lists.
package kd.bos.mvc.list;

import kd.bos.stub.StubListView;

public class ListView extends StubListView {

    private String entityTypeId;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public ListView setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
        return this;
    }
}
