// Stand-in for the PKI library's X509Cert, which cannot be had here: a certificate read by the JDK.
package com.lorvatix.util.pki.cert;

import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509Cert {

	private final X509Certificate certificate;

	//base64Cert is the Base64 text of a DER certificate
	public X509Cert(byte[] base64Cert) throws CertificateException {
		byte[] der = Base64.decode(base64Cert);
		if (der == null) {
			throw new CertificateException("certificate is not Base64 text");
		}
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	//a certificate the stand-in's own packages already hold parsed
	public X509Cert(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public String getSubject() {
		return certificate.getSubjectX500Principal().getName();
	}

	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return certificate.getEncoded();
	}

	public JKey getPublicKey() {
		return new JKey(certificate.getPublicKey());
	}

	//the JDK certificate, for the stand-in's own packages
	public X509Certificate getX509Certificate() {
		return certificate;
	}
}
