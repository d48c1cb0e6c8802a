package com.weltador.hi.model;

public class WordMeaning {

    public String word;
    public String meaning;
    public String shortMean;

    /**
     * shortMean is not set here and stays null until assigned.
     */
    public WordMeaning(String word, String meaning) {
        this.word = word;
        this.meaning = meaning;
    }
}
