// Stand-in for the host platform: a date field; keeps its display format and latest date.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {

    private String formatString = "yyyy-MM-dd";
    private Date maxDate;

    public DateEdit(String key) {
        super(key);
    }

    public String getFormatString() {
        return formatString;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
    }
}
