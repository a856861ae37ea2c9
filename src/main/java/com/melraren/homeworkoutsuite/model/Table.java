/*
 * Holds the session rows in load order. The list is never replaced, so callers fill it through
 * getRows.
 */
package com.melraren.homeworkoutsuite.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions table of the exercise database.
 */
public class Table {

    private final List<TableRow> rows = new ArrayList<>();

    public List<TableRow> getRows() {
        return rows;
    }
}
