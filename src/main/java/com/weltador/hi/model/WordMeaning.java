/*
 * Holds a word with its definition; the constructor leaves shortMean null.
 */
package com.weltador.hi.model;

public class WordMeaning {

    public String definition;
    public String word;
    public String shortMean;

    public WordMeaning(String definition, String word) {
        this.definition = definition;
        this.word = word;
    }
}
