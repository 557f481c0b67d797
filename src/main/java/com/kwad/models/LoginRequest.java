package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /auth/ilogin, with the keys of RegistrationRequest: the e-mail address and password,
 * or for a social login the encrypted social id and the channel.
 */
public class LoginRequest {

    @Expose
    private String email;
    @Expose
    private String passwd;
    @Expose
    private String pushToken;
    @Expose
    private String socialLoginId;
    @Expose
    private String loginType;

    public LoginRequest(String username, String password, String pushToken) {
        this.email = username;
        this.passwd = password;
        this.pushToken = pushToken;
    }

    public void setSocialLoginId(String socialLoginId) {
        this.socialLoginId = socialLoginId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
