package com.tg.data.http.entity;

/**
 * Upload token for the app log: OSS endpoint, key pair, security token, bucket and root path.
 */
public class AppLogToken {
    private String endPoint;
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String bucket;
    private String rootPath;

    public String getEndPoint() {
        return endPoint;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRootPath() {
        return rootPath;
    }
}
