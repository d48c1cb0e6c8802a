package com.weltador.data.db;

/**
 * An English-Vietnamese row: image is MEAN_FULL (gzip'd HTML), text is MEAN, source is SHORT_MEAN.
 */
public class DictionaryEv {
    public String word;
    public byte[] image;
    public String text;
    public String source;

    public DictionaryEv(String word, byte[] image, String text, String source) {
        this.word = word;
        this.image = image;
        this.text = text;
        this.source = source;
    }

    public String getWord() {
        return word;
    }

    public byte[] getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }
}
