/*
 * Carries one word of the day as four public, mutable strings; being Serializable lets the whole
 * object travel in an intent extra.
 */
package com.weltador.hi.model;

import java.io.Serializable;

/**
 * The word of the day passed between the reminder, the notification and the widget (extra "wotd").
 */
public class WordOfTheDay implements Serializable {
    public String word;
    public String meaning;
    public String type;
    public String day;

    public WordOfTheDay(String word, String meaning, String type, String day) {
        this.word = word;
        this.meaning = meaning;
        this.type = type;
        this.day = day;
    }
}
