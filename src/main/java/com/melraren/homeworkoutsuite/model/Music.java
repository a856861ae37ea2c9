/*
 * Plain holder for a saved track: its row id, used to delete it; its display name, shown in the
 * list; and its content Uri, stored as a string.
 */
package com.melraren.homeworkoutsuite.model;

/**
 * A track added in the music settings: a row of the music table.
 */
public class Music {

    private int id;
    private String name;
    private String uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
