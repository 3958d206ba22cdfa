/*
 * Describes one dimension entry under a use-organization row. The two constructors fill different
 * fields: a row to add carries its entry and key field but no dimension id or tab page, and a
 * dimension entry description carries the reverse.
 */
package kd.hr.haos.business.service.staff.bean;

/**
 * 使用组织下的一个维度分录：分录名、页签、维度id；新增行时还有关键字段及其值
 */
public class DimensionEntryParamBO {

    private String entryName;

    private String keyFieldName;

    private Long keyFieldId;

    private Long dimensionId;

    private String tabPageName;

    /**
     * False until setKeepOriginalData is called, because no constructor sets it.
     */
    private boolean keepOriginalData;

    /**
     * Null until setStaffProjectBo is called.
     */
    private StaffProjectBo staffProjectBo;

    /**
     * 待新增的维度行：分录名、关键字段名、关键字段值
     */
    public DimensionEntryParamBO(String entryName, String keyFieldName, Long keyFieldId) {
        // Leaves dimensionId and tabPageName null.
        this.entryName = entryName;
        this.keyFieldName = keyFieldName;
        this.keyFieldId = keyFieldId;
    }

    /**
     * 维度分录信息：维度id、分录名、页签名
     */
    public DimensionEntryParamBO(long dimensionId, String entryName, String tabPageName) {
        // The long argument is boxed, so dimensionId is never null here, while keyFieldName and
        // keyFieldId stay null.
        this.dimensionId = dimensionId;
        this.entryName = entryName;
        this.tabPageName = tabPageName;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public Long getKeyFieldId() {
        return keyFieldId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getTabPageName() {
        return tabPageName;
    }

    public boolean isKeepOriginalData() {
        return keepOriginalData;
    }

    public void setKeepOriginalData(boolean keepOriginalData) {
        this.keepOriginalData = keepOriginalData;
    }

    public StaffProjectBo getStaffProjectBo() {
        return staffProjectBo;
    }

    public void setStaffProjectBo(StaffProjectBo staffProjectBo) {
        this.staffProjectBo = staffProjectBo;
    }
}
