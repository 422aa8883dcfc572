// Stand-in for the host platform: a field property holding a date without time.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {

    public DateProp(String name) {
        super(name);
    }
}
