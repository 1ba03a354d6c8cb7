/*
 * Reads a seal file made of three little-endian, length-prefixed sections (a PKCS#12 key store, an
 * image and PKCS#7 signed data), decrypts the key store with a password, and uses it to sign and
 * verify stamps, rewrite the seal under a new password and check certificates against CA lists.
 * The constructor parses the file and opens the crypto session. Every later method reads the
 * fields it fills and records its outcome in a shared status code and description pair. A stamp
 * holds name, comment, location, time and a Base64 signature as id/length/value records. The
 * signature covers those fields plus the seal image and the raw content, and verification rebuilds
 * that source from this instance's seal.
 */
package com.lorvatix.esign;

import com.lorvatix.esign.exception.ESignExcption;
import com.lorvatix.util.pki.api.CertUtil;
import com.lorvatix.util.pki.cert.X509Cert;
import com.lorvatix.util.pki.cipher.JCrypto;
import com.lorvatix.util.pki.cipher.JKey;
import com.lorvatix.util.pki.cipher.Mechanism;
import com.lorvatix.util.pki.cipher.Session;
import com.lorvatix.util.pki.encoders.Base64;
import com.lorvatix.util.pki.pkcs.PKCS12;
import com.lorvatix.util.pki.pkcs.PKCS7SignedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class ESignKit {
	
	//软印章KEY类型id
	public static final String PFX_LD_ID = "1378443561";  //软印章密钥对的id
	/**
	 * The section ids are written as 4-byte little-endian ints via Integer.parseInt, so each must
	 * stay within int range; GIF_XPL_ID and P7_MHL_ID also tag the image record of the signed
	 * source and the signature record of a stamp.
	 */
	public static final String GIF_XPL_ID = "23421793"; //图片id
	public static final String P7_MHL_ID = "287471427";  //p7数据的id
	
	//生成p7中印章信息的id
	public static final String STAMP_INFO_NAME = "55730440";  //印章名称的id
	/**
	 * Stamp record ids, each written before its field's length and value; initStamp skips over
	 * them by position rather than reading them, so the order name, comment, location, time must
	 * stay as generateStampData writes it.
	 */
	public static final String STAMP_INFO_COMMENT = "55730208";  //印章单位的id
	public static final String STAMP_INFO_LOCATION = "55730295";  //印章位置的id
	public static final String STAMP_INFO_TIME = "55731477";  //印章日期的id
	/**
	 * Same values as GIF_XPL_ID and P7_MHL_ID; the stamp-building code writes those two constants
	 * directly.
	 */
	public static final String STAMP_INFO_GIF = "23421793";  //gif图片的id
	public static final String STAMP_INFO_P7 = "287471427";  //p7的id
	
	//eSignKit处理的错误代码与描述
	private String eSignKitStatus = ESignExcption.APP_OK;
	/**
	 * Status pair updated by each operation; the constructor and the load, sign and password
	 * methods leave earlier errors in place, while stamp and certificate verification reset it to
	 * the OK code first.
	 */
	private String eSignKitStatusDes = ESignExcption.APP_OK_DES;
	
	//软印章信息
	private String pfxID = "";
	/**
	 * Section lengths read by initSeal; the password change replaces pfxLen, saveSealData replaces
	 * p7Len, and every layout size below is derived from them.
	 */
	private int pfxLen;
	private byte[] pfxContent = null;
	
	private String gifID = "";
	private int gifLen;
	private byte[] gifContent = null;
	
	private String p7ID = "";
	private int p7Len;
	private byte[] p7Content = null;
	
	/**
	 * Whole seal file as read, rebuilt in full by saveSealData before it is written back.
	 */
	private byte[] sealIS = null;  //软印章二进制内容
	
	/**
	 * Example: key store 2000, image 3000 and signature 1500 bytes give 6528, where 28 is 4 for
	 * this word plus a 4-byte id and a 4-byte length for each of the three sections.
	 */
	private int totalLen;  //软印章总长度(P7长度+PFX长度+GIF长度+28)
	
	//签章信息
	private byte[] signData = null;
	//签名证书
	private byte[] signCert = null;
	//印章戳中的签名数据
	private byte[] xStampP7Data = null;
	//待签名
	private byte[] xStampSignDataSrc = null;
	/**
	 * Opened whether or not initSeal succeeded, after the file has been parsed.
	 */
	private Session session = null;
	/**
	 * Decrypted key store; stays null when initSeal fails or loading throws, and signing, stamp
	 * verification and the password change all take their key or certificate from it.
	 */
	private PKCS12 p12 = null;
	/**
	 * Reassigned per operation: an RSA mechanism for stamps, a digest-only mechanism when
	 * regenerating the seal's PKCS#7 data.
	 */
	private Mechanism mechanism = null;
	
	/**
	 * Set only by the stamp signing method and returned by the getters below; verification does
	 * not change them.
	 */
	private String strSignName = null;
	private String strSignComment = null;
	private String strSignLocation = null;
	private String strSignTime = null;
	
	public String CFCA_GetSignName(){
		return strSignName;
	}
	public String CFCA_GetSignComment(){
		return strSignComment;
	}
	public String CFCA_GetSignLocation(){
		return strSignLocation;
	}
	public String CFCA_GetSignTime(){
		return strSignTime;
	}
	
	//构造方法
	//1：初始化驱动对象，获取session。
	//2：init signseal files from local files which path from param strSealPath.
	//====================
	//param:strSealPath //签章文件路径。 strPassword //印章口令
	//====================
	public ESignKit(String strSealPath,String strPassword,int nType,String strType) {
		// Order matters: the seal file is parsed first so its error code survives, the session is
		// opened regardless, and the key store is loaded only from successfully parsed data.
		try{
			boolean sealRead = initSeal(strSealPath,nType,strType);
			JCrypto r = JCrypto.getInstance();
			r.initialize("JSOFT_LIB", null);
			session = r.openSession("JSOFT_LIB");
			// while sign seal file has wrong info, keep the error code of initSeal and load no key
			if(!sealRead){
				// Returning here keeps initSeal's status and leaves p12 null.
				return;
			}
		
			p12 = new PKCS12();
			p12.load(pfxContent);
			// Any exception from loading or decrypting, or a bad length thrown out of initSeal, is
			// reported as the seal verification error with the exception text appended.
			p12.decrypt(strPassword.toCharArray());
		}
		catch(Exception e){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR_DES + e;
		}
	}
	
	public String getESignKitStatus() {
		return eSignKitStatus;
	}
	
	public String getESignKitStatusDes() {
		return eSignKitStatusDes;
	}
	
	//参数:local file of sealfile　A signseal filse with the following type.
	//The beginning 4 bytes means total length of this file.
	//sealfile consist of 3 douce files. first one is	PFXData,then GIFData and at last P7Data.
	//each douce file has the format like this.
	//1st 4 bytes: means the identify of the douce file .just like PFX-LD-ID,GIF-XPL-ID.
	//Then 4 bytes,length of this data.
	//then until end. data.
	//****************************************
	private boolean initSeal(String strSealPath,int nType,String strType){
		// The whole file goes into sealIS; the loop keeps reading until the size reported by
		// available() is filled, since one read may return fewer bytes.
		try (InputStream fis = new FileInputStream(strSealPath)) {
			int nLength = fis.available();
			sealIS = new byte[nLength];
			int readLen = fis.read(sealIS);
			while(readLen < nLength){
				byte[] temp = new byte[nLength - readLen];
				int i = fis.read(temp);
				System.arraycopy(temp, 0, sealIS, readLen, i);
				readLen += i;
			}
		}
		catch(IOException ex) {
			eSignKitStatus = ESignExcption.CFCA_ESIGN_FILE_OPEN_FAIL;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_FILE_OPEN_FAIL_DES + ex;
			return false;
		}
		// Layout read below: total length, then for key store, image and signature in that order
		// an id, a length and that many bytes; a wrong id stops parsing with the invalid-data
		// status.
		byte[] tempLen = new byte[4];
		//最开始的四个字节表示软印章长度P7长度+PFX长度+GIF长度+28
		int srcPos = 0;
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		totalLen = byteToInt(tempLen);
		//软印章密钥对的id 
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		// The id is checked by searching for its decimal text inside PFX_LD_ID; not finding it
		// returns false.
		pfxID = String.valueOf(byteToInt(tempLen));    //1378443561
		if(PFX_LD_ID.indexOf(pfxID) == -1){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_SEALDATA_INVALID;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_SEALDATA_INVALID_DES;
			return false;
		}
		//密钥对长度
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		// Lengths come straight from the file; a negative length or one past the end makes the
		// allocation or arraycopy throw, which reaches the constructor's catch.
		pfxLen = byteToInt(tempLen);  //指PFX的长度
		pfxContent = new byte[pfxLen];
		//密钥对的内容
		System.arraycopy(sealIS, srcPos, pfxContent, 0, pfxLen);
		srcPos += pfxLen;
		//图片id 
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		gifID = String.valueOf(byteToInt(tempLen));
		if(GIF_XPL_ID.indexOf(gifID) == -1){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_SEALDATA_INVALID;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_SEALDATA_INVALID_DES;
			return false;
		}
		//图片长度 
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		gifLen = byteToInt(tempLen);
		gifContent = new byte[gifLen];
		//图片内容 
		System.arraycopy(sealIS, srcPos, gifContent, 0, gifLen);
		srcPos += gifLen;
		//p7的id 
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		p7ID = String.valueOf(byteToInt(tempLen));
		if(P7_MHL_ID.indexOf(p7ID) == -1){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_SEALDATA_INVALID;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_SEALDATA_INVALID_DES;
			return false;
		}
		//p7长度 
		System.arraycopy(sealIS, srcPos, tempLen, 0, 4);
		srcPos += 4;
		p7Len = byteToInt(tempLen);
		p7Content = new byte[p7Len];
		//p7内容 
		System.arraycopy(sealIS, srcPos, p7Content, 0, p7Len);
		srcPos += p7Len;
		// On success the three section fields are filled; nothing after the signature section is
		// read.
		return true;
	}
	
	
	/**
	 * Checks the seal itself: the stored PKCS#7 data must verify over the rebuilt
	 * key-store-and-image source, and its first signer certificate's serial number must equal the
	 * key store certificate's.
	 */
	public String CFCA_Key_LoadSeal(String strSealPath,String strPassword,int nType,String strType){
		//1.get p7 signaturedata for comparing with signseal's pfx. 
		//2.use p7Content as signedData.
		// get the Content and Cert and sigature from p7data.
		try{
			byte[] xSrc = getSealSelfSignSrc();
			PKCS7SignedData p7 = new PKCS7SignedData(session);
			// p7Content holds raw bytes, so it is Base64-encoded to feed loadBase64.
			p7.loadBase64(Base64.encode(p7Content));
			boolean verifyed = p7.verifyP7SignedData(xSrc);
			if(!verifyed){
				eSignKitStatus = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR;
				eSignKitStatusDes = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR_DES;
				return eSignKitStatus;
			}
			// Only the first signer is compared; a serial mismatch sets the error and falls
			// through to return it.
			BigInteger nSignCertSN = p7.getSignerCerts()[0].getSerialNumber();  //证书序列号
			BigInteger nPfxCertSN = p12.getCertificate().getSerialNumber();  //PFX证书序列号
			if(!nSignCertSN.equals(nPfxCertSN)){
				eSignKitStatus = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR;
				eSignKitStatusDes = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR_DES;
			}
		}
		catch(Exception e){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR_DES + e;
		}
		
		// The status is not reset on entry, so an error left by the constructor is returned even
		// when both checks pass.
		return eSignKitStatus;
	}
	
	
	//修改软印章口令，修改成功后，要把新的印章写入文件。
    //strNewPwd是新的口令
    //================
    //修改key口令
    //step 1:
    //用strNewPwd来加密pfxData.更新P7信息
    //step 2:
    //备份原文件后写入软印章文件
    //================
	public String CFCA_Key_ChangeSealPwd(String strSealPath,String strPwd,String strNewPwd,int nType,String strType){
		// The key store already decrypted in the constructor supplies the key and certificates,
		// which are re-wrapped under the new password.
		try{
			JKey prvKey = p12.getPrivateKey();
			X509Cert[] certs = p12.getCerts();
			pfxContent = p12.generatePfxData(prvKey, certs, strNewPwd.toCharArray());
			// Because the key store bytes change, saveSealData must re-sign the
			// key-store-and-image source before writing, or the load method's PKCS#7 check would
			// no longer match.
			pfxLen = pfxContent.length;
			if(!saveSealData(strSealPath,nType,strType)){
				eSignKitStatus = ESignExcption.CFCA_ESIGN_SAVE_SEALDATA_ERROR;
				eSignKitStatusDes = ESignExcption.CFCA_ESIGN_SAVE_SEALDATA_ERROR_DES;
			}
		}
		catch(Exception e){
			// Exceptions from re-wrapping or saving are reported as the password error.
			eSignKitStatus = ESignExcption.CFCA_ESIGN_PFX_PWD_ERROR;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_PFX_PWD_ERROR_DES + e;
		}
		return eSignKitStatus;
	}
	
	
	//对印章进行签名
	//	参数:
	//  	strName印章名称
	//  	strComment用途描述
	//  	strLocation签名地点
	//	strTime签名时间
	//	strContent需要被印章签名保护的内容
	//返回值为编码后的签名，错误时返回错误码。
	public String CFCA_SignStamp(String strName, String strComment, String strLocation, String strTime, String strContent,int nType,String strType){
		
		// Records the stamp fields for the getters before signing, so they change even if signing
		// then fails.
		strSignName = strName;
		strSignComment = strComment;
		strSignLocation = strLocation;
		strSignTime = strTime;
		mechanism = new Mechanism("SHA1withRSAEncryption");
		// The source is name, comment, location, time and the seal image as id/length/value
		// records followed by the raw content; initStamp rebuilds exactly this layout during
		// verification.
		byte[] signSrc = generateSignSrcData(strComment, strName, strLocation, strTime, strContent,nType,strType);
		byte[] xStampSign;
		try{
			signCert = p12.getCertificate().getEncoded();    //签名证书
			// The raw signature is Base64-encoded before being embedded, so the stamp's signature
			// record holds Base64 text that verification decodes.
			xStampSign = session.sign(mechanism, p12.getPrivateKey(), signSrc);
			
			// signature
			xStampSign = Base64.encode(xStampSign);
		}
		catch(Exception e){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_SIGN_FAIL;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_SIGN_FAIL_DES;
			// On failure the status code is returned in place of a stamp, so callers must tell the
			// two apart by value.
			return eSignKitStatus;
		}
		// signature

		byte[] bStampSign = Base64.encode(generateStampData(strName, strComment, strLocation, strTime, xStampSign));
		return new String(bStampSign);
		
	}
	
	
	//取上次签章操作中所得到的签名数据，是经过Base64编码的结果。
	public String CFCA_GetSignature(int nType,String strType){
		// signData is set only by generateStampData, so this is the last stamp built, matching
		// what the signing method returned.
		return new String(Base64.encode(signData));
	}
	
	//取得签名证书，所得到的签名证书，是经过Base64编码的结果。
	public String CFCA_GetSignCert(int nType,String strType){
		// signCert is filled from the key store certificate by both stamp signing and stamp
		// verification.
		return new String(Base64.encode(signCert));
	}
	
	
	//取得印章图案数据，是经过Base64编码的结果。
	public String CFCA_GetSignStamp(int nType,String strType){
		// The image section of the loaded seal file.
		return new String(Base64.encode(gifContent));
	}
	
	
	//验证印章签名是否正确
	//参数: strSignature为印章数据,是经过Base64编码的结果;
	//     strContent为需要被印章签名保护的字符串
	//返回值:
    //="0"时验证成功；
    //否则失败,返回值为错误码
	public String CFCA_VerifyStamp(String strSignature,String strContent,int nType,String strType){
		eSignKitStatus = ESignExcption.APP_OK;
		eSignKitStatusDes = ESignExcption.APP_OK_DES;

		// initStamp returns false on any length that does not fit the decoded stamp, before any
		// cryptography runs.
		if(!initStamp(strSignature, strContent,nType,strType)){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_STAMP_INIT_ERROR;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_STAMP_INIT_ERROR_DES;
			return eSignKitStatus;
		}
		try{
			signCert = p12.getCertificate().getEncoded();
			mechanism = new Mechanism("SHA1withRSAEncryption");
			
			// Uses the public key and image of the seal loaded in this instance, so a stamp can
			// verify only against that seal, and only if strContent matches the signed content
			// byte for byte in the platform default charset.
			boolean verifyed = session.verifySign(mechanism,p12.getCertificate().getPublicKey(), xStampSignDataSrc, Base64.decode(xStampP7Data));
			if(!verifyed){
				
				eSignKitStatus = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR;
				eSignKitStatusDes = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR_DES;
			}
		}
		catch(Exception e){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_VERIFY_SEAL_ERROR_DES + e;
		}
		
		return eSignKitStatus;
	}
	
	//验证证书链函数
	//参数:
	//strCert          待验证的证书；
	//strCACerts       CA证书列表；
	//nCACount         CA证书个数
	//nCheckCRL        1为验证CRL，其他值不验证
	//nCheckCRLOnline  0为使用本地CRL；其他值使用在线CRL
	//strCRLPath       本地CRL路径
	//返回值
	//="0"  验证成功
	//否则失败,返回值为错误码
	//*******************************
	public String CFCA_VerifyCert(String strCert,String[]  strCACerts,int  nCACount,int  nCheckCRL,int  nCheckCRLOnline,String  strCRLPath,int  nType,String  strType){
		eSignKitStatus = ESignExcption.APP_OK;
		eSignKitStatusDes = ESignExcption.APP_OK_DES;
		try{
			//build CACert list.
			X509Cert[] caCerts = new X509Cert[nCACount];
			for(int i = 0; i < nCACount; i++){
				// Certificates are built from the strings' default-charset bytes, so Base64 text
				// as in main is passed as-is.
				caCerts[i] = new X509Cert(strCACerts[i].getBytes());
			}
			//Call api validate the userCert.
			X509Cert userCert = new X509Cert(strCert.getBytes());
			userCert.getSubject();
	
			// The status changes only in the catch below, so a check counts as failed here only if
			// it throws.
			CertUtil.verifyCertSign(userCert, caCerts, session);
			// CRL checking runs only when nCheckCRL is exactly 1; nCheckCRLOnline 0 selects the
			// local file at strCRLPath with the CA list, any other value the online check.
			if(nCheckCRL == 1){
				//if crl is out line.
				if(nCheckCRLOnline == 0 )
					CertUtil.verifyCertByCRLOutLine(userCert, strCRLPath, caCerts, session);
				else
					CertUtil.verifyCertByCRLOnLine(userCert);
			}
		}
		catch(Exception e){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_CERTIFICATE_NOT_TRUST;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_CERTIFICATE_NOT_TRUST_DES + e;
		}
			
		return eSignKitStatus;
	}
	
	//低字节在前
    private byte[] intToByte(int inN){
		// Little-endian: 300 (0x0000012C) becomes {0x2C, 0x01, 0x00, 0x00}; the byte casts keep
		// only the low 8 bits of each shifted value.
		byte[] result = new byte[4];
		result[3] = (byte) ((inN & ~0xffffff) >> 24);
		result[2] = (byte) ((inN & 0xff0000) >> 16);
		result[1] = (byte) ((inN & 0xff00) >> 8);
		result[0] = (byte) (inN & 0xff);
		return result;
    }

    //低字节在前,先把每个字节转为无符号值再拼接
    private int byteToInt(byte[] xValue){
	    // Each byte is first lifted to 0..255 so sign extension cannot spill into higher bits;
	    // {0x2C, 0x01, 0, 0} gives 44 | 256 = 300, reversing intToByte. A top byte of 0x80 or more
	    // yields a negative int.
	    int nValue = 
	    (xValue[0] < 0 ?256+xValue[0]:xValue[0]) |
		((xValue[1] < 0 ?256+xValue[1]:xValue[1]) << 8) |
		((xValue[2] < 0 ?256+xValue[2]:xValue[2]) << 16) |
		((xValue[3] < 0 ?256+xValue[3]:xValue[3]) << 24) ;
		return nValue;
	}

	/**
	 * Rebuilds the seal file from the current sections and writes it in the layout initSeal reads.
	 */
	private boolean saveSealData(String strSealPath,int nType,String strType){
		byte[] xSrc = getSealSelfSignSrc();
		try{
			PKCS7SignedData p7 = new PKCS7SignedData(session);
			// The PKCS#7 data is regenerated over getSealSelfSignSrc with the key store's own key
			// and certificates, so it covers the current key store bytes.
			mechanism = new Mechanism("SHA1");
			p7Content = p7.generateSignedData(false, PKCS7SignedData.DATA, xSrc,mechanism, p12.getPrivateKey(), p12.getCerts(), null);
			p7Content = p7.generateSignedDataContent(p7Content);
			p7Len = p7Content.length;
		}
		catch(Exception e){
			eSignKitStatus = ESignExcption.CFCA_ESIGN_SIGN_FAIL;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_SIGN_FAIL_DES + e;
			return false;
		}
		// 28 covers the total-length word plus an id and a length for each of the three sections,
		// matching what initSeal reads.
		totalLen = pfxLen + gifLen + p7Len + 28;
		sealIS = new byte[totalLen];
		
		byte[] tempLen = intToByte(totalLen);
		int srcPos = 0;
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		tempLen = intToByte(Integer.parseInt(PFX_LD_ID));
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		tempLen = intToByte(pfxLen);
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(pfxContent, 0, sealIS, srcPos, pfxLen);
		srcPos += pfxLen;
		
		tempLen = intToByte(Integer.parseInt(GIF_XPL_ID));
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		tempLen = intToByte(gifLen);
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(gifContent, 0, sealIS, srcPos, gifLen);
		srcPos += gifLen;
		
		tempLen = intToByte(Integer.parseInt(P7_MHL_ID));
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		tempLen = intToByte(p7Len);
		System.arraycopy(tempLen, 0, sealIS, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(p7Content, 0, sealIS, srcPos, p7Len);
		srcPos += p7Len;
		
		File fileSeal = new File(strSealPath);
		File fileSealBak = new File(strSealPath + ".bak");
		// The existing file is renamed to a .bak copy first, then a new file is written at the
		// original path.
		fileSeal.renameTo(fileSealBak);
		try(OutputStream fos = new FileOutputStream(strSealPath)){
			fos.write(sealIS);
		}
		catch(IOException ex){
			// On a write failure the in-memory sections already hold the new key store and
			// signature.
			eSignKitStatus = ESignExcption.CFCA_ESIGN_FILE_WRITE_FAIL;
			eSignKitStatusDes = ESignExcption.CFCA_ESIGN_FILE_WRITE_FAIL_DES + ex;
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the bytes the stamp signature covers; all strings use the platform default charset,
	 * so signing and verifying hosts must share it.
	 */
	private byte[] generateSignSrcData(String strComment, String strName, String strLocation, String strTime, String strContent,int nType,String strType){
		//strName,strComment,strLocation,strTime,strContent 使用平台默认编码
		int nameLen = strName.getBytes().length;
		int cmtLen = strComment.getBytes().length;
		int locLen = strLocation.getBytes().length;
		int timeLen = strTime.getBytes().length;
		int contLen = strContent.getBytes().length;
		// 40 is five id-plus-length headers (name, comment, location, time, image); the content
		// gets none. Example: name 4, comment 7, location 8, time 10, image 1000 and content 13
		// bytes give 1082.
		int sealLen = 40 + nameLen + cmtLen + locLen + timeLen + contLen + gifLen;
		byte[] signSrc = new byte[sealLen];
		byte[] temp;
		//^^^印章姓名key
		int srcPos = 0;
		temp = intToByte(Integer.parseInt(STAMP_INFO_NAME));
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		temp = intToByte(nameLen);
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(strName.getBytes(), 0, signSrc, srcPos, nameLen);
		srcPos += nameLen;
		//^^^印章单位key
		temp = intToByte(Integer.parseInt(STAMP_INFO_COMMENT));
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		temp = intToByte(cmtLen);
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(strComment.getBytes(), 0, signSrc, srcPos, cmtLen);
		srcPos += cmtLen;
		//^^^印章位置key
		temp = intToByte(Integer.parseInt(STAMP_INFO_LOCATION));
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		temp = intToByte(locLen);
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(strLocation.getBytes(), 0, signSrc, srcPos, locLen);
		srcPos += locLen;
		//^^^印章日期key
		temp = intToByte(Integer.parseInt(STAMP_INFO_TIME));
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		temp = intToByte(timeLen);
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		System.arraycopy(strTime.getBytes(), 0, signSrc, srcPos, timeLen);
		srcPos += timeLen;
		//^^^印章图片key
		temp = intToByte(Integer.parseInt(GIF_XPL_ID));
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		
		temp = intToByte(gifLen);
		System.arraycopy(temp, 0, signSrc, srcPos, 4);
		srcPos += 4;
		//^^^印章图片value
		System.arraycopy(gifContent, 0, signSrc, srcPos, gifLen);
		srcPos += gifLen;
		//^^^印章图片value之后
		System.arraycopy(strContent.getBytes(), 0, signSrc, srcPos, contLen);
		srcPos += contLen;
		
		
		return signSrc;
		
	}

	    /**
	     * Parses a Base64 stamp from generateStampData by position, bounds-checking every length
	     * with fieldFits, then fills xStampSignDataSrc with the rebuilt signed source and
	     * xStampP7Data with the signature text for the verification method.
	     */
	    private boolean initStamp(String strSignature,String strCont,int nCodeType,String strCodeValue) {
	    	//strSignature是经过Base64编码的印章戳。
			byte[] xStamp = Base64.decode(strSignature);
			byte[] xTemp = new byte[4];
	
			// 总长度和印章名称id
			int srcPos = 0;
			// A null decode result or fewer than 8 bytes fails; the first 8 bytes, total length
			// and name id, are skipped.
			if(xStamp == null || !fieldFits(xStamp, srcPos, 8)){
				return false;
			}
			System.arraycopy(xStamp, srcPos, xTemp, 0, 4);
			byteToInt(xTemp);
			srcPos += 8;
	
			// name
			if(!fieldFits(xStamp, srcPos, 4)){
				return false;
			}
			System.arraycopy(xStamp, srcPos, xTemp, 0, 4);
			int stampNameLen = byteToInt(xTemp);
			if(!fieldFits(xStamp, srcPos + 4, stampNameLen)){
				return false;
			}
			// Steps over this length word, the value and the next record's id, leaving srcPos on
			// the next length word; a name length of 4 read at offset 8 moves srcPos to 20.
			srcPos += 4 + stampNameLen + 4;
	
			// comment
			if(!fieldFits(xStamp, srcPos, 4)){
				return false;
			}
			System.arraycopy(xStamp, srcPos, xTemp, 0, 4);
			int stampCmtLen = byteToInt(xTemp);
			if(!fieldFits(xStamp, srcPos + 4, stampCmtLen)){
				return false;
			}
			srcPos += 4 + stampCmtLen + 4;
	
			// Location
			if(!fieldFits(xStamp, srcPos, 4)){
				return false;
			}
			System.arraycopy(xStamp, srcPos, xTemp, 0, 4);
			int stampLocLen = byteToInt(xTemp);
			if(!fieldFits(xStamp, srcPos + 4, stampLocLen)){
				return false;
			}
			srcPos += 4 + stampLocLen + 4;
	
			// Time
			if(!fieldFits(xStamp, srcPos, 4)){
				return false;
			}
			System.arraycopy(xStamp, srcPos, xTemp, 0, 4);
			int stampTimeLen = byteToInt(xTemp);
			if(!fieldFits(xStamp, srcPos + 4, stampTimeLen)){
				return false;
			}
			// After the time value this skips the signature record's id, so srcPos lands on the
			// signature length.
			srcPos += 4 + stampTimeLen + 4;
	
			// P7SignedData
			if(!fieldFits(xStamp, srcPos, 4)){
				return false;
			}
			System.arraycopy(xStamp, srcPos, xTemp, 0, 4);
			srcPos += 4;
			int stampP7Len = byteToInt(xTemp);
			if(!fieldFits(xStamp, srcPos, stampP7Len)){
				return false;
			}
	
			// Holds the Base64 text of the signature, decoded by the verification method.
			xStampP7Data = new byte[stampP7Len];
			System.arraycopy(xStamp, srcPos, xStampP7Data, 0, stampP7Len);
	
			// Same 40-byte header count as generateSignSrcData, with the image length taken from
			// this instance's seal rather than from the stamp.
			int stampX_Len = 40 + stampNameLen + stampCmtLen + stampLocLen + stampTimeLen + gifLen;
			// SignSrc，采用外界参数ContentValue
			byte[] xStampContent = strCont.getBytes();
			int stampContLen = xStampContent.length;
			xStampSignDataSrc = new byte[stampX_Len + stampContLen];
			
			// name 到 Time
			srcPos = 32 + stampNameLen + stampCmtLen + stampLocLen + stampTimeLen;
			System.arraycopy(xStamp, 4, xStampSignDataSrc, 0, srcPos);
			
			// GIFData
			byte[] temp = intToByte(Integer.parseInt(GIF_XPL_ID));
			System.arraycopy(temp, 0, xStampSignDataSrc, srcPos,4);
			srcPos += 4;
			
			temp = intToByte(gifLen);
			System.arraycopy(temp, 0, xStampSignDataSrc, srcPos,4);
			srcPos += 4;
			System.arraycopy(gifContent, 0, xStampSignDataSrc, srcPos,gifLen);
			// Content goes at stampX_Len, right after the image, mirroring generateSignSrcData.
			System.arraycopy(xStampContent, 0, xStampSignDataSrc,stampX_Len, stampContLen);
			
			return true;
	    }

	    /**
	     * Compares len with the space left instead of computing pos + len, so huge lengths read
	     * from a stamp cannot overflow; with length 10, pos 8 and len 4 it fails because 4 > 2.
	     */
	    private boolean fieldFits(byte[] data, int pos, int len){
	    	return pos >= 0 && len >= 0 && pos <= data.length && len <= data.length - pos;
	    }

	    /**
	     * Builds the source covered by the seal's own PKCS#7 signature: the key store and image
	     * sections exactly as they sit in the seal file, 16 being their two id-plus-length
	     * headers.
	     */
	    private byte[] getSealSelfSignSrc(){
	    	byte[] xSrc = new byte[16 + pfxLen + gifLen];
	    	
	    	int nSrcPos = 0;
	
	    	// PFX-LD
	    	System.arraycopy(intToByte(Integer.parseInt(PFX_LD_ID)), 0, xSrc, nSrcPos, 4);
	    	nSrcPos += 4;
	    	
	    	System.arraycopy(intToByte(pfxLen), 0, xSrc, nSrcPos, 4);
	    	nSrcPos += 4;
	    	
	    	System.arraycopy(pfxContent, 0, xSrc, nSrcPos, pfxLen);
	    	nSrcPos += pfxLen;
	
	    	// GIF-XPL
	    	System.arraycopy(intToByte(Integer.parseInt(GIF_XPL_ID)), 0, xSrc, nSrcPos, 4);
	    	nSrcPos += 4;
	    	
	    	System.arraycopy(intToByte(gifLen), 0, xSrc, nSrcPos, 4);
	    	nSrcPos += 4;
	    	
	    	System.arraycopy(gifContent, 0, xSrc, nSrcPos, gifLen);
	
	    	return xSrc;
	 }
	 
	/**
	 * Lays out the stamp as a 4-byte total followed by five 8-byte headers, hence 44; name 4,
	 * comment 7, location 8, time 10 and a 172-byte signature give 245.
	 */
	private byte[] generateStampData(String strName, String strComment, String strLocation, String strTime, byte[] xStampData) {
			int nameLen = strName.getBytes().length;
			
			int cmtLen = strComment.getBytes().length;
			
			int locLen = strLocation.getBytes().length;
			
			int timeLen = strTime.getBytes().length;
			
			int stampLen = 44 + nameLen + cmtLen + locLen +timeLen + xStampData.length;
			// The result is also kept in signData for the signature getter.
			signData = new byte[stampLen];
			int srcPos = 0;
			
			// totalLen
			byte[] temp = intToByte(stampLen);
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			// name
			temp = intToByte(Integer.parseInt(STAMP_INFO_NAME));
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
		    
			temp = intToByte(nameLen);
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			
			System.arraycopy(strName.getBytes(), 0, signData, srcPos, nameLen);
			srcPos += nameLen;
			
			// comment
			temp = intToByte(Integer.parseInt(STAMP_INFO_COMMENT));
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			temp = intToByte(cmtLen);
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			System.arraycopy(strComment.getBytes(), 0, signData, srcPos,cmtLen);
			srcPos += cmtLen;
			// Location
			temp = intToByte(Integer.parseInt(STAMP_INFO_LOCATION));
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			temp = intToByte(locLen);
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			System.arraycopy(strLocation.getBytes(), 0, signData, srcPos,locLen);
			srcPos += locLen;
			
			// Time
			temp = intToByte(Integer.parseInt(STAMP_INFO_TIME));
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			temp = intToByte(timeLen);
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			System.arraycopy(strTime.getBytes(), 0, signData, srcPos,timeLen);
			srcPos += timeLen;
			// P7
			temp = intToByte(Integer.parseInt(P7_MHL_ID));
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			// p7
			temp = intToByte(xStampData.length);
			
			System.arraycopy(temp, 0, signData, srcPos, 4);
			srcPos += 4;
			
			System.arraycopy(xStampData, 0, signData, srcPos, xStampData.length);
			srcPos += xStampData.length;
			return signData;
		}
	
	/**
	 * Demonstration run: construct from a seal file and password, check the seal, sign and verify
	 * a stamp, then verify the signing certificate against one CA certificate; no status is
	 * inspected.
	 */
	public static void main(String[] args){
		
		ESignKit eSignKit = new ESignKit("c:\\seal.sel", "11111111", 0, "");
		eSignKit.CFCA_Key_LoadSeal("c:\\seal.sel", "11111111", 0, "");
		
		String signature = eSignKit.CFCA_SignStamp("strName111","strComment111","strLocation111","strTime111","strContent111", 0, "");
	
		eSignKit.CFCA_VerifyStamp(signature, "strContent111",0, "");
	    String keyCert = eSignKit.CFCA_GetSignCert(0, "");
	    
		String[] xstrCACerts=new String[1];
	    xstrCACerts[0]="MIICiTCCAfKgAwIBAgIEOUSYdzANBgkqhkiG9w0BAQUFADAkMQswCQYDVQQGEwJDTjEVMBMGA1UEChMMQ0ZDQSBSb290IENBMB4XDTA0MTIwNjA2MjkzN1oXDTE5MTEyMDE2MDAwMFowKjELMAkGA1UEBhMCQ04xGzAZBgNVBAoTEkNGQ0EgT3BlcmF0aW9uIENBMjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAsb+Mf+YTYJUO7JvPqHM3sL4pN6dbSMDKMaVSXgjdhNMAf9bbwz6uPQ1GaOz2fd0HjWGe9lV9czuouGL5PRwNBKVUUYXvuRkhszmNEPt5IVXNrk94bt2rlCTFQTMUrDQGkpoeT3BlMRShFOQZyiKqkhuGt1g4HZ9urfzKFT+5Z2sCAwEAAaOBwTCBvjBGBgNVHR8EPzA9MDugOaA3pDUwMzELMAkGA1UEBhMCQ04xFTATBgNVBAoTDENGQ0EgUm9vdCBDQTENMAsGA1UEAxMEQ1JMMTALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAUfxqihn9JCd+XoKYCmug8dPvtzsMwHQYDVR0OBBYEFPCN7bNBu/vvCB5VAsMxN+88FE7NMAwGA1UdEwQFMAMBAf8wGQYJKoZIhvZ9B0EABAwwChsEVjYuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEAd2ZprRt4V2QXuxt0bkJ4DWeOw6OBHu/R5GGDe4LOxzgWU6epZe3gkehhgDxAaVa+XJmSJa3mZr5/j9QZqXHFtLznVWMERkvd3AK2K7pCe9Glc9wjSl8GLJN+tj4CfuGl25dE3ZFVPU/rQgsUI0FOdnFxuwPJKNrB2fMquu7Vsxs=";
	    // nCACount 1, nCheckCRL 1 and nCheckCRLOnline 0 select the local CRL file check.
	    eSignKit.CFCA_VerifyCert(keyCert, xstrCACerts,1, 1,0,"c:\\crl.crl",0,"");
    
	    
	}
	
	/**
	 * Image section length and bytes from the loaded seal; the array is returned directly, so
	 * callers share it with stamp signing and verification.
	 */
	public int getGifLen() {
		return gifLen;
	}
	public byte[] getGifContent() {
		return gifContent;
	}
	
}
