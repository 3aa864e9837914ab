// Stands in for the host platform: a query condition; only "=" is served, compared as text.
package kd.bos.orm.query;

import java.util.Map;

public class QFilter {

    private final String field;
    private final Object value;

    public QFilter(String field, String operator, Object value) {
        this.field = field;
        this.value = value;
    }

    public boolean test(Map<String, Object> row) {
        return String.valueOf(row.get(field)).equals(String.valueOf(value));
    }
}
