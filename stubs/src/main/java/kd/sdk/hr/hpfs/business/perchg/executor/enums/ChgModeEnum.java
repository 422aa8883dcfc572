// Stand-in for the host platform: the change modes of a personnel change.
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgModeEnum {
    ADD_NEW("addnew");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
