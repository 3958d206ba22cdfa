// Stand-in for the platform: list settings of an entity (its lookup list form).
package kd.bos.form;

public class ListFormConfig {
    private final String f7ListFormId;

    public ListFormConfig(String f7ListFormId) {
        this.f7ListFormId = f7ListFormId;
    }

    public String getF7ListFormId() {
        return f7ListFormId;
    }
}
