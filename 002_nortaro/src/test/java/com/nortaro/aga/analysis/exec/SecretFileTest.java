/*
 * Round-trips a user name and a password through SecretFile, which keeps them in a .secret file in
 * the given folder, and checks how decoding fails. A fresh instance decodes what another one
 * wrote, so the file is the only state the two share.
 */
package com.nortaro.aga.analysis.exec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nortaro.aga.common.model.plugins.FrameworkException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecretFileTest {

    @Test
    void credentialsAreEncodedAndDecoded(@TempDir Path dir) throws Exception {
        SecretFile secret = new SecretFile(dir.toString());
        secret.encode("ann", "s3cr3t pass");
        byte[] stored = Files.readAllBytes(dir.resolve(".secret"));
        // The test checks only that the stored length is a multiple of 16 and that the password
        // text does not appear in it.
        assertEquals(0, stored.length % 16);
        assertFalse(new String(stored).contains("s3cr3t"));
        assertArrayEquals(new String[] { "ann", "s3cr3t pass" }, new SecretFile(dir.toString()).decode());

        // An empty file, a three-byte file and a missing folder each raise FrameworkException, and
        // only the empty case has a fixed message.
        Files.write(dir.resolve(".secret"), new byte[0]);
        assertEquals("Empty encrypted file", assertThrows(FrameworkException.class, secret::decode).getMessage());
        Files.write(dir.resolve(".secret"), new byte[] { 1, 2, 3 });
        assertThrows(FrameworkException.class, secret::decode);
        assertThrows(FrameworkException.class, () -> new SecretFile(dir.resolve("none").toString()).decode());
    }
}
