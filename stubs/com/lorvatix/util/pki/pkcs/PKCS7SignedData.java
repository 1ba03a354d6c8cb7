// Stand-in for the PKI library's PKCS7SignedData, which cannot be had here: PKCS#7 SignedData made and checked
// by BouncyCastle's CMS.
package com.lorvatix.util.pki.pkcs;

import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PKCS7SignedData {

	//content type of plain data
	public static final String DATA = CMSObjectIdentifiers.data.getId();

	private CMSSignedData signedData;

	public PKCS7SignedData(Session session) {
	}

	//the DER SignedData over src, signed with key and certs[0], its certificate; attach tells whether src goes in too
	public byte[] generateSignedData(boolean attach, String contentType, byte[] src, Mechanism digest, JKey key, X509Cert[] certs, Object param)
			throws GeneralSecurityException, IOException, OperatorCreationException, CMSException {
		PrivateKey privateKey = (PrivateKey) key.getKey();
		List<X509CertificateHolder> holders = new ArrayList<>();
		for (X509Cert cert : certs) {
			holders.add(new X509CertificateHolder(cert.getEncoded()));
		}
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder(digest.getMechanismType() + "with" + privateKey.getAlgorithm()).build(privateKey), holders.get(0)));
		generator.addCertificates(new CollectionStore<>(holders));
		CMSSignedData generated = generator.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier(contentType), src), attach);
		return generated.toASN1Structure().getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	//the PKCS#7 ContentInfo around a DER SignedData
	public byte[] generateSignedDataContent(byte[] signedData) throws IOException {
		return new ContentInfo(CMSObjectIdentifiers.signedData, SignedData.getInstance(signedData)).getEncoded(ASN1Encoding.DER);
	}

	//base64P7 is the Base64 of a DER PKCS#7 ContentInfo holding SignedData
	public void loadBase64(byte[] base64P7) throws CMSException {
		byte[] der = Base64.decode(base64P7);
		if (der == null) {
			throw new CMSException("PKCS#7 data is not Base64 text");
		}
		signedData = new CMSSignedData(der);
	}

	//true when every signature holds over exactly src
	public boolean verifyP7SignedData(byte[] src) throws CMSException, OperatorCreationException, GeneralSecurityException {
		CMSSignedData detached = new CMSSignedData(new CMSProcessableByteArray(src), signedData.toASN1Structure());
		Collection<SignerInformation> signers = detached.getSignerInfos().getSigners();
		for (SignerInformation signer : signers) {
			try {
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert(signer)))) {
					return false;
				}
			}
			catch (CMSSignerDigestMismatchException e) {
				return false;
			}
		}
		return !signers.isEmpty();
	}

	//the signers' certificates, the first signer's first
	public X509Cert[] getSignerCerts() throws GeneralSecurityException {
		List<X509Cert> certs = new ArrayList<>();
		for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
			certs.add(new X509Cert(new JcaX509CertificateConverter().getCertificate(signerCert(signer))));
		}
		return certs.toArray(new X509Cert[0]);
	}

	private X509CertificateHolder signerCert(SignerInformation signer) throws GeneralSecurityException {
		Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
		if (matches.isEmpty()) {
			throw new GeneralSecurityException("PKCS#7 holds no certificate of its signer");
		}
		return matches.iterator().next();
	}
}
