/*
 * Defines a checked exception type that also serves as a table of string status codes for
 * e-signature operations. Each code constant is paired with a constant of the same name plus _DES
 * that holds its Chinese description. Codes are negative decimal strings in the -870xxx range, and
 * "0" means success. The class declares no constructor, so only the implicit no-argument one
 * exists, and an instance carries no code or message of its own.
 */
package com.lorvatix.esign.exception;

/**
 * Because it extends Exception rather than RuntimeException, any method that throws it must either
 * declare it or catch it.
 */
public class ESignExcption extends Exception {


    /*
       成功
      */
    public static final String APP_OK     = "0";
    public static final String APP_OK_DES = "成功";
    /*
    PFX证书口令错误
     */
    public static final String CFCA_ESIGN_PFX_PWD_ERROR     = "-870001";
    public static final String CFCA_ESIGN_PFX_PWD_ERROR_DES = "输入的PFX口令错误";
    /*
    证书无效
     */
    public static final String CFCA_ESIGN_PFX_INVALID     = "-870002";
    public static final String CFCA_ESIGN_PFX_INVALID_DES = "pfx证书无效";

    /*
    证书格式无效
     */
    public static final String CFCA_ESIGN_CERTIFICATE_BAD_FORMAT   = "-870003";
    public static final String CFCA_ESIGN_CERTIFICATE_BAD_FORMAT_DES = "cert证书格式无效";

    /*
    证书无效
     */
    public static final String CFCA_ESIGN_CERTIFICATE_TIME_INVALID     = "-870004";
    public static final String CFCA_ESIGN_CERTIFICATE_TIME_INVALID_DES = "cert证书未在有效期内";

    /*
   证书无效
    */
    public static final String CFCA_ESIGN_CERTIFICATE_NOT_TRUST     = "-870005";
    public static final String CFCA_ESIGN_CERTIFICATE_NOT_TRUST_DES = "cert证书不被信任";

    /*
    参数1
     */
    public static final String CFCA_ESIGN_PARAM1_INVALID           = "-870006";
    public static final String CFCA_ESIGN_PARAM1_INVALID_DES       = "参数1错误";
    /**
     * 参数2
     */
    public static final String CFCA_ESIGN_PARAM2_INVALID           = "-870007";
    public static final String CFCA_ESIGN_PARAM2_INVALID_DES       = "参数2错误";

    /**
     * 参数3
     */
    public static final String CFCA_ESIGN_PARAM3_INVALID           = "-870008";
    public static final String CFCA_ESIGN_PARAM3_INVALID_DES       = "参数3错误";

    /**
     * 参数4
     */
    public static final String CFCA_ESIGN_PARAM4_INVALID           = "-870009";
    public static final String CFCA_ESIGN_PARAM4_INVALID_DES       = "参数4错误";

    /**
     * 参数5
     */
    public static final String CFCA_ESIGN_PARAM5_INVALID           = "-870010";
    public static final String CFCA_ESIGN_PARAM5_INVALID_DES       = "参数5错误";

    /**
     * 参数6
     */
    public static final String CFCA_ESIGN_PARAM6_INVALID           = "-870011";
    public static final String CFCA_ESIGN_PARAM6_INVALID_DES       = "参数6错误";

    /**
     * 参数7
     */
    public static final String CFCA_ESIGN_PARAM7_INVALID           = "-870012";
    public static final String CFCA_ESIGN_PARAM7_INVALID_DES       = "参数7错误";

    /**
     * 参数8
     */
    public static final String CFCA_ESIGN_PARAM8_INVALID           = "-870013";
    public static final String CFCA_ESIGN_PARAM8_INVALID_DES       = "参数8错误";

    /**
     * 参数9
     */
    public static final String CFCA_ESIGN_PARAM9_INVALID           = "-870014";
    public static final String CFCA_ESIGN_PARAM9_INVALID_DES       = "参数9错误";

    /**
     * 数据格式错误
     */
    public static final String CFCA_ESIGN_SEALDATA_INVALID          = "-870015";
    public static final String CFCA_ESIGN_SEALDATA_INVALID_DES     = "服务器软印章格式错误，解析失败";

    /**
     * 验证软印章签名失败
     */
    public static final String CFCA_ESIGN_VERIFY_SEAL_ERROR         = "-870016";
    public static final String CFCA_ESIGN_VERIFY_SEAL_ERROR_DES     = "验证软印章签名失败";

    /**
     * 打开文件失败
     */
    public static final String CFCA_ESIGN_FILE_OPEN_FAIL            = "-870020";
    public static final String CFCA_ESIGN_FILE_OPEN_FAIL_DES       = "打开文件失败";

    /**
     * 读取文件失败
     */
    public static final String CFCA_ESIGN_FILE_READ_FAIL           = "-870021";
    public static final String CFCA_ESIGN_FILE_READ_FAIL_DES       = "读取文件失败";

    /**
     * 创建文件失败
     */
    public static final String   CFCA_ESIGN_FILE_CREATE_FAIL     = "-870022";
    public static final String   CFCA_ESIGN_FILE_CREATE_FAIL_DES = "创建文件失败";

    /**
     * 写入文件失败
     */
    public static final String   CFCA_ESIGN_FILE_WRITE_FAIL     = "-870023";
    public static final String   CFCA_ESIGN_FILE_WRITE_FAIL_DES = "写入文件失败";

    /**
     * 签章失败
     */
    public static final String   CFCA_ESIGN_SIGN_FAIL     = "-870030";
    public static final String   CFCA_ESIGN_SIGN_FAIL_DES = "签章失败";

    /**
     * 验章失败
     */
    public static final String   CFCA_ESIGN_VERIFY_FAIL     = "-870031";
    public static final String   CFCA_ESIGN_VERIFY_FAIL_DES = "验章失败";

    /**
     * 无效的签名数据
     */
    public static final String    CFCA_ESIGN_SIGNATURE_BAD_FORMAT     = "-870034";
    public static final String    CFCA_ESIGN_SIGNATURE_BAD_FORMAT_DES = "无效的签名数据";

    /**
     * 内存不足
     */
    public static final String   CFCA_ESIGN_MEMORY_NOT_ENOUGH     = "-870100";
    public static final String   CFCA_ESIGN_MEMORY_NOT_ENOUGH_DES = "内存不足";

    /**
     * 其他错误
     */
    public static final String   CFCA_ESIGN_OTHER_ERROR     = "-870101";
    public static final String   CFCA_ESIGN_OTHER_ERROR_DES = "其他错误";

    /**
     * 系统库错误
     */
    public static final String   CFCA_ESIGN_SYS_LIB_ERROR              = "-870102";
    public static final String   CFCA_ESIGN_SYS_LIB_ERROR_DES              = "系统库错误";

    /**
    *保存软印章错误
    */
    public static final String   CFCA_ESIGN_SAVE_SEALDATA_ERROR     = "-870035";
    public static final String   CFCA_ESIGN_SAVE_SEALDATA_ERROR_DES = "保存软印章错误";

    /**
    * 初始化加密库失败
    */
    public static final String   CFCA_ESIGN_CRYPTO_INIT_ERROR     = "-870032";
    public static final String   CFCA_ESIGN_CRYPTO_INIT_ERROR_DES = "初始化加密库失败";

    /**
    * 解析印章戳失败
    */
    public static final String   CFCA_ESIGN_STAMP_INIT_ERROR     = "-870036";
    public static final String   CFCA_ESIGN_STAMP_INIT_ERROR_DES = "解析印章戳失败";

}
