/*
 * Keeps one username and password as AES ciphertext in a .secret file under a given directory.
 * encode joins them with a space, pads with spaces, encrypts and writes; decode reads, decrypts,
 * trims and splits at the first space. Both rebuild cipher and key on each call, so they must
 * agree on key, charset and provider defaults.
 */
package com.nortaro.aga.analysis.exec;

import com.nortaro.aga.analysis.io.ByteStream;
import com.nortaro.aga.common.model.plugins.FrameworkException;
import com.nortaro.aga.common.utils.IOUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes username and password to an encrypted file
 */
public class SecretFile {
	private static final String ALGORITHM = "AES";
	private File eFile = null;


	/**
	 * Builds a 16-byte AES key spec anew on each call; encode and decode must see the same bytes.
	 */
	private static SecretKeySpec getKey() throws NoSuchAlgorithmException {
		byte[] raw = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		return new SecretKeySpec(raw, ALGORITHM);
	}


	public SecretFile(String dir) {
		eFile = new File(dir, ".secret");
	}


	public void encode(String username, String password) {
		OutputStream output = null;
		try {
			Cipher cipher = getCipher();

			int padding = (username.length()+password.length()+1)%16;
			StringBuilder pad = new StringBuilder();
			for (int i=0;i<padding;i++) {
				pad.append(' ');
			}

			String up = String.format("%s %s%s", username, password, pad);
			// getBytes here and new String in decode both use the platform default charset, so the
			// file reads back only where that charset matches.
			byte[] input = up.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] cipherText = cipher.doFinal(input, 0, input.length);
			output = ByteStream.createOutputStream(eFile);
			for (int i=0;i<cipherText.length;i++) {
				output.write(cipherText[i]);
			}

			// Closing inside the try turns a failed flush into a FrameworkException; the close in
			// finally covers paths that threw earlier.
			output.close();
		} catch (Exception e) {
			throw new FrameworkException(e);
		} finally {
			IOUtil.closeQuietly(output);
		}
	}


	public String[] decode() {
		InputStream input = null;
		try {
			Cipher cipher = getCipher();
			input = ByteStream.createInputStream(eFile);

			int b = -1;
			List<Byte> bytes = new ArrayList<>();
			while ( (b=input.read()) >= 0 ) {
				bytes.add((byte)b);
			}
			if (bytes.size() == 0) {
				throw new FrameworkException("Empty encrypted file");
			}
			byte[] cipherText = new byte[bytes.size()];
			int i=0;
			for (Byte b2:bytes) {
				cipherText[i++] = b2;
			}
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			byte[] plainText = cipher.doFinal(cipherText, 0, cipherText.length);
			// trim removes the trailing spaces that encode appended as padding.
			String upString = new String(plainText).trim();
			// The first space ends the username; the password may hold spaces of its own.
			return upString.split(" ", 2);
		} catch (FrameworkException e1) {
			// Rethrown as is so the empty-file message isn't wrapped again by the generic catch
			// below.
			throw e1;
		} catch (Exception e2) {
			throw new FrameworkException(e2);
		} finally {
			IOUtil.closeQuietly(input);
		}
	}


	/**
	 * The transformation names only the algorithm, so mode and padding are the JCE provider's
	 * defaults.
	 */
	private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(ALGORITHM);
	}
}
