/*
 * Builds an RSA signature over a string's UTF-8 bytes, using a private key supplied as text.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignsUtils {

    /**
     * SHA1withRSA签名，key为base64的PKCS#8私钥，返回base64签名，失败返回null
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP encoding returns the signature as a single line with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e("tag", "签名失败:" + e);
            return null;
        }
    }
}
