package com.mingle.twine.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.mingle.global.utils.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying the signatures of in-app purchases on the device.
 */
public class Security {

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param base64PublicKey Base64-encoded public key.
     * @throws IOException If the decoded byte array does not represent a {@link X509EncodedKeySpec}.
     */
    public static PublicKey parsePublicKey(String base64PublicKey) throws IOException {
        try {
            // A malformed Base64 string throws IllegalArgumentException here, which is not caught
            // and is not turned into IOException.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key must be an RSA key in X.509 encoding. Any other encoding becomes an
            // IOException.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Impossible. These algorithms should be built in.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    /**
     * Verifies that the signature from the receipt was signed with the purchaseData using the given
     * public key. If the purchaseData and the signature do not match, this method returns false.
     *
     * @param publicKey    the public key to verify the signature with.
     * @param receiptData  the receipt data that was signed.
     * @param data         the signature for the receipt data, in Base64 form.
     * @return true if the signature is valid, false otherwise.
     */
    public static boolean verifySignature(final PublicKey publicKey,
                                          final String receiptData,
                                          final String data) {
        byte[] decodedData;
        try {
            // A signature that is not valid Base64 counts as invalid rather than as an error.
            decodedData = Base64.decode(data, Base64.DEFAULT);
        } catch (final IllegalArgumentException e) {
            return false;
        }

        try {
            // Must match the algorithm the receipt was signed with.
            final Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // Uses the platform default charset, which is UTF-8 on Android. The bytes must match
            // exactly what was signed.
            signature.update(receiptData.getBytes());
            return signature.verify(decodedData);
        } catch (final NoSuchAlgorithmException e) {
            // This can't happen on an Android compatible device.
            throw new RuntimeException(e);
        } catch (final InvalidKeyException e) {
            // Key and signature errors are logged and fall through to false.
            Log.errorThrowable(e);
        } catch (final SignatureException e) {
            Log.errorThrowable(e);
        }
        return false;
    }

    /**
     * Verifies that the signature from the receipt was signed with the purchaseData using the given
     * public key. If any argument is empty or the purchaseData and the signature do not match, this
     * method returns false.
     *
     * @param base64PublicKey the Base64-encoded public key to verify with.
     * @param signedData      the purchaseData that was signed.
     * @param signature       the signature for the purchaseData, in Base64 form.
     * @throws IOException if the public key cannot be parsed.
     */
    public static boolean verifyPurchase(final String base64PublicKey, final String signedData, final String signature) throws IOException {
        // Null or empty arguments return false before any parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        // Unlike a bad signature, a bad key throws IOException instead of returning false.
        final PublicKey key = Security.parsePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }
}
