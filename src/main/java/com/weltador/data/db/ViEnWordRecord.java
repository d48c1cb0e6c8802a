package com.weltador.data.db;

/**
 * A Vietnamese-English row: meanFull is MEAN_FULL (scrambled gzip'd HTML), mean is MEAN.
 */
public class ViEnWordRecord {
    public String word;
    public String wordUnsign;
    public byte[] meanFull;
    public String mean;
    public String shortMean;

    public ViEnWordRecord(String word, String wordUnsign, byte[] meanFull, String mean, String shortMean) {
        this.word = word;
        this.wordUnsign = wordUnsign;
        this.meanFull = meanFull;
        this.mean = mean;
        this.shortMean = shortMean;
    }

    public String getWord() {
        return word;
    }

    public String getWordUnsign() {
        return wordUnsign;
    }

    public byte[] getMeanFull() {
        return meanFull;
    }

    public String getMean() {
        return mean;
    }

    public String getShortMean() {
        return shortMean;
    }
}
