/*
 * Holds two strings in public mutable fields set by the constructor.
 */
package com.weltador.model.pair;

public class TextPair {
    public String first;
    public String second;

    public TextPair(String first, String second){
        this.first = first;
        this.second = second;
    }
}
