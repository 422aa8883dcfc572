/*
 * Maintains the headentity grid of the hspm_infogroup form, where each row references a
 * hspm_headfield record. Rows fall into three groups by the referenced field's index value: up to
 * 10 is the fixed first group, 91 and above is the fixed third group, and the values between form
 * the configurable second group. The group boundaries are recomputed from the grid on each
 * operation, and the add, delete and move operations use them so that added fields land inside the
 * second group. Employee-type forms insert added fields one by one in index order and never set
 * istagshow; other forms append a batch just before the third group.
 */
package kd.hr.hspm.business.infogroup;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;

/**
 * hspm_infogroup页头字段服务辅助方法类
 */
public class HeadFieldHelper {

    /*
     * 页头字段服务帮助类
     */
    private static final HRBaseServiceHelper HEADFIELD_HEPLER = new HRBaseServiceHelper("hspm_headfield");
    /*
     * 页头字段查询字段
     */
    private static final String SELECT_PROPERTIS = "source,number,name,configurable,istagshow";

    /*
     * 第一组头像...结束字段index值
     */
    private static final Integer FIRST_SPLIT_INDEX = 10;

    /*
     * 第二组结束字段index值
     */
    private static final Integer TWO_SPLIT__INDEX = 91;

    /*
     * 排序索引值
     */
    private static final String KEY_INDEX = "index";


    /**
     * 页头字段-基础分录-设置默认页头字段
     * @param view 页面试图
     */
    public static void setDefaultHeadField(IFormView view) {
        // Default fields must have the defaultfield flag, status C, be enabled, and match the
        // view's business type. Results are ordered by index, so rows are appended in display
        // order.
        QFilter filter = new QFilter("defaultfield", "=", '1')
                .and("status", "=", "C")
                .and("enable", "=", "1")
                .and(InfoGroupHelper.getBusinessTypeFilter(view));
        DynamicObject[] dyArray = HEADFIELD_HEPLER.query(SELECT_PROPERTIS, new QFilter[]{filter}, KEY_INDEX);
        // A null or empty result leaves the grid untouched.
        if (dyArray != null && dyArray.length > 0) {
            appendHeadEntity(view.getModel(), dyArray);
        }
    }

    /**
     * 页头字段-基础分录-基础属性根据页头字段配置更新数据
     * @param view 页面试图
     */
    public static void setBaseProperty(IFormView view) {
        // Copies the configurable and istagshow flags from each row's referenced field onto the
        // row. Flags are only set to "1", never cleared, and rows without a fieldname are skipped.
        DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity("headentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            IDataModel dataModel = view.getModel();
            for (int index = 0; index < dynamicObjects.size(); index++) {
                DynamicObject field = dynamicObjects.get(index).getDynamicObject("fieldname");
                if (field != null){
                    if(field.getBoolean("configurable")){
                        dataModel.setValue("configurable","1",index);
                    }
                    if (!InfoGroupHelper.isEmployee(view.getModel()) && field.getBoolean("istagshow")){
                        dataModel.setValue("istagshow","1",index);
                    }
                }
            }
        }
    }

