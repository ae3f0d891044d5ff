/* Stand-in for the Naver IAP SDK, which no registry serves: checks the appstore's signature on a result. */
package com.nhn.android.appstore.iap.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class AppstoreSecurity {

    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private AppstoreSecurity() {
    }

    /**
     * @param base64PublicKey the app's RSA public key, Base64 of its X.509 encoding
     * @param signature Base64 of the signature on signedData's UTF-8 bytes
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }
}
