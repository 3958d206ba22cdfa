/*
 * Holds two maps from an organization boid string to a count map: one for duty organizations and
 * one for use organizations. The getters return the live maps, which callers fill in place.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 编制占用结果：行政组织 boid（字符串）→ 数量（staffNum、remainStaffNum、holdStaff、inTranHoldStaff、
 * inTranReleaseStaff、entryInTransit、transferInTransit、transferOutTransit、departInTransit）。
 * 使用组织按本组织计，责任组织含其下级使用组织。
 */
public class OccupyStaffResult {

    private final Map<String, Map<String, Object>> dutyOrgMap = new HashMap<>();
    private final Map<String, Map<String, Object>> useOrgMap = new HashMap<>();

    public Map<String, Map<String, Object>> getDutyOrgMap() {
        return dutyOrgMap;
    }

    public Map<String, Map<String, Object>> getUseOrgMap() {
        return useOrgMap;
    }
}
