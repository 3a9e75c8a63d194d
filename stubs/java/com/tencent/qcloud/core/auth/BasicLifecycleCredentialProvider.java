/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from a local folder, <stubs.cos.dir or filesDir/cos-stand-in>/<bucket>/<key>.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    public abstract QCloudLifecycleCredentials fetchNewCredentials();
}
