/*
 * A cloud user with one extra Boolean, title, which StartTest's register sets to true to mark a
 * device as banned.
 */
package com.brarador.conan.taichi.jishiben.vo;

import cn.bmob.v3.BmobUser;

public class User extends BmobUser {
    private Boolean title;

    public Boolean getTitle() {
        return title;
    }

    public void setTitle(Boolean title) {
        this.title = title;
    }
}
