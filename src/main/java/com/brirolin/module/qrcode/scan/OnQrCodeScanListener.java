package com.brirolin.module.qrcode.scan;

/**
 * 扫描二维码结果回调
 */
public interface OnQrCodeScanListener {
    /**
     * @param data 二维码识别后的内容
     */
    void onSuccess(String data);
}
