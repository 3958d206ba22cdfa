// Stand-in for the platform: an in-memory data set of rows.
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {
    /** Keeps the rows the expression holds for: and/or/not, parentheses, =, !=, <>, <, <=, >, >=, like, in, not in, is [not] null. */
    DataSet filter(String expression);

    /** Releases the rows; the set is empty afterwards. */
    void close();
}
