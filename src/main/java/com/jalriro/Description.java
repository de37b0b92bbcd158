/*
 * Immutable pairing of an integer id with a text string, both public fields.
 */
package com.jalriro;

public class Description {
    public final int id;
    public final String text;

    public Description(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
