/*
 * Shows one logged HTTP exchange and lets a developer copy it as a curl command or send it again.
 * start packs the URL, status code, request body, response body and time into Intent extras.
 * onCreate reads them back into four text views and wires the repeat and curl buttons. Both button
 * handlers read the same extras again instead of keeping fields. Resending posts the request body
 * as JSON to the logged URL inside a ThreadUtils task and reports the outcome by toast.
 */
package com.brirolin.feature.development.toolkit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.tg.appcommon.android.ToastUtils;

import java.util.regex.Pattern;

import api.ApiUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpInterceptDetailActivity extends BaseActivity {
    /**
     * These extra keys must match the keys read in onCreate, copyCurlCommand and resendRequest.
     */
    public static void start(Context ctx, String url, int code, String request, String response, String time) {
        Intent intent = new Intent(ctx, HttpInterceptDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("responseCode", code);
        intent.putExtra("request", request);
        intent.putExtra("response", response);
        intent.putExtra("time", time);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_http_request_detail);
        hideActionBar();
        TextView urlView = findViewById(R.id.url);
        TextView codeView = findViewById(R.id.code);
        TextView requestView = findViewById(R.id.request);
        TextView responseView = findViewById(R.id.response);
        urlView.setText(this.getIntent().getStringExtra("url"));
        // Shows the status code and time on one line; a missing code extra shows as 0.
        codeView.setText("状态码：" + this.getIntent().getIntExtra("responseCode", 0) + "      时间：" +
                this.getIntent().getStringExtra("time"));
        requestView.setText(this.getIntent().getStringExtra("request"));
        responseView.setText(this.getIntent().getStringExtra("response"));
        this.findViewById(R.id.repeat).setOnClickListener(this::onRepeatClicked);
        this.findViewById(R.id.curl).setOnClickListener(this::copyCurlCommand);
    }

    /**
     * 将当前请求拼成 curl 命令并复制到剪贴板
     *
     * @param view view
     */
    private void copyCurlCommand(View view) {
        // 插入请求参数
        String host = "  -H \"Host: " + ApiUrl.host.replace("https://", "").replace("http://",
                "").replace("/", "") + "\"";
        String data = this.getIntent().getStringExtra("request");
        // The regex strips every whitespace character, including those inside JSON string values,
        // and then escapes double quotes for the shell. For example, {"a": "b c"} becomes
        // {\"a\":\"bc\"}.
        data = "  --data-binary \"" + Pattern.compile("\\s*|\t|\r|\n").matcher(data).replaceAll("").replace("\"", "\\\"") + "\"";
        String url = "  --compressed \"" + this.getIntent().getStringExtra("url") + "\"";
        String cmd = "curl " + "-H \"Content-Type: application/json; charset=UTF-8\"" + host + "  -H " +
                "\"User-Agent: okhttp/4.10.0\"" + data + url;
        // Copies through ClipboardUtils using the clicked view's context, then shows a toast
        // saying the command was copied.
        ClipboardUtils.setClipboardText(view.getContext(), cmd);
        ToastUtils.showToastTextOnUi("已拷贝到剪贴板");
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void onRepeatClicked(View v) {
        resendRequest();
    }

    /**
     * Always sends a POST, whatever method the logged request used, with the stored request text
     * as an application/json body.
     */
    private void resendRequest() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(HttpInterceptDetailActivity.this.getIntent().getStringExtra("url"))
                            .post(RequestBody.create(MediaType.parse("application/json"),
                                    HttpInterceptDetailActivity.this.getIntent().getStringExtra("request")))
                            .build();
                    // execute is synchronous and waits for the reply; here it runs inside the
                    // Runnable given to ThreadUtils.execute, not directly in the click handler.
                    Response response = HttpClientFactory.getClient().newCall(request).execute();
                    // Closing first does not affect the check below, because isSuccessful only
                    // reads the status code already received (200 to 299).
                    response.close();
                    if (response.isSuccessful()) {
                        ToastUtils.showToastTextOnUi("请求成功，请返回列表顶部，然后点击查看详情");
                    } else {
                        ToastUtils.showToastTextOnUi("请求失败，请返回列表顶部，然后点击查看详情");
                    }
                } catch (Throwable e) {
                    // Any exception or error, such as a network failure or a malformed URL, is
                    // reported by a toast with its text.
                    ToastUtils.showToastTextOnUi("请求失败: " + e.toString());
                }
            }
        });
    }
}
