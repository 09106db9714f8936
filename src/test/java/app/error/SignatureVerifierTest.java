/*
 * Signs a JSON purchase string with a freshly generated RSA key pair. It checks that
 * SignatureVerifier accepts only that exact data under the matching Base64 key and signature, and
 * returns false rather than throwing for altered data or malformed input.
 */
package app.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void verifiesOnlyTheSignedDataUnderWellFormedKeyAndSignature() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coin_100\"}";
        signer.update(data.getBytes("UTF-8"));
        // The standard encoding from java.util.Base64 is readable by the verifier's
        // android.util.Base64 DEFAULT decoding.
        String sig = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());

        assertTrue(SignatureVerifier.verify(key, data, sig));
        // Changing "100" to "900" changes the SHA-1 digest, so the unchanged signature no longer
        // matches.
        assertFalse(SignatureVerifier.verify(key, data.replace("100", "900"), sig));
        assertFalse(SignatureVerifier.verify("not a key", data, sig));
        // "%%%" is not valid Base64, so the decode throws inside the verifier, which catches it
        // and returns false.
        assertFalse(SignatureVerifier.verify(key, data, "%%%"));
        // A signature with its first 8 characters cut off must also fail.
        assertFalse(SignatureVerifier.verify(key, data, sig.substring(8)));
    }
}
