/*
 * String-level RSA helpers using UTF-8 text, Base64-encoded keys and RSA/ECB/PKCS1Padding, with
 * SHA1WithRSA for signatures. Each public static method catches every exception, logs it through
 * LOG and returns null, or false for verification, so callers must check the result. The encrypt
 * and public-decrypt paths parse their key through loadPublicKey, while the private-key paths
 * build a PKCS#8 spec inline.
 */
package com.torbedor.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaSha1Util
{
    
    public static final String signAlgorithm = "SHA1WithRSA";
    private static final String charsetName = "UTF-8";
    private static final String keyAlgorithm = "RSA";
    private static final String cipherTransformation = "RSA/ECB/PKCS1Padding";

    public RsaSha1Util() {
    	
    }
    
    public static String encryptWithPublicKey(String data, String publicKey) {
        try {
            PublicKey rsaPublicKey = loadPublicKey(keyAlgorithm, publicKey);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // Mode 1 is Cipher.ENCRYPT_MODE; the whole UTF-8 text goes through one doFinal, so it
            // must fit in a single RSA block.
            cipher.init(1, rsaPublicKey);
            byte[] dataBytes = data.getBytes(charsetName);
            dataBytes = cipher.doFinal(dataBytes);
            return new String(Base64Util.encode(dataBytes));
        } catch (Exception e) {
            LOG.logException(e);
        }
        return null;
    }

    public static String signWithPrivateKey(String data, String privateKey) {
        try {
        	byte[] pri_keys = Base64Util.decode(privateKey);
        	PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pri_keys);
        	KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        	PrivateKey priKey = keyFactory.generatePrivate(keySpec);
        	Signature s = Signature.getInstance(signAlgorithm);
        	s.initSign(priKey);
        	// The UTF-8 bytes are signed, so verifySha1Signature must receive the same text for
        	// the signature to match.
        	s.update(data.getBytes(charsetName));
        	byte[] signature = s.sign();
        	return Base64Util.encode(signature);
        } catch (Exception e) {
            LOG.logException(e);
        }
        return null;
    }

    public static boolean verifySha1Signature(String data, String sign, String publicKey)
    {
        try
        {
        	KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        	byte[] encodedKey = Base64Util.decode(publicKey);
        	PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
        	Signature signature = Signature.getInstance(signAlgorithm);
        	signature.initVerify(pubKey);
        	signature.update(data.getBytes(charsetName));
        	// A mismatch returns false, and so does any exception, which is only logged.
        	return signature.verify(Base64Util.decode(sign));
        } catch (Exception e) {
            LOG.logException(e);

        }
        return false;
    }

    public static String decryptWithPrivateKey(String encryptedData, String privateKey)
    {
        try
        {
            byte[] dataBytes = Base64Util.decode(encryptedData);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec( Base64Util.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // Mode 2 is Cipher.DECRYPT_MODE; the input arrives as Base64 text, unlike
            // decryptWithPublicKey, which takes raw ciphertext bytes.
            cipher.init(2, priKey);
            dataBytes = cipher.doFinal(dataBytes);
            return new String(dataBytes, charsetName);
        }
        catch (Exception e)
        {
            LOG.logException(e);
        }
        return null;
    }

    public static String decryptWithPublicKey(byte[] dataBytes, String publicKey)
    {
        try
        {
            PublicKey rsaPublicKey = loadPublicKey(keyAlgorithm, publicKey);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            cipher.init(2, rsaPublicKey);
            // Recovers data encrypted with the matching private key and decodes it as UTF-8.
            dataBytes = cipher.doFinal(dataBytes);
            return new String(dataBytes, charsetName);
        }
        catch (Exception e)
        {
        	LOG.logException(e);

        }
        return null;
    }

    /**
     * The keyAlgorithm parameter shadows the class constant; both callers here pass that constant.
     */
    private static PublicKey loadPublicKey(String keyAlgorithm, String publickey) throws Exception
    {
        byte keyByteArray[] = Base64Util.decode(publickey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyByteArray);
        KeyFactory rsaKeyFactory = KeyFactory.getInstance(keyAlgorithm);
        return rsaKeyFactory.generatePublic(x509KeySpec);
    }
}
