package com.weltador.data.db;

public class FavoriteWord {
    public Long id;
    public String word;
    public String mean;
    public int wstatus;
    public String wtype;

    public FavoriteWord() {
    }

    public FavoriteWord(Long id, String word, String mean, int wstatus, String wtype) {
        this.id = id;
        this.word = word;
        this.mean = mean;
        this.wstatus = wstatus;
        this.wtype = wtype;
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

    public int getWstatus() {
        return wstatus;
    }

    public String getWtype() {
        return wtype;
    }
}
