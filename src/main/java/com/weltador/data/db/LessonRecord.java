package com.weltador.data.db;

/**
 * A row of LESSON. name is not a column: it is the lesson's title from lesson_summary JSON.
 */
public class LessonRecord {
    public Long id;
    public long num;
    public int status;
    public String progress;
    public String type;
    public String name;

    public LessonRecord() {
    }

    public LessonRecord(Long id, long num, int status, String progress, String type) {
        this.id = id;
        this.num = num;
        this.status = status;
        this.progress = progress;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getNum() {
        return num;
    }

    public int getStatus() {
        return status;
    }

    public String getProgress() {
        return progress;
    }

    public String getType() {
        return type;
    }
}
