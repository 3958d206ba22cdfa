// Stand-in for the platform: a listener of entry row clicks.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
