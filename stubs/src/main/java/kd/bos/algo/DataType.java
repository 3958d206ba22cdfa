// Stand-in for the platform: column data types of an in-memory data set.
package kd.bos.algo;

public enum DataType {
    StringType
}
