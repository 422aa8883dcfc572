// Stand-in for the host platform: the request of a batch version change.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

/**
 * A batch version change request; setEffImmediately, setAtomicTrans and setEventId discard their
 * arguments.
 */
public class HisVersionParamListBo {

    private Long mainBoId;
    private String mainEntityNumber;
    private List<HisVersionParamBo> listHisVersionParamBo;

    public void setEffImmediately(boolean effImmediately) {
    }

    public void setAtomicTrans(boolean atomicTrans) {
    }

    public void setEventId(long eventId) {
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }

    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }

    public List<HisVersionParamBo> getListHisVersionParamBo() {
        return listHisVersionParamBo;
    }

    public void setListHisVersionParamBo(List<HisVersionParamBo> listHisVersionParamBo) {
        this.listHisVersionParamBo = listHisVersionParamBo;
    }
}
