// Stand-in for the platform: a listener after records were picked in a lookup list.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
