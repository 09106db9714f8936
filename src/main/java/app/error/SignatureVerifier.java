package app.error;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import app.util.Logger;

/**
 * 구매 데이터 서명 검증. The key is a Base64 X.509 RSA public key and the signature a Base64
 * SHA1withRSA signature of the purchase data; anything malformed verifies as false.
 */
public class SignatureVerifier {

    private static final String TAG = "SignatureVerifier";

    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.error(TAG, "verify failed.", e);
            return false;
        }
    }
}
