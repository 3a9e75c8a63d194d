// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: starts the login on the LINE app and reads its result. A successful result's credential and
// profile are kept on this device (as the SDK does) for LineApiClient to use.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;

import java.util.ArrayList;
import java.util.List;

public class LineLoginApi {
    static final String RESULT_EXTRA = "authentication_result";
    private static final String LINE_APP = "jp.naver.line.android";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        List<String> scopes = new ArrayList<>();
        for (Scope s : params.getScopes()) scopes.add(s.getCode());
        Intent intent = new Intent("jp.naver.line.android.intent.action.AUTHENTICATION");
        intent.setPackage(LINE_APP);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("scope", String.join(" ", scopes));
        intent.putExtra("caller", context.getPackageName());
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        LineLoginResult result = (LineLoginResult) intent.getSerializableExtra(RESULT_EXTRA);
        if (result != null && result.getResponseCode() == LineApiResponseCode.SUCCESS && result.getLineCredential() != null) {
            LineApiClientBuilder.store(result.getLineCredential().getAccessToken(), result.getLineProfile());
        }
        return result;
    }
}
