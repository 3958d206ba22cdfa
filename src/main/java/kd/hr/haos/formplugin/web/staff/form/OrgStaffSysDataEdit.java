/*
 * When this form is opened from the "homs_parameterconsole" page, it loads the "homs_staffinner"
 * form into the "flexstaffrule" container. Opened from any other parent, it hides
 * "flexstaffruleset" instead. With no parent view, it does nothing.
 */
package kd.hr.haos.formplugin.web.staff.form;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class OrgStaffSysDataEdit extends HRDataBaseEdit {
    @Override
    public void afterBindData(EventObject eventObject) {
        // 如果没有父页面，不做处理
        if (getView().getParentView() == null) {
            return;
        }
        // 获取父页面FormId
        String parentEntityId = getView().getParentView().getEntityId();
        // 不是homs_parameterconsole从其他页面打开都隐藏，如果是则显示弹性编制规则页面
        if (!HRStringUtils.equals(parentEntityId, "homs_parameterconsole")) {
            getView().setVisible(false, "flexstaffruleset");
        } else {
            // 在容器中打开页面
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("flexstaffrule");
            formShowParameter.setFormId("homs_staffinner");
            getView().showForm(formShowParameter);
        }
    }
}
