// Stand-in for the host server: the arithmetic operations of Column.createOperation.
package com.adventnet.ds.query;

public class Operation {

    public enum operationType {
        ADD("+"), SUBTRACT("-"), DIVIDE("/");

        final String sql;

        operationType(String sql) {
            this.sql = sql;
        }
    }
}
