import com.lorvatix.esign.ESignKit;

// Opens a seal, checks it, signs a stamp over a text, verifies that stamp, and prints each call's result code.
// Usage: java -cp <the build's classpath> examples/SealExample.java SEAL.sel PASSWORD TEXT
public class SealExample {

	public static void main(String[] args) {
		String sealPath = args[0];
		String password = args[1];
		String text = args[2];

		ESignKit kit = new ESignKit(sealPath, password, 0, "");
		System.out.println("open seal:         " + kit.getESignKitStatus());
		System.out.println("CFCA_Key_LoadSeal: " + kit.CFCA_Key_LoadSeal(sealPath, password, 0, ""));
		String stamp = kit.CFCA_SignStamp("示例印章", "示例单位", "北京", "2026-12-17", text, 0, "");
		System.out.println("CFCA_SignStamp:    " + kit.getESignKitStatus());
		System.out.println("CFCA_VerifyStamp:  " + kit.CFCA_VerifyStamp(stamp, text, 0, ""));
		System.out.println("stamp: " + stamp);
	}
}
