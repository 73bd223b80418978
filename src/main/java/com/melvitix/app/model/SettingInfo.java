/*
 * Carries two int settings, ismessage and isnotice, each defaulting to 0; the setters accept any
 * int without range checks.
 */
package com.melvitix.app.model;

public class SettingInfo {
    private int ismessage;
    private int isnotice;

    public void setIsmessage(int ismessage) {
        this.ismessage = ismessage;
    }

    public int getIsmessage() {
        return ismessage;
    }

    public void setIsnotice(int isnotice) {
        this.isnotice = isnotice;
    }

    public int getIsnotice() {
        return isnotice;
    }
}
