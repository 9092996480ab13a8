/*
 * Holder for a logged-in user's token, id, profile fields and account credentials; only the token
 * and openId have getters, and the rest are write-only here.
 */
package cs.wexin.sdk;

/**
 * 微信登录用户信息
 */
public class WXUserInfo {
    private String access_token;
    private String openId;
    private String nickname;
    private String headimgurl;
    /**
     * Account and password are held as plain strings in memory, with no getter in this class.
     */
    private String account;
    private String password;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
