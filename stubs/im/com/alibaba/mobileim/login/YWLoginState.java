/*
 * Stand-in for the IM kit (not served by any registry): the states of the kit's login.
 */
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, success, fail
}
