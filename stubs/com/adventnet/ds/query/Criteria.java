// Stand-in for the host server: a condition tree (column, value, comparator number from
// QueryConstants; and/or); QuerySql renders it to SQL, matches() evaluates it on rows in memory.
package com.adventnet.ds.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class Criteria {

    final Column column;
    final Object value;
    final int comparator;
    final boolean caseSensitive;
    /** Set for an and/or node instead of column/value. */
    final String operator;
    final Criteria left;
    final Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
        this.operator = null;
        this.left = null;
        this.right = null;
    }

    private Criteria(String operator, Criteria left, Criteria right) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.caseSensitive = true;
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria("AND", this, other);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria("OR", this, other);
    }

    /** The value as a list when it is an array or a collection, else null. */
    static List<Object> asList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        return null;
    }

    /**
     * Evaluates this criteria on one row in memory; columnValue gives the row's value of a column
     * (the table alias of the column is not checked).
     */
    public boolean matches(Function<Column, Object> columnValue) {
        if (operator != null) {
            return "AND".equals(operator) ? left.matches(columnValue) && right.matches(columnValue)
                    : left.matches(columnValue) || right.matches(columnValue);
        }
        Object actual = columnValue.apply(column);
        Object expected = value instanceof Column ? columnValue.apply((Column) value) : value;
        List<Object> set = asList(expected);
        if (set != null || comparator == QueryConstants.IN || comparator == QueryConstants.NOT_IN) {
            boolean found = false;
            for (Object o : set == null ? List.of(expected) : set) {
                found |= compare(actual, o) == 0;
            }
            return comparator == QueryConstants.NOT_IN || comparator == QueryConstants.NOT_EQUAL ? !found : found;
        }
        switch (comparator) {
            case QueryConstants.EQUAL:
                return compare(actual, expected) == 0;
            case QueryConstants.NOT_EQUAL:
                return compare(actual, expected) != 0;
            case QueryConstants.LIKE:
            case QueryConstants.CONTAINS:
                if (actual == null || expected == null) {
                    return false;
                }
                String text = fold(actual.toString());
                String pattern = fold(expected.toString());
                return comparator == QueryConstants.CONTAINS ? text.contains(pattern)
                        : text.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
            default:
                if (actual == null || expected == null) {
                    return false;
                }
                int c = compare(actual, expected);
                return comparator == QueryConstants.GREATER_EQUAL ? c >= 0
                        : comparator == QueryConstants.GREATER_THAN ? c > 0
                        : comparator == QueryConstants.LESS_EQUAL ? c <= 0 : c < 0;
        }
    }

    private String fold(String s) {
        return caseSensitive ? s : s.toUpperCase(Locale.ROOT);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof com.adventnet.persistence.internal.UniqueValueHolder || b instanceof com.adventnet.persistence.internal.UniqueValueHolder) {
            return a == b ? 0 : 1; // a key not yet generated equals only itself
        }
        if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String)) {
            return ((Comparable) a).compareTo(b);
        }
        return fold(a.toString()).compareTo(fold(b.toString()));
    }

    @Override
    public String toString() {
        if (operator != null) {
            return "(" + left + " " + operator + " " + right + ")";
        }
        List<Object> set = asList(value);
        return column + " <" + comparator + "> " + (set != null ? set : value);
    }
}
