// Stand-in for the HR base layer: version status of history-model data (the datastatus values).
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    EFFECTING("1");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
