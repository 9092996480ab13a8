/*
 * Copies the fields of a QQ login reply into a QQInfo, and yields null instead of a partly filled
 * object when parsing fails.
 */
package cs.wexin.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonUtils {
    /**
     * 解析QQ登录返回的JSON，解析失败时返回null
     */
    public static QQInfo getQQLoginInfo(String json){
        QQInfo qqInfo = new QQInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any missing key, or a cost or expiry field that isn't numeric, throws and discards
            // the whole result. For example, a reply without pfkey returns null even though ret,
            // openid and the other fields parsed.
            qqInfo.setRet(jsonObject.getString("ret"));
            qqInfo.setOpenid(jsonObject.getString("openid"));
            qqInfo.setAccess_token(jsonObject.getString("access_token"));
            qqInfo.setPay_token(jsonObject.getString("pay_token"));
            qqInfo.setExpires_in(jsonObject.getString("expires_in"));
            qqInfo.setPf(jsonObject.getString("pf"));
            qqInfo.setPfkey(jsonObject.getString("pfkey"));
            qqInfo.setLogin_cost(jsonObject.getInt("login_cost"));
            qqInfo.setQuery_authority_cost(jsonObject.getInt("query_authority_cost"));
            qqInfo.setAuthority_cost(jsonObject.getInt("authority_cost"));
            qqInfo.setExpires_time(jsonObject.getLong("expires_time"));
        } catch (JSONException e) {
            qqInfo = null;
            e.printStackTrace();
        }
        return  qqInfo;
    }
}
