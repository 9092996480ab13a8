/*
 * Plain holder for the fields of a login response, filled through setters; values are stored as
 * given, with no parsing or checks.
 */
package cs.wexin.sdk;

/**
 * QQ登录返回信息
 */
public class QQInfo {
    private String ret;
    private String openid;
    private String access_token;
    private String pay_token;
    /**
     * expires_in is kept as text and expires_time separately as a long; nothing in this class
     * derives one from the other.
     */
    private String expires_in;
    private String pf;
    private String pfkey;
    /**
     * These three counts are only stored; no getter exposes them.
     */
    private int login_cost;
    private int query_authority_cost;
    private int authority_cost;
    private long expires_time;

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * The only getter, so the access token is the one field other code can read back from an
     * instance.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }

    public void setLogin_cost(int login_cost) {
        this.login_cost = login_cost;
    }

    public void setQuery_authority_cost(int query_authority_cost) {
        this.query_authority_cost = query_authority_cost;
    }

    public void setAuthority_cost(int authority_cost) {
        this.authority_cost = authority_cost;
    }

    public void setExpires_time(long expires_time) {
        this.expires_time = expires_time;
    }
}
