/*
 * User part of a request, with each value held under the field names below. id is set through an
 * int setter but stored boxed. The other fields, including the user type, are strings copied in
 * exactly as the caller passes them.
 */
package com.ralvano.customer.net;

/**
 * 请求中的用户信息（Gson字段名即接口字段名）
 */
public class User {
    // 装箱类型：未设置时不输出 "id"
    private Integer id;
    private String pwd;
    private String phone;
    private String signText;
    private String userType;
    private String userName;

    public void setId(int id) {
        this.id = id;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSignText(String signText) {
        this.signText = signText;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
