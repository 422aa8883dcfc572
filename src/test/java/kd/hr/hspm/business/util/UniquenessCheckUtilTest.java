/*
 * Tests that UniquenessCheckUtil rejects a phone, personal e-mail or credential number already
 * held by Anna, whose employee row points at the working status. It accepts a person's own values,
 * Ben's values (his row points at left), another credential type and empty input. setUp rebuilds
 * the records before each test, and text() flattens each result to "item1 item2" for comparison.
 */
package kd.hr.hspm.business.util;

import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class UniquenessCheckUtilTest {

    private long anna;
    private long ben;
    private long annaCard;

    @Before
    public void setUp() {
        // Store is static, so rows saved by an earlier test would otherwise remain and change the
        // duplicate checks.
        Store.clear();
        DynamicObject working = save("hbss_laborrelstatus", "labrelstatusprd", 1010L);
        DynamicObject left = save("hbss_laborrelstatus", "labrelstatusprd", 1030L);
        anna = id(save("hrpi_person", "name", "Anna", "number", "E001"));
        ben = id(save("hrpi_person", "name", "Ben", "number", "E002"));
        for (Object[] e : new Object[][] {{anna, working}, {ben, left}}) {
            save("hrpi_employee", "person", Store.get("hrpi_person", e[0]), "laborrelstatus", e[1], "businessstatus", "1",
                "iscurrentversion", "1", "datastatus", "1");
        }
        save("hrpi_percontact", "person", anna, "phone", "138", "peremail", "a@x.cn", "iscurrentversion", "1", "datastatus", "1");
        save("hrpi_percontact", "person", ben, "phone", "139", "peremail", "b@x.cn", "iscurrentversion", "1", "datastatus", "1");
        annaCard = id(save("hrpi_percre", "person", anna, "credentialstype", 1L, "number", "110", "iscurrentversion", "1", "datastatus", "1"));
    }

    private static String text(Tuple<Boolean, String> result) {
        return result.getItem1() + " " + result.getItem2();
    }

    @Test
    public void phoneEmailAndCardNumberMustNotBelongToAnotherOnBoardEmployee() {
        // The e-mail call with false expects a message naming no employee, unlike the phone and
        // card calls with true.
        assertEquals("false 手机号码与员工（姓名：Anna，工号：E001）重复，请修改。", text(UniquenessCheckUtil.checkPhone(99L, "138", true)));
        assertEquals("false “个人电子邮箱”与在职人员数据重复，请修改。", text(UniquenessCheckUtil.checkPerEmail(99L, "a@x.cn", false)));
        assertEquals("false 证件号码与员工（姓名：Anna，工号：E001）重复，请修改。", text(UniquenessCheckUtil.checkCardNo(5L, 0L, "110", true)));
    }

    @Test
    public void ownValuesLeaversOtherTypesAndEmptyInputPass() {
        assertEquals("true success", text(UniquenessCheckUtil.checkPhone(anna, "138", true)));
        assertEquals("true success", text(UniquenessCheckUtil.checkPhone(99L, "139", true)));
        // The same e-mail passes with person id 0 and true, where id 99 with false failed.
        assertEquals("true success", text(UniquenessCheckUtil.checkPerEmail(0L, "a@x.cn", true)));
        assertEquals("true success", text(UniquenessCheckUtil.checkPhone(99L, "", true)));
        // Anna's card id as first argument passes, since the matching record is its own.
        assertEquals("true success", text(UniquenessCheckUtil.checkCardNo(annaCard, 1L, "110", true)));
        // Type 2 differs from the stored credentialstype 1, so 110 passes, while type 0 above
        // clashed.
        assertEquals("true success", text(UniquenessCheckUtil.checkCardNo(5L, 2L, "110", true)));
    }
}
