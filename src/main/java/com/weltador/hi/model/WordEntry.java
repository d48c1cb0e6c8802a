/*
 * Holds one word entry deserialized by Gson, and derives a base word from its name.
 */
package com.weltador.hi.model;

import com.google.gson.annotations.SerializedName;

public class WordEntry {
    @SerializedName("name")
    public String name;
    @SerializedName("kind")
    public String kind;
    @SerializedName("transcript")
    public String transcript;
    @SerializedName("mean")
    public String mean;
    @SerializedName("sample")
    public String sample;
    @SerializedName("lesson")
    public String lesson;

    public String getName(){
        return name;
    }

    // Part of the name before the first underscore
    public String getBaseWord(){
        // For name "run_2", split gives ["run", "2"] and index 0 yields "run"; a name with no
        // underscore comes back whole, and a null name throws NullPointerException.
        return name.split("_")[0];
    }
}
