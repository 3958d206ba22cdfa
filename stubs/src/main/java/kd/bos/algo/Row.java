// Stand-in for the platform: a row of an in-memory data set.
package kd.bos.algo;

public interface Row {
    Object get(String field);

    String getString(String field);
}
