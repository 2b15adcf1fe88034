/*
 * Encrypts and decrypts strings with the AES key held in m_Skey, and separately generates a
 * 2048-bit RSA key pair whose numbers it keeps as Base64 strings. A key must be set through
 * CreateRandomKey or SetKey(String) before encode or decode. encode returns Base64 of the IV
 * followed by the AES/CBC ciphertext, and decode splits that back, taking the first cipher block
 * as the IV. encode and decode never read the RSA fields, and both return null on any exception.
 */
package jp.daldabex.network;

import android.util.Base64;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import jp.daldabex.DebugLog;

public class CustomCipher {
    //AES暗号化方式
    private final String transformation = "AES/CBC/PKCS5Padding";
    //RSA取得処理用パラメータ
    RSAPublicKeySpec m_publicKeySpec = null;
    RSAPublicKey m_publicKey = null;
    RSAPrivateKeySpec m_privateKeySpec = null;
    RSAPrivateKey m_privateKey = null;
    //鍵パラメータ
    String m_pubModules = null;
    String m_pubExponent = null;
    String m_priModules = null;
    String m_priExponent = null;
    //AES暗号化鍵
    Key m_Skey;

    public CustomCipher() {

    }

    // ----------------------
    // 　AESテスト
    // ----------------------
    public void Test(){

        //鍵作成
        m_Skey = CreateAESKey(256);

        // Round trip with a freshly generated 256-bit key, which replaces any key set earlier; the
        // decrypted text is logged for comparison with the input.
        String encode_str =  encode("ほげほげ");
        String decode_str =  decode(encode_str);

        DebugLog.d("ChiperTest", "DecordTest:"+decode_str);

    }
    // ----------------------
    // 　ランダムな鍵をつくる
    // ----------------------
    public void CreateRandomKey(){
        //鍵作成
        m_Skey = CreateAESKey(256);
    }
    // ----------------------
    // 　暗号キーセット
    // ----------------------
    public void SetKey(String _pubModules,String _pubExponent,String _priModules,String _priExponent){
        m_pubModules = _pubModules;
        m_pubExponent = _pubExponent;
        m_priModules = _priModules;
        m_priExponent = _priExponent;
    }
    /**
     * 暗号鍵作成
     */
    public static Key CreateAESKey(int key_bits){
        // Unsupported sizes or algorithms surface as RuntimeException. AES accepts 128, 192 or 256
        // bits, so 256 gives a 32-byte key.
        KeyGenerator key_gen = null;
        SecureRandom random = null;
        try {
            key_gen = KeyGenerator.getInstance("AES");
            random = SecureRandom.getInstance("SHA1PRNG");
            key_gen.init(key_bits, random);
            return key_gen.generateKey();
        } catch (Exception e) {
            // ここでは例外発生時に単純にRuntimeExceptionとする
            throw new RuntimeException(e);
        }
    }
    /**
     * 鍵ペア作成
     */
    public void CreateKey(){
        try {
            // The pair is read back through KeyFactory as modulus and exponent specs so the
            // numbers can be exported. If anything throws, fields set before the failure keep
            // their new values and the later ones keep their old ones.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            // 鍵長
            kpg.initialize(2048);
            // 鍵ペア作成
            KeyPair keyPair = kpg.generateKeyPair();

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            m_publicKeySpec= keyFactory.getKeySpec(keyPair.getPublic(), RSAPublicKeySpec.class);
            DebugLog.d("publicKeySpec", "publicKeySpec:"+m_publicKeySpec);
            m_publicKey = (RSAPublicKey)keyFactory.generatePublic(m_publicKeySpec);
            DebugLog.d("publicKey", "publicKey:"+m_publicKey);

            m_privateKeySpec = keyFactory.getKeySpec(keyPair.getPrivate(), RSAPrivateKeySpec.class);
            m_privateKey = (RSAPrivateKey)keyFactory.generatePrivate(m_privateKeySpec);

            // toByteArray gives two's-complement form, so a 2048-bit modulus with its top bit set
            // comes out as 257 bytes with a leading zero. Base64.DEFAULT also wraps lines and ends
            // with a newline.
            m_pubModules = Base64.encodeToString(m_publicKeySpec.getModulus().toByteArray(), Base64.DEFAULT);
            m_pubExponent = Base64.encodeToString(m_publicKeySpec.getPublicExponent().toByteArray(), Base64.DEFAULT);
            DebugLog.d("pubModules", "\npubModules: " + m_pubModules);
            DebugLog.d("pubExponent", "\npubExponent: " + m_pubExponent);

            m_priModules = Base64.encodeToString(m_privateKeySpec.getModulus().toByteArray(), Base64.DEFAULT);
            m_priExponent = Base64.encodeToString(m_privateKeySpec.getPrivateExponent().toByteArray(), Base64.DEFAULT);
            DebugLog.d("priModules","\npriModules: " + m_priModules);

        } catch (Exception e) {

        }

        DebugLog.d("priExponent", "------------------------------");

    }

