/*
 * Holds two lists for one employee file: its superiors and the charge persons of its department.
 */
package kd.hr.hspm.common.constants.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The superiors and the department charge persons of an employee file.
 */
public class FileRelationModel {

    /**
     * Both lists start empty, so a reader gets a list and not null until a setter passes null.
     */
    private List<Object> superList = new ArrayList<>();
    private List<Object> depChargeInfoList = new ArrayList<>();

    public List<Object> getSuperList() {
        return superList;
    }

    /**
     * Replaces the list itself rather than copying its entries.
     */
    public void setSuperList(List<Object> superList) {
        this.superList = superList;
    }

    public List<Object> getDepChargeInfoList() {
        return depChargeInfoList;
    }

    public void setDepChargeInfoList(List<Object> depChargeInfoList) {
        this.depChargeInfoList = depChargeInfoList;
    }
}
