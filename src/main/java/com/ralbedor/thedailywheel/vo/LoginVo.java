package com.ralbedor.thedailywheel.vo;

/**
 * The login reply: the signed-in user under "user".
 */
public class LoginVo {
    private User user;

    public User getUser() {
        return user;
    }
}
