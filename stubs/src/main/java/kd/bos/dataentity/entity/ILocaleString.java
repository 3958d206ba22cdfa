// Stand-in for the platform: multi-language text.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();

    String getLocaleValue_en();
}
