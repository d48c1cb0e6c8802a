package com.weltador.data.db;

/**
 * A row of RECENT_WORD. mean holds the short meaning (column MEAN).
 */
public class RecentWord {
    public Long id;
    public String word;
    public String mean;

    public RecentWord() {
    }

    public RecentWord(Long id, String word, String mean) {
        this.id = id;
        this.word = word;
        this.mean = mean;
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

    public String getMean() {
        return mean;
    }
}
