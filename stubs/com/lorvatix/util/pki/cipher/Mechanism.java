// Stand-in for the PKI library's Mechanism, which cannot be had here: the name of a signature or digest algorithm.
package com.lorvatix.util.pki.cipher;

public class Mechanism {

	private final String mechanismType;

	//a signature algorithm such as "SHA1withRSAEncryption", or a digest such as "SHA1"
	public Mechanism(String mechanismType) {
		this.mechanismType = mechanismType;
	}

	public String getMechanismType() {
		return mechanismType;
	}
}
