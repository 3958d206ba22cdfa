/*
 * Checks whether the current request's user holds the change-name permission item on
 * haos_otherstructtype in the haos app.
 */
package kd.hr.haos.business;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 架构方案/架构类型权限
 */
public class StructProjectPermUitl {

    /** 架构类型“变更名称”权限项 */
    public static final String PERM_ITEM_CHG_NAME = "haos_otherstructtype_chgname";

    public static boolean checkSturctTypeCngName() {
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "11", "haos",
                "haos_otherstructtype", PERM_ITEM_CHG_NAME);
    }
}
