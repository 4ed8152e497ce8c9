// Stand-in for the host server: a page of a query. The start index is 1-based (0 also means the
// first row), the count is the page size (0 or less: no limit).
package com.adventnet.ds.query;

public class Range {

    final int startIndex;
    final int numberOfObjects;

    public Range(int startIndex, int numberOfObjects) {
        this.startIndex = startIndex;
        this.numberOfObjects = numberOfObjects;
    }
}
