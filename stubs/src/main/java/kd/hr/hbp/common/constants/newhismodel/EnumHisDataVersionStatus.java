// Stand-in for the HR base layer: version status of history-model data (the datastatus values).
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    TEMP("0"), EFFECTING("1"), EXPIRED("2"), DISCARDED("-1");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
