// Stand-in for the platform: where the answer to a confirm is reported (a plug-in object or class name, and a callback id).
package kd.bos.form;

public class ConfirmCallBackListener {
    private String callBackId;
    private Object plugin;
    private String typeName;
    private MessageCallBackType messageCallBackType = MessageCallBackType.Plugin;

    public ConfirmCallBackListener() {
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
        this.typeName = plugin == null ? null : plugin.getClass().getName();
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setMessageCallBackType(MessageCallBackType messageCallBackType) {
        this.messageCallBackType = messageCallBackType;
    }
}
