package com.quamelia.entity;

/** One row of a page: its title, its type (landing, web, browser) and what the type points to. */
public class ScreenElement {

    private final String title;
    private final String type;
    private final String typeExtra;

    public ScreenElement(String title, String type, String typeExtra) {
        this.title = title;
        this.type = type;
        this.typeExtra = typeExtra;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeExtra() {
        return typeExtra;
    }
}