    /**
     * 页头字段-基础分录-可配置字段的第一组最后一条数据索引值
     * @param view 页面试图
     */
    public static int getFirstGroupEndIndex(IFormView view) {
        // 第一组最后一条数据索引值：第一条index大于FIRST_SPLIT_INDEX的行之前一行
        DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity("headentity");
        // Stops at the first row whose field index exceeds 10 and returns the row before it; for
        // example, indexes [1,2,3,20] stop at row 3 and return 2. If no row exceeds 10 the result
        // is size-1, and an empty grid gives -1. Rows with no fieldname do not stop the scan.
        int index = 0;
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            for (; index < dynamicObjects.size(); index++) {
                DynamicObject field = dynamicObjects.get(index).getDynamicObject("fieldname");
                if (field != null && field.getInt("index") > FIRST_SPLIT_INDEX) {
                    break;
                }
            }
        }
        return --index;
    }

    /**
     * 页头字段-基础分录-可配置字段的第三组起始索引
     * @param view 页面试图
     */
    public static int getThirdGroupStartIndex(IFormView view) {
        // 可配置字段的第三组起始索引值
        DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity("headentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            // Scans backward for the last row whose index is below 91 and returns the row after
            // it; for example, indexes [1,5,20,91,95] stop at row 2 and return 3. Row 0 is not
            // tested, so when no row is below 91 the result is 1. An empty grid gives -1.
            int index = dynamicObjects.size() -1;
            for (; index > 0; index--) {
                DynamicObject field = dynamicObjects.get(index).getDynamicObject("fieldname");
                if (field != null && field.getInt("index") < TWO_SPLIT__INDEX) {
                    break;
                }
            }
            return ++index;
        }
        return -1;
    }

    /**
     * 页头字段-基础分录-可配置字段的第三组起始索引
     * @param dynamicObjects 页头字段分录数据集合
     */
    public static int getThirdGroupStartIndex(List<DynamicObject> dynamicObjects) {
        // 可配置字段的第三组起始索引值
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            // Same scan as above, but over a list; appendConfigurableField passes a snapshot taken
            // before new rows are added.
            int index = dynamicObjects.size() -1;
            for (; index > 0; index--) {
                DynamicObject field = dynamicObjects.get(index).getDynamicObject("fieldname");
                if (field != null && field.getInt("index") < TWO_SPLIT__INDEX) {
                    break;
                }
            }
            return ++index;
        }
        return -1;
    }

    /**
     * 页头字段（基础分录）-添加行
     * @param dataModel 数据模型
     * @param dys 添加数据集
     * @return 添加前的分录行数
     */
    public static int appendHeadEntity(IDataModel dataModel, DynamicObject[] dys){
        // Creates dys.length blank rows at the end in one call, then fills them in order starting
        // at the old size. For example, a 5-row grid given 2 fields fills rows 5 and 6 and returns
        // 5, the position of the first new row.
        int entitySize = dataModel.getEntryEntity("headentity").size();
        int oldEndIndex = entitySize;
        dataModel.batchCreateNewEntryRow("headentity", dys.length);
        boolean employee = InfoGroupHelper.isEmployee(dataModel);
        for (DynamicObject dynamicObject : dys) {
            dataModel.setValue("fieldname", dynamicObject, entitySize);
            // On employee forms the headsculpture row is marked editable.
            if(employee && "headsculpture".equals(dynamicObject.getString("number"))){
                dataModel.setValue("headisedit",true,entitySize);
            }
            if(dynamicObject.getBoolean("configurable")){
                dataModel.setValue("configurable","1",entitySize);
            }
            if(!employee && dynamicObject.getBoolean("istagshow")){
                dataModel.setValue("istagshow","1",entitySize);
            }
            entitySize++;
        }
        return oldEndIndex;
    }

    /**
     * 页头字段（基础分录）-新增字段
     * @param view 页面试图
     * @param selectList 勾选字段数据集
     */
    public static void addHeadFields(IFormView view, DynamicObjectCollection selectList) {
        // Each selected row's fbasedataid reference is the head field to add.
        DynamicObject[] dys = selectList.stream()
                .map(val -> val.getDynamicObject("fbasedataid")).toArray(DynamicObject[]::new);
        appendConfigurableField(view, dys);
    }

    /**
     * 页头字段（基础分录）-添加字段-添加可配置字段
     * @param view 页面试图
     * @param dys 添加可配置字段数据集
     */
    public static void appendConfigurableField(IFormView view, DynamicObject[] dys){
        // 员工类型-逐个添加可配置字段并按index排序
        if (InfoGroupHelper.isEmployee(view.getModel())){
            // Each field is appended at the end. Then the rows from the first row with a larger
            // index up to just before the new row are moved down one, so the new row lands before
            // them. For example, indexes [1,5,30] plus index 20 appended at row 3: row 2 (index
            // 30) moves down, giving [1,5,20,30].
            for (DynamicObject dynamicObject : dys) {
                DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity("headentity");
                int oldEntitySize = appendHeadEntity(view.getModel(), new DynamicObject[]{dynamicObject});
                if(!CollectionUtils.isEmpty(dynamicObjects)){
                    int index = dynamicObject.getInt("index");
                    for (int i = 0; i < dynamicObjects.size(); i++) {
                        DynamicObject currentDy = dynamicObjects.get(i);
                        if (currentDy == null || currentDy.getDynamicObject("fieldname") == null) {
                            continue;
                        }
                        DynamicObject field = currentDy.getDynamicObject("fieldname");
                        if(field.getInt("index") > index){
                            // index更大的行整体下移，新增行插入到该行之前
                            moveEntryRowsDown(view, i, oldEntitySize, 1);
                            break;
                        }
                    }
                }
                // The model cache is updated after each field, before the next field's rows are
                // read.
                view.getModel().updateCache();
            }
        }else {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("headentity");
            // The rows are copied before appending, so the third-group start is computed from the
            // old rows only.
            List<DynamicObject> dynamicObjects = entryEntity.stream().collect(Collectors.toList());
            int oldEntitySize = appendHeadEntity(view.getModel(), dys);
            // 获取第三组的起始索引值
            int thirdGroupStartIndex = getThirdGroupStartIndex(dynamicObjects);
            // 新增行移到第二组的最后一行
            if (thirdGroupStartIndex > -1){
                // The old third-group rows are moved down once per added field, which places the
                // new rows just before them. For example, old rows 0–5 with the third group at 4,
                // plus 2 new rows at 6–7: rows 4–5 move down twice, leaving the new rows at 4–5.
                moveEntryRowsDown(view, thirdGroupStartIndex, oldEntitySize, dys.length);
            }
        }

    }

    // 分录行向下移动多行
    private static void moveEntryRowsDown(IFormView view, int begin, int end, int count){
        // The block begin..end-1 is moved once per pass. Every index is shifted by one after each
        // pass so the next pass moves the same rows, and begin equal to end gives an empty block.
        int[] rows = new int[end - begin];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = begin++;
        }
        for (int i = 0; i < count; i++) {
            view.getModel().moveEntryRowsDown("headentity", rows);
            if(i + 1 < count){
                int[] oldRows = rows;
                rows = new int[rows.length];
                for (int j = 0; j < oldRows.length; j++) {
                    rows[j] = (oldRows[j] + 1);
                }
            }
        }
    }

    /**
     * 页头字段（基础分录）-删除行（只有可配置字段才允许删除）
     * @param view 页面试图
     */
    public static void deleteEntryRows(IFormView view) {
        // Selected rows outside the second group are dropped silently when at least one
        // configurable row remains. The message is shown only when none remain, and its wording
        // differs for employee forms.
        EntryGrid entryGrid = view.getControl("headentity");
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要删除的数据。", "HeadFieldHelper_4", "hr-hspm-business", new Object[0]));
            return;
        }
        int firstGroupEndIndex = getFirstGroupEndIndex(view);
        int thirdGroupStartIndex = getThirdGroupStartIndex(view);
        // 过滤不可配置的行
        int[] rowArray = filterNotConfigurable(firstGroupEndIndex,thirdGroupStartIndex,rows);
        if (rowArray == null) {
            if(InfoGroupHelper.isEmployee(view.getModel())){
                view.showTipNotification(ResManager.loadKDString("“头像、姓名、工号”不可操作删除。", "HeadFieldHelper_6", "hr-hspm-business", new Object[0]));
            } else {
                view.showTipNotification(ResManager.loadKDString("“头像、姓名、工号、性别、直接上级、部门负责人、档案状态”不可操作删除。", "HeadFieldHelper_5", "hr-hspm-business", new Object[0]));
            }
            return;
        }
        view.getModel().deleteEntryRows("headentity", rowArray);
        // Clears the grid selection after deleting.
        entryGrid.selectRows(-1);
    }


    /**
     * 页头字段（基础分录）-移动行
     * @param view 页面试图
     * @param isUp true上移，false下移
     */
    public static void moveEntryRows(IFormView view, boolean isUp) {
        EntryGrid entryGrid = view.getControl("headentity");
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要移动的数据。", "HeadFieldHelper_0", "hr-hspm-business", new Object[0]));
            return;
        }
        // Fixed-group rows are filtered out as in delete. Moving up is refused when the top kept
        // row would enter the first group; for example, with a first-group end of 2, rows [3,4]
        // give 3-1=2, which is refused.
        int firstGroupEndIndex = getFirstGroupEndIndex(view);
        int thirdGroupStartIndex = getThirdGroupStartIndex(view);
        // 过滤不可配置的行
        int[] rowArray = filterNotConfigurable(firstGroupEndIndex,thirdGroupStartIndex,rows);
        if (rowArray == null) {
            view.showTipNotification(ResManager.loadKDString("“头像、姓名、工号、性别、直接上级、部门负责人、档案状态”不可操作上移或下移。", "HeadFieldHelper_1", "hr-hspm-business", new Object[0]));
            return;
        }
        if (isUp) {
            if (rowArray[0] - 1 <= firstGroupEndIndex) {
                view.showTipNotification(ResManager.loadKDString("无法上移至不可配置字段（如：头像、姓名、工号、性别）之前。", "HeadFieldHelper_2", "hr-hspm-business", new Object[0]));
                return;
            }
            view.getModel().moveEntryRowsUp("headentity", rowArray);
        } else {
            // Moving down is refused when the bottom kept row would reach the third group; for
            // example, a third-group start of 6 and a last row of 5 give 6>=6, which is refused.
            if (rowArray[rowArray.length - 1] + 1 >= thirdGroupStartIndex) {
                view.showTipNotification(ResManager.loadKDString("无法下移至不可配置字段（如：直接上级、部门负责人、档案状态）之后。", "HeadFieldHelper_3", "hr-hspm-business", new Object[0]));
                return;
            }
            view.getModel().moveEntryRowsDown("headentity", rowArray);
        }
    }

    // 过滤掉不可配置字段
    private static int[] filterNotConfigurable(int firstGroupEndIndex,int thirdGroupStartIndex,int[] rows){
        // 过滤掉第一组和第三组的行，即不可配置字段，不做移动删除
        List<Integer> rowList = new ArrayList<>(rows.length);
        // Keeps rows strictly between the two boundaries, in selection order. It returns null
        // rather than an empty array when nothing is kept, and callers treat null as "only fixed
        // rows were selected".
        for (int index = 0; index < rows.length; index++) {
            if (rows[index] > firstGroupEndIndex && rows[index] < thirdGroupStartIndex) {
                rowList.add(rows[index]);
            }
        }
        if (!CollectionUtils.isEmpty(rowList)) {
            int[] rowArray = new int[rowList.size()];
            for (int index = 0; index < rowList.size(); index++) {
                rowArray[index] = rowList.get(index);
            }
            return rowArray;
        } else {
            return null;
        }
    }

}
