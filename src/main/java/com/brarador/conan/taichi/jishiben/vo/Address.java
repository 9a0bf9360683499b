/*
 * One row of the cloud's Address table as the notes screens use it: the note's text in address, a
 * Boolean flag and the id of the owning user.
 */
package com.brarador.conan.taichi.jishiben.vo;

import cn.bmob.v3.BmobObject;

public class Address extends BmobObject {
    private String address;
    private Boolean isDefault;
    private String userId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
