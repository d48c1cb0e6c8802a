package com.weltador.data.db;

/**
 * A word of the day; ids count from 1 in the order the words were saved.
 */
public class Wotd {
    public Long id;
    public String word;

    public Wotd() {
    }

    public Wotd(Long id, String word) {
        this.id = id;
        this.word = word;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }
}
