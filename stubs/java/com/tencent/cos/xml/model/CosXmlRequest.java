/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from the storage service the config names (the stand-in server), path
 * style over plain HTTP, with the session's security token.
 */
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    private final String bucket;
    private final String key;

    public CosXmlRequest(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    public String getRequestURL() {
        return "cos://" + bucket + "/" + key;
    }
}
