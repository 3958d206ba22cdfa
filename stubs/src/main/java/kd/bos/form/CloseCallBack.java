// Stand-in for the platform: where the close of a shown form is reported (a plug-in object or class name, and an action id).
package kd.bos.form;

public class CloseCallBack {
    private Object plugin;
    private String className;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
        this.className = plugin == null ? null : plugin.getClass().getName();
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
