/*
 * Renames a metadata menu entry to the current locale value of the form's achgname field, keyed by
 * the form's pkid custom parameter as text.
 */
package kd.hr.haos.business.util;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 实体元数据、菜单
 */
public class EntityMetadataUtils {

    /** 架构类型（自定义参数 pkid）的菜单改为变更后的名称 achgname */
    public static void chgMenuName(IFormView view) {
        Object pkid = view.getFormShowParameter().getCustomParam("pkid");
        ILocaleString name = view.getModel().getDataEntity().getLocaleString("achgname");
        MetadataDao.setMenuName(String.valueOf(pkid), name.getLocaleValue());
    }
}
