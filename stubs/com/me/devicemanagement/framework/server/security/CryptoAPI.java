// Stand-in for the host server: encryption with the JDK (AES-GCM); the key is kept in
// conf/host-crypto.key under the server home, made on first use.
package com.me.devicemanagement.framework.server.security;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAPI {

    private SecretKey key;

    private synchronized SecretKey key() throws Exception {
        if (key == null) {
            File file = new File(HostSettings.serverHome(), "conf" + File.separator + "host-crypto.key");
            if (!file.isFile()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), generator.generateKey().getEncoded());
            }
            key = new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
        }
        return key;
    }

    /** Base64 of a random IV and the AES-GCM cipher text; the type is not used here. */
    public String encrypt(String plainText, int type) {
        try {
            return seal(plainText);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt", e);
        }
    }

    public String decrypt(String cipherText, int type) {
        try {
            return open(cipherText);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decrypt", e);
        }
    }

    private String seal(String plainText) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
    }

    private String open(String cipherText) throws Exception {
        byte[] all = Base64.getDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
        return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    }
}
