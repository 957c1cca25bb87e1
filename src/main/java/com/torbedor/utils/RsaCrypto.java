/*
 * Static RSA helpers that take keys as Base64 strings, parsing private keys as PKCS#8 and public
 * keys as X.509, all through RSA/ECB/PKCS1Padding. The *Bytes methods run one doFinal over the
 * whole input and let exceptions propagate. The segmented methods work on strings, with Base64 on
 * the ciphertext side, process the data in blocks, and log any exception and return null.
 * generateKeyPairMap stores a 1024-bit pair under two private map keys that the Base64 getters
 * read back, producing the key strings the other methods take; signing and verification use
 * MD5withRSA.
 */
package com.torbedor.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public abstract class RsaCrypto {

    /**
     * 非对称密钥算法
     */
    public static final String keyAlgorithm = "RSA";
    /**
     * Signature algorithm shared by signMd5WithPrivateKey and verifyMd5WithPublicKey.
     */
    public static final String md5SignAlgorithm = "MD5withRSA";
    /**
     * Map keys shared by generateKeyPairMap and the two Base64 getters; changing one side alone
     * makes the getters read null.
     */
    private static final String publicKeyMapKey = "RSAPublicKey";
    private static final String privateKeyMapKey = "RSAPrivateKey";


    /**
     * Decrypts a single RSA block: with PKCS#1 padding the ciphertext is as long as the key
     * modulus, 128 bytes for the 1024-bit keys generateKeyPairMap creates, and longer input makes
     * doFinal throw.
     */
    public static byte[] decryptWithPrivateKeyBytes(byte[] data, String privateKey) throws Exception {
        // 对私钥进行base64解码
        byte[] pri_keys = Base64Util.decode(privateKey);
        // 使用PKCS8EncodedKeySpec对私钥进行再次编码
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(pri_keys);
        // KeyFactory对象
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        // 使用KeyFactory取获取私钥
        PrivateKey prikey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 使用私钥获取Cipher实例，进行解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, prikey);
        return cipher.doFinal(data);
    }

    /**
     * 公钥解密返回字节
     *
     * @param data      密文
     * @param publicKey 公钥
     * @return 解密后的字节
     * @throws Exception
     */
    public static byte[] decryptWithPublicKeyBytes(byte[] data, String publicKey) throws Exception {
        // 将字符串解码
        byte[] pub_keys = Base64Util.decode(publicKey);
        // x.509编码解释密钥byte数组
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pub_keys);
        // Public-key decryption recovers data produced by encryptWithPrivateKeyBytes with the
        // matching private key.
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PublicKey pubkey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");// 公钥解密
        cipher.init(Cipher.DECRYPT_MODE, pubkey);
        return cipher.doFinal(data);
    }

    public static String decryptPrivateSegmented(String data, String privateKey) {
        try {
            // 对密文进行base64解码
            byte[] pri_keys = Base64Util.decode(data);
            // 对私钥进行base64解码
            byte[] encodedKey = Base64Util.decode(privateKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            PrivateKey prikey = keyFactory.generatePrivate(keySpec);
            //用私钥解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, prikey);
            int inputLen = pri_keys.length;
            // 128 bytes is one ciphertext block for a 1024-bit key, the size generateKeyPairMap
            // produces; keys of another size need a different value here.
            int maxDecryptBlock = 128;
            // 偏移量
            int offset = 0;
            int i = 0;
            // Integer division: 256 input bytes give two blocks, read from offsets 0 and 128,
            // while input shorter than 128 bytes gives zero blocks and an empty string.
            int blockCount = inputLen / maxDecryptBlock;
            // Sized for the ciphertext length; decrypted blocks are shorter, so the unused tail of
            // the array stays zero.
            byte[] results = new byte[blockCount * maxDecryptBlock];
            int resultIndex = 0;
            // 循环对数组部分进行解密
            while (i < blockCount) {
                // Every block except the last is exactly 128 bytes; the last takes everything from
                // offset to inputLen.
                if (i < (blockCount - 1)) {
                    // doFinal returns each block's plaintext length, so resultIndex packs the
                    // outputs back to back.
                    resultIndex += cipher.doFinal(pri_keys, offset, maxDecryptBlock, results, resultIndex);
                    offset += maxDecryptBlock;
                } else {
                    resultIndex += cipher.doFinal(pri_keys, offset, inputLen - offset, results, resultIndex);
                }
                ++i;
            }
            // trim strips the zero bytes left at the tail, because String.trim removes every
            // leading and trailing character up to U+0020; it also removes any such whitespace
            // that belonged to the plaintext.
            return new String(results, "UTF-8").trim();
        } catch (Exception e1) {
            // Any exception from decoding, key parsing or decryption is logged and the method
            // returns null.
            LOG.logException(e1);
        }
        return null;
    }

    /**
     * Same block walk as decryptPrivateSegmented but with the X.509 public key, so it reads the
     * Base64 output of encryptPrivateSegmented when both sides use a 1024-bit key.
     */
    public static String decryptPublicSegmented(String data, String publicKey) {
        try {
            // 对密文进行base64解码
            byte[] pri_keys = Base64Util.decode(data);
            // 对公钥进行base64解码
            byte[] encodedKey = Base64Util.decode(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            PublicKey pubkey = keyFactory.generatePublic(keySpec);
            //用公钥解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pubkey);
            //分段解密
            int inputLen = pri_keys.length;
            int maxDecryptBlock = 128;
            // 偏移量
            int offset = 0;
            int i = 0;
            int blockCount = inputLen / maxDecryptBlock;
            byte[] results = new byte[blockCount * maxDecryptBlock];
            int resultIndex = 0;
            // 循环对数组部分进行解密
            while (i < blockCount) {
                if (i < (blockCount - 1)) {
                    resultIndex += cipher.doFinal(pri_keys, offset, maxDecryptBlock, results, resultIndex);
                    offset += maxDecryptBlock;
                } else {
                    resultIndex += cipher.doFinal(pri_keys, offset, inputLen - offset, results, resultIndex);
                }
                ++i;
            }
            return new String(results, "UTF-8").trim();
        } catch (Exception e1) {
            LOG.logException(e1);
        }
        return null;
    }


    /**
     * 加密后字节
     *
     * @param data       原文
     * @param privateKey 私钥
     * @return 加密后的字节
     * @throws Exception
     */
    public static byte[] encryptWithPrivateKeyBytes(byte[] data, String privateKey) throws Exception {
        // 对私钥进行base64解码
        byte[] pri_keys = Base64Util.decode(privateKey);
        // 使用PKCS8EncodedKeySpec对私钥进行再次编码
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(pri_keys);
        // KeyFactory对象
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        // 使用KeyFactory取获取私钥
        PrivateKey prikey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 使用私钥获取Cipher实例，进行加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypting with the private key lets any holder of the public key recover the data
        // through decryptWithPublicKeyBytes.
        cipher.init(Cipher.ENCRYPT_MODE, prikey);
        return cipher.doFinal(data);
    }

    /**
     * 加密后返回字节
     *
     * @param data      原文
     * @param publicKey 公钥
     * @return 用公钥加密以后
     * @throws Exception
     */
    public static byte[] encryptWithPublicKeyBytes(byte[] data, String publicKey) throws Exception {
        // 将字符串解码
        byte[] pub_keys = Base64Util.decode(publicKey);
        // x.509编码解释密钥byte数组
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pub_keys);
        // Plaintext must fit one block: PKCS#1 padding allows at most the modulus length minus 11
        // bytes, 117 bytes for a 1024-bit key.
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PublicKey pubkey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");// 公钥加密
        cipher.init(Cipher.ENCRYPT_MODE, pubkey);
        return cipher.doFinal(data);
    }

    public static String encryptPrivateSegmented(String data, String privateKey) {
        try {
            // 对私钥进行base64解码
            byte[] pri_keys = Base64Util.decode(privateKey);
            // The UTF-8 bytes are encrypted, so block sizes count bytes, not characters.
            byte[] dataBytes = data.getBytes("UTF-8");
            // 使用PKCS8EncodedKeySpec对私钥进行再次编码
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(pri_keys);
            // KeyFactory对象
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            // 使用KeyFactory取获取私钥
            PrivateKey prikey = keyFactory.generatePrivate(pkcs8KeySpec);
            // 使用私钥获取Cipher实例，进行加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, prikey);
            int blockSize = cipher.getBlockSize();
            // A provider may report a block size of 0 for RSA; 50-byte chunks are then used, below
            // the 117-byte limit of a 1024-bit key.
            if (blockSize == 0) blockSize = 50;

            final int inputLen = dataBytes.length;
            // 偏移量
            int offset = 0;

            int i = 0;
            // Ceiling division: 120 bytes with 50-byte blocks gives 119/50+1 = 3 blocks of 50, 50
            // and 20 bytes. Empty input gives (-1)/50+1 = 1, since Java division truncates toward
            // zero, so one empty block is still encrypted.
            int blockCount = (inputLen - 1) / blockSize + 1;
            // Each block encrypts to getOutputSize(blockSize) bytes, 128 for a 1024-bit key, so
            // the three-block example needs 384 bytes.
            byte[] results = new byte[cipher.getOutputSize(blockSize) * blockCount];
            int resultsOffset = 0;
            // 循环对数组部分进行加密
            while (i < blockCount) {
                if (i < (blockCount - 1)) {
                    // Full blocks advance both offsets; the final block writes at resultsOffset
                    // without moving it, because the loop ends there.
                    int length = cipher.doFinal(dataBytes, offset, blockSize, results, resultsOffset);
                    resultsOffset += length;
                    offset += blockSize;

                } else {
                    // 最后剩余的字节单独处理
                    cipher.doFinal(dataBytes, offset, inputLen - offset, results, resultsOffset);
                }
                i++;
            }
            // The concatenated ciphertext blocks come back as one Base64 string, the form
            // decryptPublicSegmented decodes.
            return Base64Util.encode(results);
        } catch (Exception e) {
            LOG.logException(e);
        }
        return null;
    }

    /**
     * Same chunking and sizing as encryptPrivateSegmented but with the X.509 public key; its
     * Base64 output is what decryptPrivateSegmented reads.
     */
    public static String encryptPublicSegmented(String data, String publicKey) {
        try {
            // 对公钥进行base64解码
            byte[] pri_keys = Base64Util.decode(publicKey);
            byte[] dataBytes = data.getBytes("UTF-8");
            // x.509编码解释密钥byte数组
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pri_keys);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            PublicKey pubkey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubkey);
            int blockSize = cipher.getBlockSize();
            if (blockSize == 0) blockSize = 50;
            final int inputLen = dataBytes.length;
            // 偏移量
            int offset = 0;

            int i = 0;
            int blockCount = (inputLen - 1) / blockSize + 1;
            int results_size = blockCount * cipher.getOutputSize(blockSize);
            byte[] results = new byte[results_size];
            int resultsOffset = 0;
            // 循环对数组部分进行加密
            while (i < blockCount) {
                if (i < (blockCount - 1)) {
                    int length = cipher.doFinal(dataBytes, offset, blockSize, results, resultsOffset);
                    resultsOffset += length;
                    offset += blockSize;

                } else {
                    // 最后剩余的字节单独处理
                    cipher.doFinal(dataBytes, offset, inputLen - offset, results, resultsOffset);
                }
                i++;
            }
            return Base64Util.encode(results);
        } catch (Exception e) {
            LOG.logException(e);
        }
        return null;
    }

    /**
     * 获取私钥的Base64编码
     *
     * @param map
     * @return
     * @throws Exception
     */
    public static String getPrivateKeyBase64(Map<String, Object> map) throws Exception {
        // Expects a map from generateKeyPairMap; a missing entry leaves key null and getEncoded
        // throws NullPointerException. The returned PKCS#8 encoding is the format the private-key
        // methods parse.
        Key key = (Key) map.get(privateKeyMapKey);
        // 编码返回字符串
        return Base64Util.encode(key.getEncoded());
    }

    /**
     * 获取公钥的Base64编码
     *
     * @param map
     * @return
     * @throws Exception
     */
    public static String getPublicKeyBase64(Map<String, Object> map) throws Exception {
        // Returns the X.509 encoding, the format every public-key method here parses.
        Key key = (Key) map.get(publicKeyMapKey);
        return Base64Util.encode(key.getEncoded());
    }

    public static Map<String, Object> generateKeyPairMap() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm);
        // 1024 bits gives 128-byte ciphertext blocks, the size the segmented decrypt methods
        // assume.
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // Holds the key objects themselves, not strings; the getters Base64-encode them on demand.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(publicKeyMapKey, publicKey);
        keyMap.put(privateKeyMapKey, privateKey);
        return keyMap;
    }

    /**
     * md5 with rsa
     * data 签名
     *
     * @param data       待签名字节
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */
    public static String signMd5WithPrivateKey(byte[] data, String privateKey) throws Exception {
        // The Base64 signature returned below is what verifyMd5WithPublicKey decodes and checks.
        byte[] keyBytes = Base64Util.decode(privateKey);// 对私钥进行base64解码
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);// 使用KeyFactory取获取私钥
        Signature signature = Signature.getInstance(md5SignAlgorithm);
        signature.initSign(priKey);
        signature.update(data);
        byte[] signed = signature.sign();
        return Base64Util.encode(signed);
    }

    /**
     * md5 with rsa verity
     *
     * @param data       待验签字节
     * @param publicKey  公钥
     * @param signString 签名
     * @return
     * @throws Exception
     */
    public static boolean verifyMd5WithPublicKey(byte[] data, String publicKey, String signString) throws Exception {
        byte[] keyBytes = Base64Util.decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(md5SignAlgorithm);
        signature.initVerify(pubKey);
        signature.update(data);
        // A mismatched signature returns false, while key-parsing errors propagate to the caller
        // as exceptions.
        return signature.verify(Base64Util.decode(signString));
    }

}
