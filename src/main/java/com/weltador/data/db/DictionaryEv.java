package com.weltador.data.db;

/**
 * An English-Vietnamese row: meanFull is MEAN_FULL (gzip'd HTML), mean is MEAN, shortMean is
 * SHORT_MEAN.
 */
public class DictionaryEv {
    public String word;
    public byte[] meanFull;
    public String mean;
    public String shortMean;

    public DictionaryEv(String word, byte[] meanFull, String mean, String shortMean) {
        this.word = word;
        this.meanFull = meanFull;
        this.mean = mean;
        this.shortMean = shortMean;
    }

    public String getWord() {
        return word;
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
