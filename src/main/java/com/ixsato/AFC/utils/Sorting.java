/*
 * Three sort orders with ids 3, 4 and 5, the same numbers as Constants.SUBSORTING_BY_RANK,
 * SUBSORTING_BY_NAME and SUBSORTING_BY_DATE.
 */
package com.ixsato.AFC.utils;

public enum Sorting {

    SORT_BY_RANK(3), SORT_BY_NAME(4), SORT_BY_DATE(5);

    private final int sort;

    Sorting(int sortID) {
        this.sort = sortID;
    }

    public int getSortID() {
        return sort;
    }
}
