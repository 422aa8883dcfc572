// Stand-in for the host platform: a date field; keeps its display format and date limits.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {

    private String formatString = "yyyy-MM-dd";
    private Date maxDate;
    private Date minDate;

    public DateEdit(String key) {
        super(key);
    }

    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
