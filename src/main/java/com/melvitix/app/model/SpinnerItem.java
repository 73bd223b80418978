/*
 * Option for a drop-down or multi-choice list: a string id, the label shown, and whether a
 * multi-choice list starts with it ticked.
 */
package com.melvitix.app.model;

/**
 * 下拉框、多选框的选项
 */
public class SpinnerItem {
    private String id;
    private String name;
    private boolean check; //多选框初始选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
