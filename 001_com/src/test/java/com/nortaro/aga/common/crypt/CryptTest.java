/*
 * Checks that Utils decrypts an RSA-encrypted file using a private key stored in DER form, and a
 * file that the openssl command line encrypted with AES-256-CBC under a salted passphrase.
 */
package com.nortaro.aga.common.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptTest {

    @Test
    void filesEncryptedWithTheMatchingKeyAreDecrypted(@TempDir Path dir) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives the PKCS#8 DER bytes of the private key, and rsaDecrypt is handed this
        // file.
        Path key = Files.write(dir.resolve("private.der"), pair.getPrivate().getEncoded());
        // PKCS#1 v1.5 padding; a 2048-bit key encrypts this short text in a single block.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        Path encrypted = Files.write(dir.resolve("secret.rsa"), cipher.doFinal("the password".getBytes()));
        File plain = dir.resolve("secret.txt").toFile();
        Utils.rsaDecrypt(key.toFile(), encrypted.toFile(), plain);
        assertEquals("the password", new String(Files.readAllBytes(plain.toPath())));

        // openssl takes the first line of this file as the passphrase, so the trailing newline is
        // not part of it.
        Path passphrase = Files.write(dir.resolve("aes.key"), "a passphrase\n".getBytes());
        Path data = Files.write(dir.resolve("data.txt"), "some data\nto hide\n".getBytes());
        Path aes = dir.resolve("data.aes");
        // inheritIO sends openssl's messages to the test output, and -salt puts a salt header in
        // front of the encrypted data.
        Process openssl = new ProcessBuilder("openssl", "enc", "-aes-256-cbc", "-salt", "-in", data.toString(), "-out",
                aes.toString(), "-pass", "file:" + passphrase).inheritIO().start();
        assertEquals(0, openssl.waitFor());
        File decrypted = dir.resolve("data.out").toFile();
        Utils.aesDecrypt(passphrase.toFile(), aes.toFile(), decrypted);
        assertEquals("some data\nto hide\n", new String(Files.readAllBytes(decrypted.toPath())));
    }
}
