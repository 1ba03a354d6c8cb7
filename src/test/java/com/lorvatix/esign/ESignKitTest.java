/*
 * Drives ESignKit through its seal, stamp and certificate calls on the test resources and checks
 * the result code strings the calls return, with "0" wherever a case is meant to pass. Most cases
 * build a kit with open() or load(), which open seal.sel or a copy of it. verifyCert signs a stamp
 * first so that CFCA_GetSignCert has a certificate, then passes it to CFCA_VerifyCert with a
 * single CA certificate. The online CRL case serves the CRL from a local HTTP server on CRL_PORT.
 */
package com.lorvatix.esign;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

//ESignKit's status is sticky but for the verify calls, so the other cases start from a new ESignKit
class ESignKitTest {

	/**
	 * Password that opens seal.sel; a copy rewritten by CFCA_Key_ChangeSealPwd needs the new one
	 * instead.
	 */
	private static final String PASSWORD = "11111111";
	//the port of the CRL distribution point in the test seal's certificate
	private static final int CRL_PORT = 18931;

	@Test
	void loadSealChecksPasswordFileAndSelfSignature(@TempDir Path dir) throws Exception {
		assertEquals("0", load(resource("seal.sel"), PASSWORD));
		// A wrong password, a missing file and a forged seal all give the same code as a tampered
		// one, so this test does not tell those failures apart.
		assertEquals("-870016", load(resource("seal.sel"), "22222222"));
		assertEquals("-870016", load(dir.resolve("missing.sel"), PASSWORD));
		assertEquals("-870016", load(resource("forged.sel"), PASSWORD));

		//the last GIF byte changed after the seal was signed
		byte[] seal = Files.readAllBytes(resource("seal.sel"));
		// The offset adds 4 and 8 bytes ahead of the PFX and 8 more ahead of the GIF, which only
		// fits a seal file with that layout; for example, a 1000-byte PFX and a 500-byte GIF give
		// 1520, so index 1519 is flipped.
		int gifEnd = 4 + 8 + Files.readAllBytes(resource("seal.pfx")).length + 8 + Files.readAllBytes(resource("seal.gif")).length;
		// XOR with 1 changes only the lowest bit, and that one-bit change must still make loading
		// fail.
		seal[gifEnd - 1] ^= 1;
		Path tampered = Files.write(dir.resolve("tampered.sel"), seal);
		assertEquals("-870016", load(tampered, PASSWORD));
	}

	@Test
	void signStampKeepsWhatWasSigned() throws Exception {
		ESignKit kit = open();
		String stamp = kit.CFCA_SignStamp("测试印章", "测试单位", "北京", "2026-12-17", "合同正文", 0, "");
		assertEquals("0", kit.getESignKitStatus());
		// CFCA_GetSignature gives back the same Base64 string that the last CFCA_SignStamp
		// returned.
		assertEquals(stamp, kit.CFCA_GetSignature(0, ""));
		// CFCA_GetSignCert gives the Base64 of a DER certificate, which the JDK's X.509 factory
		// parses here.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(kit.CFCA_GetSignCert(0, ""))));
		assertEquals("CN=Test Seal", cert.getSubjectX500Principal().getName());
		assertEquals(BigInteger.valueOf(4097), cert.getSerialNumber());
		assertEquals("测试印章", kit.CFCA_GetSignName());
		assertEquals("测试单位", kit.CFCA_GetSignComment());
		assertEquals("北京", kit.CFCA_GetSignLocation());
		assertEquals("2026-12-17", kit.CFCA_GetSignTime());
	}

	@Test
	void signStampImageIsTheSealGif() throws Exception {
		// No stamp is signed first, so the seal image can be had straight after the kit is opened.
		assertArrayEquals(Files.readAllBytes(resource("seal.gif")), Base64.getDecoder().decode(open().CFCA_GetSignStamp(0, "")));
	}

	@Test
	void verifyStampHoldsOnlyForSignedContent() {
		ESignKit kit = open();
		String stamp = kit.CFCA_SignStamp("测试印章", "测试单位", "北京", "2026-12-17", "合同正文", 0, "");
		// Only a trailing space is added to the text, and that is enough to give -870016.
		assertEquals("-870016", kit.CFCA_VerifyStamp(stamp, "合同正文 ", 0, ""));
		// Input that is not a stamp at all gives -870036, unlike content that does not match.
		assertEquals("-870036", kit.CFCA_VerifyStamp("no stamp!", "合同正文", 0, ""));
		// Cutting the decoded stamp to 60 bytes must also give -870036, not -870016.
		byte[] truncated = Arrays.copyOf(Base64.getDecoder().decode(stamp), 60);
		assertEquals("-870036", kit.CFCA_VerifyStamp(Base64.getEncoder().encodeToString(truncated), "合同正文", 0, ""));
		//a failed verification does not fail the next one
		assertEquals("0", kit.CFCA_VerifyStamp(stamp, "合同正文", 0, ""));
	}

