/*
 * Profile fields of one person as read from and sent to the server. Gender and marital status are
 * kept as resource-array indexes, and interests are kept both as display names and as ids.
 */
package com.melvitix.app.model;

/**
 * 个人信息
 */
public class PersonInfo {
    private String name;
    /**
     * Kept as text, not a timestamp, so its format is whatever the server sends.
     */
    private String birthday; //生日
    /**
     * An index, so 0 selects the array's first entry; reordering that array changes what stored
     * values mean.
     */
    private int gender; //性别，sex_arrays的下标
    /**
     * Reordering marry_arrays shifts the meaning of stored values, in the same way as for gender.
     */
    private int isMarried; //婚否，marry_arrays的下标
    private String workunit; //工作单位
    private String position; //职务
    private String interest; //兴趣名称
    private String interestId; //兴趣id，空格分隔
    /**
     * Stored as an int rather than a boolean; any value other than 1 reads as not full-time.
     */
    private int fullTime; //1为专职
    private String email;
    private String cellPhone; //手机号
    private String telephone; //电话

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIsMarried() {
        return isMarried;
    }

    public void setIsMarried(int isMarried) {
        this.isMarried = isMarried;
    }

    public String getWorkunit() {
        return workunit;
    }

    public void setWorkunit(String workunit) {
        this.workunit = workunit;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getInterestId() {
        return interestId;
    }

    public void setInterestId(String interestId) {
        this.interestId = interestId;
    }

    public int getFullTime() {
        return fullTime;
    }

    public void setFullTime(int fullTime) {
        this.fullTime = fullTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
