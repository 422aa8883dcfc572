// Stand-in for the host platform: the kinds of application parameter of the HR file platform.
package kd.hr.hpfs.common.enums;

public enum AppParamEnum {
    COMMON
}
