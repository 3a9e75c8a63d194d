/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from a local folder, <stubs.cos.dir or filesDir/cos-stand-in>/<bucket>/<key>.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
