// Stand-in for the PKI library's JKey, which cannot be had here: a private or a public key of the JDK.
package com.lorvatix.util.pki.cipher;

import java.security.Key;

public class JKey {

	private final Key key;

	public JKey(Key key) {
		this.key = key;
	}

	public Key getKey() {
		return key;
	}
}
