/*
 * Holds one revision-log record: which entity and record was revised, its state before and after,
 * the type, reason and description of the revision, and who made it and when. An instance is
 * filled in one of three ways: the ten-argument constructor, the setters after the no-argument
 * constructor, or the nested builder. The builder's build copies every builder field into a fresh
 * instance through the setters. The class only stores values; it checks nothing and copies no
 * objects, so the before and after snapshots are the caller's own instances.
 */
package kd.hr.hspm.business.revise.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>用于记录修正日志的实体类</p>
 */
public class ReviseLogEntity {
    private String entityName;
    private String reviseLogEntityName;
    private Long boId;
    /**
     * before and after are stored by reference, so changes the caller later makes to those
     * DynamicObjects show through getBefore and getAfter.
     */
    private DynamicObject before;
    private DynamicObject after;
    private String reviseType;
    /**
     * reviseRecordId is not a constructor parameter, so an instance made by the ten-argument
     * constructor has it null until setReviseRecordId is called; the builder does set it.
     */
    private Long reviseRecordId;
    private DynamicObject reviseReason;
    private String reviseDesc;
    private Date operateTime;
    private Long operatePersonId;


    /**
     * Stores every argument as given, nulls included, and sets every field except reviseRecordId.
     */
    public ReviseLogEntity(String entityName, String reviseLogEntityName, Long boId, DynamicObject before, DynamicObject after,
                           String reviseType, DynamicObject reviseReason, String reviseDesc, Date operateTime, Long operatePersonId) {
        this.entityName = entityName;
        this.reviseLogEntityName = reviseLogEntityName;
        this.boId = boId;
        this.before = before;
        this.after = after;
        this.reviseType = reviseType;
        this.reviseReason = reviseReason;
        this.reviseDesc = reviseDesc;
        this.operateTime = operateTime;
        this.operatePersonId = operatePersonId;
    }

    /**
     * Used by the builder's build, which then fills the fields one setter at a time.
     */
    public ReviseLogEntity() {
    }

    /**
     * Each method stores its argument and returns this builder, so calls chain, e.g. new
     * ReviseLogEntityBuilder().entityName(a).boId(1L).build(). Fields that are never set stay null
     * in the result.
     */
    public static class ReviseLogEntityBuilder {
        // 业务数据实体名称
        private String entityName;
        // 修正日志实体名称
        private String reviseLogEntityName;
        // 业务数据记录id
        private Long boId;
        // 业务数据修正前数据
        private DynamicObject before;
        // 业务数据修正后数据
        private DynamicObject after;
        // 修正类型
        private String reviseType;
        // 修正记录主键id
        private Long reviseRecordId;
        // 修正原因
        private DynamicObject reviseReason;
        // 修正描述
        private String reviseDesc;
        // 操作时间
        private Date operateTime;
        // 操作人
        private Long operatePersonId;

        /**
         * Copies all eleven builder fields, reviseRecordId included, into a new instance. The
         * builder keeps its values, so a second build after changing one field gives a separate
         * entity that still shares the same DynamicObject references.
         */
        public ReviseLogEntity build() {
            final ReviseLogEntity reviseLogEntity = new ReviseLogEntity();
            reviseLogEntity.setEntityName(entityName);
            reviseLogEntity.setReviseLogEntityName(this.reviseLogEntityName);
            reviseLogEntity.setBoId(this.boId);
            reviseLogEntity.setBefore(this.before);
            reviseLogEntity.setAfter(this.after);
            reviseLogEntity.setReviseType(this.reviseType);
            reviseLogEntity.setReviseReason(this.reviseReason);
            reviseLogEntity.setReviseDesc(this.reviseDesc);
            reviseLogEntity.setOperateTime(this.operateTime);
            reviseLogEntity.setReviseRecordId(this.reviseRecordId);
            reviseLogEntity.setOperatePersonId(this.operatePersonId);
            return reviseLogEntity;
        }

        public ReviseLogEntityBuilder entityName(String entityName) {
            this.entityName = entityName;
            return this;
        }

        public ReviseLogEntityBuilder reviseRecordId(Long reviseRecordId) {
            this.reviseRecordId = reviseRecordId;
            return this;
        }

        public ReviseLogEntityBuilder reviseLogEntityName(String reviseLogEntityName) {
            this.reviseLogEntityName = reviseLogEntityName;
            return this;
        }

        public ReviseLogEntityBuilder boId(Long boId) {
            this.boId = boId;
            return this;
        }

        public ReviseLogEntityBuilder before(DynamicObject before) {
            this.before = before;
            return this;
        }

        public ReviseLogEntityBuilder after(DynamicObject after) {
            this.after = after;
            return this;
        }

        public ReviseLogEntityBuilder reviseReason(DynamicObject reviseReason) {
            this.reviseReason = reviseReason;
            return this;
        }

        public ReviseLogEntityBuilder reviseType(String reviseType) {
            this.reviseType = reviseType;
            return this;
        }

        public ReviseLogEntityBuilder reviseDesc(String reviseDesc) {
            this.reviseDesc = reviseDesc;
            return this;
        }

        public ReviseLogEntityBuilder operateTime(Date operateTime) {
            this.operateTime = operateTime;
            return this;
        }

        public ReviseLogEntityBuilder operatePersonId(Long operatePersonId) {
            this.operatePersonId = operatePersonId;
            return this;
        }
    }

    public String getEntityName() {
        return entityName;
    }

    public Long getBoId() {
        return boId;
    }

    public DynamicObject getBefore() {
        return before;
    }

    public DynamicObject getAfter() {
        return after;
    }

    public String getReviseDesc() {
        return reviseDesc;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public Long getOperatePersonId() {
        return operatePersonId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public void setBefore(DynamicObject before) {
        this.before = before;
    }

    public void setAfter(DynamicObject after) {
        this.after = after;
    }


    public void setReviseType(String reviseType) {
        this.reviseType = reviseType;
    }


    public void setReviseDesc(String reviseDesc) {
        this.reviseDesc = reviseDesc;
    }


    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public void setOperatePersonId(Long operatePersonId) {
        this.operatePersonId = operatePersonId;
    }

    public String getReviseType() {
        return reviseType;
    }

    public DynamicObject getReviseReason() {
        return reviseReason;
    }

    public void setReviseReason(DynamicObject reviseReason) {
        this.reviseReason = reviseReason;
    }

    public String getReviseLogEntityName() {
        return reviseLogEntityName;
    }

    /**
     * The argument is stored as reviseLogEntityName and is what getReviseLogEntityName returns.
     */
    public void setReviseLogEntityName(String reviseLogPageName) {
        this.reviseLogEntityName = reviseLogPageName;
    }

    public Long getReviseRecordId() {
        return reviseRecordId;
    }

    public void setReviseRecordId(Long reviseRecordId) {
        this.reviseRecordId = reviseRecordId;
    }
}
