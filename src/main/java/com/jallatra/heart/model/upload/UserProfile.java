/*
 * Holds a user's profile strings and a phone OS code, set one by one, and renders them in toString
 * as a flat JSON object with quoted values.
 */
package com.jallatra.heart.model.upload;

public class UserProfile {
    /**
     * Birth, height and weight are plain strings and go into the output as given, with no parsing
     * or unit handling.
     */
    private String imei, email, name, sex, birth, height, weight;
    /**
     * Starts at 2 unless setPhoneOs changes it, so a profile built without that call still sends
     * phone_os as "2".
     */
    private int phoneOs = 2;

    public UserProfile() {
    }

    public void setPhoneOs(int phoneOs) {
        this.phoneOs = phoneOs;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "{\"imei\":\"" + imei + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\",\"sex\":\"" + sex + "\",\"birth\":\"" + birth + "\",\"height\":\"" + height + "\",\"weight\":\"" + weight
                + "\",\"phone_os\":\"" + phoneOs + "\"}";
    }
}
