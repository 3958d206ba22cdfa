// Stand-in for the HR base layer: a user's admin-org data permission (all orgs, or the permitted org ids).
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResultWithSub {
    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    /** Permitted org ids (subordinates included by the caller that built it). */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
