/*
 * Immutable pair of two strings, set once in the constructor.
 */
package com.cyrovio.cm.data.model;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
