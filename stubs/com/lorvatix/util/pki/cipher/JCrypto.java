// Stand-in for the PKI library's JCrypto, which cannot be had here: it knows the software library
// "JSOFT_LIB" alone, whose work BouncyCastle's provider does.
package com.lorvatix.util.pki.cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;

public class JCrypto {

	private static final String JSOFT_LIB = "JSOFT_LIB";

	private static final JCrypto INSTANCE = new JCrypto();

	private final Set<String> initialized = new HashSet<>();

	public static JCrypto getInstance() {
		return INSTANCE;
	}

	//a library initialised before stays so
	public synchronized void initialize(String library, Object param) throws GeneralSecurityException {
		if (!JSOFT_LIB.equals(library)) {
			throw new GeneralSecurityException("unknown crypto library: " + library);
		}
		Security.addProvider(new BouncyCastleProvider());
		initialized.add(library);
	}

	public synchronized Session openSession(String library) throws GeneralSecurityException {
		if (!initialized.contains(library)) {
			throw new GeneralSecurityException("crypto library not initialised: " + library);
		}
		return new Session();
	}
}
