// Stand-in for the host server: the comparator numbers of Criteria, as the module's callers use them.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    /** Pattern match; '*' in the value matches any text. */
    int LIKE = 2;
    int GREATER_EQUAL = 4;
    int GREATER_THAN = 5;
    int LESS_EQUAL = 6;
    int LESS_THAN = 7;
    /** The value is an array or collection (or a DerivedColumn subquery). */
    int IN = 8;
    int NOT_IN = 9;
    /** Substring match. */
    int CONTAINS = 12;
}