	@Test
	void changeSealPasswordRewritesSealAndKeepsBackup(@TempDir Path dir) throws Exception {
		// The seal is copied into the temp directory because the password change rewrites the file
		// at that path and writes a .bak file beside it.
		Path seal = Files.copy(resource("seal.sel"), dir.resolve("seal.sel"));
		String path = seal.toString();
		assertEquals("0", new ESignKit(path, PASSWORD, 0, "").CFCA_Key_ChangeSealPwd(path, PASSWORD, "22222222", 0, ""));
		// The backup must hold the seal's bytes from before the password change.
		assertArrayEquals(Files.readAllBytes(resource("seal.sel")), Files.readAllBytes(dir.resolve("seal.sel.bak")));

		ESignKit kit = new ESignKit(path, "22222222", 0, "");
		assertEquals("0", kit.CFCA_Key_LoadSeal(path, "22222222", 0, ""));
		String stamp = kit.CFCA_SignStamp("测试印章", "测试单位", "北京", "2026-12-17", "合同正文", 0, "");
		assertEquals("0", kit.CFCA_VerifyStamp(stamp, "合同正文", 0, ""));
		// Once the file is rewritten, the old password must fail to load it.
		assertEquals("-870016", load(seal, PASSWORD));
	}

	@Test
	void verifyCertNeedsAnIssuingCA() throws Exception {
		ESignKit kit = open();
		// Both calls use the same kit, so the second check also shows that a failed verification
		// does not carry over.
		assertEquals("-870005", verifyCert(kit, "other-ca.pem", 0, 0, null));
		//a failed verification does not fail the next one
		assertEquals("0", verifyCert(kit, "ca.pem", 0, 0, null));
	}

	@Test
	void verifyCertAgainstCRLFile() throws Exception {
		// Each CRL check gets a fresh kit from open(), so no earlier call on a kit can affect
		// these results.
		assertEquals("0", verifyCert(open(), "ca.pem", 1, 0, resource("empty.crl").toString()));
		assertEquals("-870005", verifyCert(open(), "ca.pem", 1, 0, resource("revoked.crl").toString()));
		//a CRL that none of the CA certificates signed
		assertEquals("-870005", verifyCert(open(), "ca.pem", 1, 0, resource("other.crl").toString()));
	}

	@Test
	void verifyCertAgainstCRLOnline() throws Exception {
		// The handler reads the file set here on every request, so one server can serve a
		// different CRL for each check.
		AtomicReference<Path> crl = new AtomicReference<>();
		// Binding fails with an exception if CRL_PORT is already in use.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", CRL_PORT), 0);
		server.createContext("/test.crl", exchange -> {
			byte[] body = Files.readAllBytes(crl.get());
			// The body length is sent as a fixed Content-Length before the body is written.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			crl.set(resource("empty.crl"));
			assertEquals("0", verifyCert(open(), "ca.pem", 1, 1, null));
			crl.set(resource("revoked.crl"));
			assertEquals("-870005", verifyCert(open(), "ca.pem", 1, 1, null));
		}
		finally {
			// Runs in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	private static Path resource(String name) throws Exception {
		// Turning the resource URL into a Path only works while the resources are plain files, not
		// entries inside a jar.
		return Paths.get(ESignKitTest.class.getResource("/" + name).toURI());
	}

	private static ESignKit open() {
		try {
			return new ESignKit(resource("seal.sel").toString(), PASSWORD, 0, "");
		}
		catch (Exception e) {
			// Wrapping the checked exception lets tests without a throws clause, such as
			// verifyStampHoldsOnlyForSignedContent, call open().
			throw new IllegalStateException(e);
		}
	}

	private static String load(Path seal, String password) {
		// The status of the constructor's own load is not returned; only the code from
		// CFCA_Key_LoadSeal is.
		return new ESignKit(seal.toString(), password, 0, "").CFCA_Key_LoadSeal(seal.toString(), password, 0, "");
	}

	//the test seal's certificate, as CFCA_GetSignCert gives it after a stamp, checked against one CA certificate
	private static String verifyCert(ESignKit kit, String caPem, int checkCRL, int checkCRLOnline, String crlPath) throws Exception {
		// The regex removes the BEGIN and END lines and all white space, which leaves only the
		// Base64 body of the PEM file.
		String caCert = Files.readString(resource(caPem)).replaceAll("-----[^-]*-----|\\s", "");
		// The returned stamp is not used; the call only makes the signing certificate available.
		kit.CFCA_SignStamp("测试印章", "测试单位", "北京", "2026-12-17", "合同正文", 0, "");
		return kit.CFCA_VerifyCert(kit.CFCA_GetSignCert(0, ""), new String[] {caCert}, 1, checkCRL, checkCRLOnline, crlPath, 0, "");
	}
}
