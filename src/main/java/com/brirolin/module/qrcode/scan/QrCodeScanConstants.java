package com.brirolin.module.qrcode.scan;

/**
 * QrCodeScan相关常量
 */
public class QrCodeScanConstants {
    /**
     * qrcode scan 扫描二维码返回
     */
    public static final int REQUEST_CODE_SCAN = 1001;
    // 二维码内容
    public static final String EXTRA_QR_CODE_CONTENT = "com.brirolin.module.qrcode.scan.qrCodeContent";
}
