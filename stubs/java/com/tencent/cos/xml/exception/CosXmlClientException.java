/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from the storage service the config names (the stand-in server), path
 * style over plain HTTP, with the session's security token.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
