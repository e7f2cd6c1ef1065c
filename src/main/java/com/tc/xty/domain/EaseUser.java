package com.tc.xty.domain;

/**
 * 选人界面中的一行员工：username 为工号，nick 为姓名
 */
public class EaseUser {

    private String username;

    private String nick;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
