// Stand-in for the platform: the page cache of a view.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    Map<String, String> getAll();
}
