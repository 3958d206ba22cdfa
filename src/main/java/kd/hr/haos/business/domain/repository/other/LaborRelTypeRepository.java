/*
 * Eager singleton that reads the ids of enabled labor relation types from hbss_laborreltype.
 */
package kd.hr.haos.business.domain.repository.other;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 用工关系类型数据访问（hbss_laborreltype）
 */
public class LaborRelTypeRepository {

    private static final LaborRelTypeRepository INSTANCE = new LaborRelTypeRepository();

    private LaborRelTypeRepository() {
    }

    public static LaborRelTypeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 已启用的用工关系类型id
     */
    public Set<Long> queryLaborRelType() {
        // Only the id column is fetched, with enable = "1". The LinkedHashSet keeps the query's
        // row order and drops repeated ids, and no matching rows give an empty set.
        return Arrays.stream(new HRBaseServiceHelper("hbss_laborreltype").queryOriginalArray("id",
                        new QFilter[]{new QFilter("enable", "=", "1")}))
                .map(dyn -> dyn.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
