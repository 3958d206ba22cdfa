// Stand-in for the platform: where a confirm answer goes.
package kd.bos.form;

public enum MessageCallBackType {
    Plugin
}
