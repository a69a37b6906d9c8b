/*
 * Read-only holder that Gson fills from the data object of the login and token-check answers.
 * UserService stores its token after a device login.
 */
package com.priratra.chengziqipao.api.model;

/**
 * 登录 / Token 校验返回的用户数据
 */
public class LoginResponse {
    private String token;
    private String uid;
    private String showUserId;
    private boolean umInit;

    public String getToken() { return token; }
    public String getUid() { return uid; }
    public String getShowUserId() { return showUserId; }
    public boolean isUmInit() { return umInit; }
}
