// Stand-in for the PKI library's PKCS12, which cannot be had here: a PFX read and written by the JDK's PKCS12 KeyStore.
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class PKCS12 {

	private static final String ALIAS = "seal";

	private byte[] pfxData;
	private JKey privateKey;
	private X509Cert[] certs;

	public void load(byte[] pfx) {
		pfxData = pfx;
	}

	//a wrong password throws
	public void decrypt(char[] password) throws GeneralSecurityException, IOException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(pfxData), password);
		for (String alias : Collections.list(store.aliases())) {
			if (store.isKeyEntry(alias)) {
				privateKey = new JKey(store.getKey(alias, password));
				Certificate[] chain = store.getCertificateChain(alias);
				certs = new X509Cert[chain.length];
				for (int i = 0; i < chain.length; i++) {
					certs[i] = new X509Cert((X509Certificate) chain[i]);
				}
				return;
			}
		}
		throw new GeneralSecurityException("PFX holds no private key");
	}

	//the private key's own certificate
	public X509Cert getCertificate() {
		return certs[0];
	}

	public X509Cert[] getCerts() {
		return certs;
	}

	public JKey getPrivateKey() {
		return privateKey;
	}

	//a new PFX of the key and its chain, encrypted under newPassword
	public byte[] generatePfxData(JKey key, X509Cert[] chain, char[] newPassword) throws GeneralSecurityException, IOException {
		Certificate[] certificates = new Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			certificates[i] = chain[i].getX509Certificate();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry(ALIAS, (PrivateKey) key.getKey(), newPassword, certificates);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, newPassword);
		return out.toByteArray();
	}
}
