/*
 * Holds one lesson group as Gson reads it from JSON, with each field tied to a snake_case key by
 * SerializedName.
 */
package com.weltador.hi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable allows Java serialization of a group; int fields stay 0 when their JSON keys are
 * absent.
 */
public class LessonGroup implements Serializable {
    @SerializedName("key")
    public String key;
    @SerializedName("icon_res_id")
    public int iconResId;
    @SerializedName("title_res_id")
    public int titleResId;
    @SerializedName("total_num")
    public int totalNum;
    @SerializedName("process_num")
    public int processNum;
    @SerializedName("num_of_lesson")
    public int numOfLesson;
    @SerializedName("str_name")
    public String lessonName;
    @SerializedName("url_icon")
    public String iconUrl;
}
