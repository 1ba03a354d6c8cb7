// Stand-in for the PKI library's CertUtil, which cannot be had here: certificate and CRL checks done with the
// JDK's X.509 classes, BouncyCastle's extension parsing and the session's signature check.
package com.lorvatix.util.pki.api;

import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import javax.security.auth.x500.X500Principal;

public class CertUtil {

	//throws unless one of caCerts issued cert and its signature holds
	public static void verifyCertSign(X509Cert cert, X509Cert[] caCerts, Session session) throws GeneralSecurityException {
		X509Certificate userCert = cert.getX509Certificate();
		if (!signedByCA(caCerts, userCert.getIssuerX500Principal(), userCert.getSigAlgName(), userCert.getTBSCertificate(), userCert.getSignature(), session)) {
			throw new CertificateException("no CA certificate issued " + userCert.getSubjectX500Principal());
		}
	}

	//crlPath holds a DER CRL, or its Base64 or PEM text; one of caCerts must have signed it
	public static void verifyCertByCRLOutLine(X509Cert cert, String crlPath, X509Cert[] caCerts, Session session) throws GeneralSecurityException, IOException {
		X509CRL crl = readCRL(Files.readAllBytes(Paths.get(crlPath)));
		if (!signedByCA(caCerts, crl.getIssuerX500Principal(), crl.getSigAlgName(), crl.getTBSCertList(), crl.getSignature(), session)) {
			throw new CRLException("no CA certificate signed the CRL " + crlPath);
		}
		checkNotRevoked(cert, crl);
	}

	//the CRL comes from the http address in cert's CRL distribution points
	public static void verifyCertByCRLOnLine(X509Cert cert) throws GeneralSecurityException, IOException {
		byte[] extension = cert.getX509Certificate().getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (extension != null) {
			for (DistributionPoint point : CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(extension)).getDistributionPoints()) {
				DistributionPointName name = point.getDistributionPoint();
				if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
					continue;
				}
				for (GeneralName generalName : ((GeneralNames) name.getName()).getNames()) {
					String address = generalName.getName().toString();
					if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier && address.startsWith("http")) {
						try (InputStream in = new URL(address).openStream()) {
							checkNotRevoked(cert, readCRL(in.readAllBytes()));
							return;
						}
					}
				}
			}
		}
		throw new CRLException("no CRL can be had for " + cert.getSubject());
	}

	//one of caCerts is named issuer and its key makes signature over tbs
	private static boolean signedByCA(X509Cert[] caCerts, X500Principal issuer, String algorithm, byte[] tbs, byte[] signature, Session session)
			throws GeneralSecurityException {
		for (X509Cert caCert : caCerts) {
			if (caCert.getX509Certificate().getSubjectX500Principal().equals(issuer)
					&& session.verifySign(new Mechanism(algorithm), caCert.getPublicKey(), tbs, signature)) {
				return true;
			}
		}
		return false;
	}

	private static void checkNotRevoked(X509Cert cert, X509CRL crl) throws CertificateException {
		if (crl.getRevokedCertificate(cert.getSerialNumber()) != null) {
			throw new CertificateException("certificate " + cert.getSerialNumber() + " is revoked");
		}
	}

	private static X509CRL readCRL(byte[] data) throws GeneralSecurityException {
		if (data.length > 0 && data[0] != 0x30) {
			data = Base64.decode(new String(data, StandardCharsets.US_ASCII).replaceAll("-----[^-]*-----", ""));
			if (data == null) {
				throw new CRLException("CRL is neither DER nor Base64 text");
			}
		}
		return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data));
	}
}
