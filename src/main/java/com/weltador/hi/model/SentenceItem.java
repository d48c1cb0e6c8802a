/*
 * Gson fills these public fields from the sentence, translate and audio JSON keys.
 */
package com.weltador.hi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SentenceItem implements Serializable{
    @SerializedName("sentence")
    public String sentence;
    @SerializedName("translate")
    public String translation;
    @SerializedName("audio")
    public int audio;
}
