/*
 * Exercises ValueConvertHelper in both directions. showString turns a stored change value into
 * display text according to a type code. setValue writes a string back into a row's property
 * according to a type. A combo property added to the cached entity metadata and a saved country
 * row give both methods something to resolve against.
 */
package kd.hr.hspm.business.helper;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;

public class ValueConvertHelperTest {

    @Test
    public void storedChangeValuesAreShownAndWrittenBack() {
        Store.clear();
        // The combo's value list is added to the cached entity type, so showString can map "2" to
        // its caption.
        EntityMetadataCache.getDataEntityType("hspm_vchperson").getProperties().add(new ComboProp("gender",
            Arrays.asList(new ValueMapItem("1", new LocaleString("男")), new ValueMapItem("2", new LocaleString("女")))));
        String china = String.valueOf(id(save("bd_country", "name", "中国", "number", "CN")));
        // GregorianCalendar months start at zero, so (2024, 2, 7) is March 7, and the time of day
        // is dropped when the value is shown as 2024-03-07.
        String day = String.valueOf(new GregorianCalendar(2024, 2, 7, 15, 30).getTimeInMillis());

        // Traced by type code: 4 maps a combo value to its caption and returns an unmapped "9"
        // unchanged. 5 formats milliseconds as a date, and 9 shows "true" as 是. 10 looks the id up
        // in the named base data entity and returns "5" as given when no row matches. With code
        // 99, the id comes back unchanged.
        assertEquals("女|9|2024-03-07|是|中国|5|" + china, String.join("|",
            ValueConvertHelper.showString("hspm_vchperson", "gender", "4", null, "2"),
            ValueConvertHelper.showString("hspm_vchperson", "gender", "4", null, "9"),
            ValueConvertHelper.showString("hspm_vchperson", "birthday", "5", null, day),
            ValueConvertHelper.showString("hspm_vchperson", "married", "9", null, "true"),
            ValueConvertHelper.showString("hspm_vchperson", "country", "10", "bd_country", china),
            ValueConvertHelper.showString("hspm_vchperson", "country", "10", "bd_country", "5"),
            ValueConvertHelper.showString("hspm_vchperson", "country", "99", null, china)));

        // Each field starts with a value that the setValue calls below must replace.
        DynamicObject row = create("hspm_vchperson", "birthday", new Timestamp(0L), "married", true, "remark", "x",
            "country", create("bd_country", "id", 1L));
        // The type argument may be a property class name such as DateProp or a code such as "9",
        // and the millisecond string becomes a Timestamp.
        ValueConvertHelper.setValue(row, "birthday", "DateProp", day);
        ValueConvertHelper.setValue(row, "married", "9", "false");
        // The country is set from its id string and resolves to the saved row, whose name the
        // later check reads through country.name.
        ValueConvertHelper.setValue(row, "country", "BasedataProp", china);
        // An empty string clears the text field to null rather than storing an empty value.
        ValueConvertHelper.setValue(row, "remark", "TextProp", "");
        assertEquals(new Timestamp(Long.parseLong(day)), row.get("birthday"));
        assertEquals("false|中国", row.get("married") + "|" + row.getString("country.name"));
        assertNull(row.get("remark"));
        // A type name it cannot match is refused with a KDBizException instead of being ignored.
        try {
            ValueConvertHelper.setValue(row, "remark", "NoSuchProp", "x");
            fail();
        } catch (KDBizException e) {
            assertEquals("找不到该数据类型。", e.getMessage());
        }
    }
}
