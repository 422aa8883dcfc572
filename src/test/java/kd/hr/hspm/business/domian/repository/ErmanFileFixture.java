/*
 * Builds, in a cleared Store, the employee-file rows the repository tests query: an org tree, two
 * file types, one labour relation, two persons and three files. Each file goes through the file
 * helper, which saves its own position, job, department link and position relation before the file
 * itself.
 */
package kd.hr.hspm.business.domian.repository;

import static kd.hr.hspm.business.Rows.save;

import java.lang.reflect.Field;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.hr.hspm.business.util.DynamicTransformUtil;

/**
 * Employee files of two persons in one department (RD, under HQ): Anna's primary file on position
 * P01 and her second file on P02, both in business; Ben's primary file on P01, out of business.
 */
public class ErmanFileFixture {

    public final DynamicObject hq;
    public final DynamicObject rd;
    public final DynamicObject anna;
    public final DynamicObject ben;
    public final DynamicObject annaMain;
    public final DynamicObject annaSecond;
    public final DynamicObject benMain;

    public ErmanFileFixture() {
        Store.clear();
        // This must run before any file is saved or queried in the new fixture.
        forgetSelectString();
        hq = save("haos_adminorghr", "name", "总部", "number", "HQ");
        rd = save("haos_adminorghr", "name", "研发部", "number", "RD", "parent", hq);
        // Assign 1010 goes on the primary file type and 1020 on the second one; labour type and
        // status both carry class 1010, which the count-by-class test queries.
        DynamicObject mainType = save("hspm_erfiletype", "name", "主岗档案", "erfiletypeassign", 1010L, "enable", "1");
        DynamicObject secondType = save("hspm_erfiletype", "name", "兼职档案", "erfiletypeassign", 1020L, "enable", "1");
        DynamicObject laborType = save("hbss_laborreltype", "name", "全职", "laborreltypecls", 1010L, "enable", "1", "status", "C");
        DynamicObject laborStatus = save("hbss_laborrelstatus", "name", "在职", "labrelstatuscls", 1010L, "enable", "1", "status", "C");
        // All three files share this one current labour relation, so class queries see every file
        // that otherwise matches.
        DynamicObject empentrel = save("hrpi_empentrel", "iscurrentversion", "1", "laborreltype", laborType, "laborrelstatus", laborStatus);
        anna = save("hrpi_person", "name", "Anna", "number", "E001");
        ben = save("hrpi_person", "name", "Ben", "number", "E002");
        annaMain = file("E001", anna, "P01", true, mainType, "1", empentrel);
        annaSecond = file("E001-2", anna, "P02", false, secondType, "1", empentrel);
        benMain = file("E002", ben, "P01", true, mainType, "0", empentrel);
    }

    /** DynamicTransformUtil keeps the first select string per entity; it must hold the fields set here. */
    private static void forgetSelectString() {
        try {
            // The static cache is read with a null target; removing only the hspm_ermanfile key
            // lets the next query build its select string again, and a missing field fails the
            // fixture at once.
            Field cache = DynamicTransformUtil.class.getDeclaredField("entitySelectPropMap");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).remove("hspm_ermanfile");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private DynamicObject file(String number, DynamicObject person, String positionNumber, boolean primary,
                               DynamicObject fileType, String businessStatus, DynamicObject empentrel) {
        DynamicObject position = save("hbpm_positionhr", "name", "岗位" + positionNumber, "number", positionNumber);
        // Each file saves its own job row, all numbered J01, so a J01 job condition matches every
        // file.
        DynamicObject job = save("hbjm_jobhr", "name", "开发", "number", "J01");
        DynamicObject depemp = save("hrpi_depemp", "adminorg", rd, "position", position, "person", person);
        // The primary flag lives on the position relation, not on the file.
        DynamicObject empposrel = save("hrpi_empposorgrel", "isprimary", primary, "adminorg", rd, "position", position,
            "job", job, "apositiontype", "1");
        DynamicObject file = save("hspm_ermanfile", "number", number, "name", person.getString("name"), "person", person,
            "depemp", depemp, "empposrel", empposrel, "empentrel", empentrel, "filetype", fileType, "org", hq,
            "businessstatus", businessStatus, "iscurrentversion", "1", "initstatus", "2", "datastatus", "1");
        // The file is saved first to get an id, then boid is set to it and saved again.
        file.set("boid", file.getLong("id"));
        return Store.save(file);
    }
}
