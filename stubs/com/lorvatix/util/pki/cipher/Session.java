// Stand-in for the PKI library's Session, which cannot be had here: signs and verifies with BouncyCastle's provider.
package com.lorvatix.util.pki.cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class Session {

	Session() {
	}

	//the raw signature of data
	public byte[] sign(Mechanism mechanism, JKey privateKey, byte[] data) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(mechanism.getMechanismType(), BouncyCastleProvider.PROVIDER_NAME);
		signature.initSign((PrivateKey) privateKey.getKey());
		signature.update(data);
		return signature.sign();
	}

	public boolean verifySign(Mechanism mechanism, JKey publicKey, byte[] data, byte[] signedData) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(mechanism.getMechanismType(), BouncyCastleProvider.PROVIDER_NAME);
		signature.initVerify((PublicKey) publicKey.getKey());
		signature.update(data);
		return signature.verify(signedData);
	}
}
