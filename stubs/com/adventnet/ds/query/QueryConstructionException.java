// Stand-in for the host server: thrown when a query object cannot be turned into SQL.
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {

    public QueryConstructionException(String message) {
        super(message);
    }
}
