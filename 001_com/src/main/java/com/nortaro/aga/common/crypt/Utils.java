package com.nortaro.aga.common.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class Utils {

    /**
     * The key file must hold a PKCS#8 encoded RSA private key. The whole input goes through one
     * doFinal call, so it must be a single RSA block. The output file is overwritten.
     */
    public static void rsaDecrypt(File privateKeyFile, File in, File out)
            throws GeneralSecurityException, IOException {

        //
        // prepare the private key
        //
        byte[] privateKeyBytes = new byte[(int)privateKeyFile.length()];
        // read the bytes
        try(FileInputStream fis = new FileInputStream(privateKeyFile)) {
            fis.read(privateKeyBytes);
        }
        // set up the key spec & factory
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        // finally generate the key from the key spec & factory
        PrivateKey privateKey = kf.generatePrivate(spec);


        //
        // prepare the cipher
        //
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // With PKCS1 padding, "ECB" still means one block per call, no chaining.
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        //
        // prepare the input
        //
        byte[] inBytes = Files.readAllBytes(Paths.get(in.getAbsolutePath()));

        //
        // decrypt
        //
        byte[] decryptBytes = cipher.doFinal(inBytes);

        //
        // write output
        //
        Files.write(Paths.get(out.getAbsolutePath()), decryptBytes);

    }

    /**
     * Runs the openssl command line tool as a separate process and blocks until it exits. The
     * "file:" form makes openssl read the passphrase from the key file's first line.
     */
    public static void aesDecrypt(File key, File in, File out)
            throws InterruptedException, IOException, InvalidKeyException, InvalidAlgorithmParameterException {
        // arguments passed separately so paths are never split or reinterpreted
        String[] cmd = {"openssl", "enc", "-d", "-aes-256-cbc",
                "-in", in.getAbsolutePath(),
                "-out", out.getAbsolutePath(),
                "-pass", "file:" + key.getAbsolutePath()};
        Runtime.getRuntime().exec(cmd).waitFor();
    }

}
