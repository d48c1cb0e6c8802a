package com.weltador.data.db;

/**
 * A cached audio URL of a word.
 */
public class WordAudio {
    public String word;
    public String audioUrl;

    public WordAudio(String word, String audioUrl) {
        this.word = word;
        this.audioUrl = audioUrl;
    }

    public String getWord() {
        return word;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
