/*
 * Holds one parameter row as a name and a value, both read from a product's JSON by Product.
 */
package com.jalriro;

/**
 * Immutable name/value pair, one row of a product's parameters.
 */
public class Parameter {
    public final String name;
    public final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
