package com.weltador.data.db;

/**
 * A row of RECENT_WORD. timestamp holds the short meaning (column MEAN).
 */
public class RecentWord {
    public Long id;
    public String word;
    public String timestamp;

    public RecentWord() {
    }

    public RecentWord(Long id, String word, String timestamp) {
        this.id = id;
        this.word = word;
        this.timestamp = timestamp;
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

    public String getTimestamp() {
        return timestamp;
    }
}
