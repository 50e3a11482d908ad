// Stand-in for the host platform's QFilter: a condition on a field path, tested on stored records.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject record) {
        Object actual = Store.value(record, property);
        boolean passed;
        switch (cp) {
            case QCP.equals:
                passed = same(actual, value);
                break;
            case QCP.in:
                passed = false;
                for (Object item : (Collection<?>) value) {
                    passed = passed || same(actual, item);
                }
                break;
            case QCP.like:
                passed = actual != null && like(String.valueOf(value)).matcher(String.valueOf(actual)).matches();
                break;
            case "match":
                passed = actual != null && String.valueOf(actual).contains(String.valueOf(value));
                break;
            default:
                throw new UnsupportedOperationException("Compare operator " + cp);
        }
        for (QFilter filter : ands) {
            passed = passed && filter.test(record);
        }
        return passed;
    }

    /** Numbers compare by value whatever their Java type, other values by their text. */
    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return actual == null ? expected == null : expected != null && String.valueOf(actual).equals(String.valueOf(expected));
    }

    /** SQL LIKE: % any text, _ any one character. */
    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
