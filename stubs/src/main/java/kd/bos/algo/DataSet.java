// Stand-in for the host platform's DataSet: the rows that a query gave.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** Releases the rows. */
    @Override
    public void close() {
        rows.clear();
    }
}
