/*
 * Student row data; only integral, addScore and type have setters, so a score change can be
 * applied in place while name, ids and group come from parsing.
 */
package com.elnoren.mobile.fanya.model;

/** A student of a class; type 1 is the header row of the student list. */
public class ClassManageStudent {
    private String uid;
    private String personId;
    private String name;
    private String url;
    private String groupName;
    /**
     * Shown by the adapter through the class_manage_integral string.
     */
    private int integral;
    private int addScore;
    /**
     * Type 1 makes the adapter render this entry as the student title row, not as a student.
     */
    private int type;

    public String getUid() {
        return uid;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getAddScore() {
        return addScore;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
