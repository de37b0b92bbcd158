/*
 * Mutable pairing of an integer id with a URL string, both public fields.
 */
package com.jalriro;

public class Document {
    public int id;
    public String url;
    
    public Document(int id, String url) {
        this.id = id;
        this.url = url;
    }
}
