package com.tg.data.http.entity;

/**
 * Temporary credentials to download a device's cloud recordings.
 */
public class OssTokenBean {
    private String endPoint;
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Expiration;
    private String bucket;
    private String rootPath;
    private String regionId;
    private long expiration_int;
    /** Storage provider of the keys: "aliyun" (also when absent), "ctyun" (S3) or "tencent" (COS). */
    public String oss_type;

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

    public String getExpiration() {
        return Expiration;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getRegionId() {
        return regionId;
    }

    /** Expiry in seconds since the epoch (Expiration holds the same time as ISO-8601 text). */
    public long getExpiration_int() {
        return expiration_int;
    }

    public String getFrom() {
        return oss_type;
    }

    public boolean isCtyunOss() {
        return "ctyun".equalsIgnoreCase(oss_type);
    }

    public boolean isTencentCloudOss() {
        return "tencent".equalsIgnoreCase(oss_type);
    }
}
