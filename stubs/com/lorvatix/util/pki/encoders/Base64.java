// Stand-in for the PKI library's Base64 encoder, which cannot be had here; built on the JDK's java.util.Base64.
package com.lorvatix.util.pki.encoders;

import java.nio.charset.StandardCharsets;

public class Base64 {

	//Base64 without line breaks
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	//white space is skipped; text that is not Base64 gives null
	public static byte[] decode(String data) {
		try {
			return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static byte[] decode(byte[] data) {
		return decode(new String(data, StandardCharsets.ISO_8859_1));
	}
}
