/*
 * Renames the metadata whose number equals the given prefix by calling MetadataDao.
 */
package kd.hr.haos.business.meta;

import kd.bos.metadata.dao.MetadataDao;

/**
 * 架构分类元数据
 */
public class StructClassHelper {

    /** 编码前缀配置的元数据（编码 = numberPrefix）改名 */
    public static void changeMetaName(String numberPrefix, String name) {
        MetadataDao.setMetaName(numberPrefix, name);
    }
}