    /**
     * 暗号鍵設定
     */
    public void SetKey(String _str){
        // The string's bytes become the raw key, so they must be exactly 16, 24 or 32 bytes long.
        // Any other length is rejected only when encode or decode calls init, and those calls then
        // return null.
        m_Skey = new SecretKeySpec(_str.getBytes(),"AES");

    }
    public String encode(String _str){

        try{
            Cipher cipher = Cipher.getInstance(transformation);
            // Encrypt mode with no IV supplied makes the cipher pick a random 16-byte IV, so the
            // IV has to travel with the result.
            cipher.init(Cipher.ENCRYPT_MODE, m_Skey);
            //暗号化に使用したIVを取得
            byte[] iv = cipher.getIV();
            //暗号化実行
            byte[] encrypted = cipher.doFinal(_str.getBytes());
            //IVと暗号化された文字列を１つのバイト配列にする
            byte[] concatenated = new byte[iv.length + encrypted.length];
            // The layout is IV then ciphertext, and decode depends on this order. Example: 12
            // input bytes pad to 16, giving 16 + 16 = 32 bytes before Base64.
            System.arraycopy(iv, 0, concatenated, 0, iv.length);
            System.arraycopy(encrypted, 0, concatenated, iv.length, encrypted.length);
            //文字列を変換して返す
            String str = Base64.encodeToString(concatenated, Base64.DEFAULT);
            DebugLog.d("ChiperTest","encode:"+str);
            return str;

        }catch(Exception e){
            return null;
        }
    }

    public String decode(String _str){
        try{
            Cipher cipher = Cipher.getInstance(transformation);
            int BLOCK_SIZE = cipher.getBlockSize();

            byte[] src = Base64.decode(_str, Base64.DEFAULT);

            // 先頭ブロックのIVをASN.1 OCTET STRING形式でパラメータに設定
            AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
            // AlgorithmParameters.init(byte[]) expects an ASN.1 encoding, so the IV is wrapped as
            // tag 0x04 (OCTET STRING), a length byte of 16, then the first 16 bytes of src.
            byte[] ivSpecByte = new byte[2 + BLOCK_SIZE];
            ivSpecByte[0] = 0x04;
            ivSpecByte[1] = (byte) BLOCK_SIZE;
            System.arraycopy(src, 0, ivSpecByte, 2, BLOCK_SIZE);

            params.init(ivSpecByte);

            cipher.init(Cipher.DECRYPT_MODE, m_Skey, params);
            // Decrypts from offset 16 to the end, so a 48-byte src yields 32 bytes of ciphertext.
            // The text is read as UTF-8, while encode used the platform default charset; the two
            // match on Android.
            byte[] ret = cipher.doFinal(src, BLOCK_SIZE, src.length - BLOCK_SIZE);
            String str = new String(ret, "UTF-8");
            DebugLog.d("ChiperTest","Decord:"+str);
            return str;
        }catch(Exception e){
            return null;
        }
    }
}
