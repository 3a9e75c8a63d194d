/*
 * Runs a network check and shows it as text. It first asks the server-hub endpoint on
 * ApiUrl.staticHost for server info and prints it as JSON, then starts a TraceTask over a list of
 * URLs and receives its progress through the TaskCallBack methods. The list is a fixed URL
 * followed by any URLs passed in EXTRA_URLS. A run starts in onCreate and again on each press of
 * the trace button, which clears the text first. The hub subscription is held in a
 * CompositeDisposable.
 */
package com.tg.app.activity.tools;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.tg.app.R;
import com.tg.data.http.entity.ServerHub;
import com.tg.network.socket.detection.DeviceUtils;
import com.tg.network.socket.detection.task.TaskCallBack;
import com.tg.network.socket.detection.task.TraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import api.ApiUrl;
import api.ServerHubApi;

public class NetworkDetectionActivity extends BaseActivity implements TaskCallBack {
    public static final String EXTRA_URLS = "NetworkDetection_urls";
    TextView resultView;
    /**
     * Filled once in onCreate and reused by every run; entries are not de-duplicated.
     */
    private List<String> urls = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void startTrace() {
        // Built on each run from the current ApiUrl.staticHost, so a changed environment or host
        // applies to the next run.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.staticHost)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HttpClientFactory.getClient())
                .build();
        ServerHubApi apiService = retrofit.create(ServerHubApi.class);


        HashMap<String, String> requestBody = new HashMap<>();
        // The hub request body is the single pair source=app.
        requestBody.put("source", "app");

        // 先拉取服务器信息，结束后再开始链路诊断
        apiService.getHub(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Each subscription is tracked, so clear() in onDestroy disposes a request
                        // still in flight.
                        disposables.add(disposable);
                    }
                })
                .subscribe(new ClientObserver<ServerHub>() {
                    @Override
                    protected void onData(ServerHub serverHub) {
                        // A null result prints nothing but does not stop the trace started in
                        // onFinish.
                        if (null != serverHub) {
                            // setText replaces whatever is shown, then a newline separates the
                            // JSON from the trace output appended after it.
                            resultView.setText(JSON.toJSONString(serverHub));
                            resultView.append("\n");
                        }
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        // Gets the same urls list and this activity as callback, so its log lines
                        // append below the hub JSON.
                        TraceTask task = new TraceTask(getApplication(), NetworkDetectionActivity.this.urls, NetworkDetectionActivity.this);
                        task.setAppVersion(DeviceUtils.getVersion(getBaseContext()));
                        task.setAppName(DeviceUtils.getAppName(getBaseContext()));
                        task.setAppCode(DeviceUtils.getVersionCode(getBaseContext()) + "");
                        task.setDeviceId(DeviceUtils.getAndroidID(getBaseContext()));
                        task.setAlwaysPing(false);
                        task.doTask();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network_detection);
        hideActionBar();

        resultView = findViewById(R.id.tv_result);

        View startBt = findViewById(R.id.bt_trace);
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultView.setText("");
                startTrace();
            }
        });


        // The fixed URL is always the first entry; passed URLs follow in their given order.
        urls.add("http://www.baidu.com");
        List<String> urlsIntent = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (null != urlsIntent) {
            urls.addAll(urlsIntent);
        }
        // The first run starts as soon as the screen opens, without a button press.
        startTrace();
        ActionBar actionBar = getActionBar();
        // With FEATURE_NO_TITLE requested, getActionBar can return null, hence the check.
        if (null != actionBar) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        }

        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests here keeps their callbacks from touching views of a destroyed
        // activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onUpdated(String log) {
        // Appended as given, with no separator added.
        resultView.append(log);
    }

    @Override
    public void onFailed(Exception e) {
        // e.getMessage() can be null; string concatenation then prints "null".
        resultView.append("诊断失败:" + e.getMessage());
        Toast.makeText(this, "诊断失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish(String traceId) {
        // The state is checked twice, here and right before show, and any throw from show is
        // swallowed. This way an activity that finishes between the two checks does not crash the
        // app.
        if (!isFinishing() && !isDestroyed()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("诊断结束")
                    .setMessage("可复制诊断信息到剪切板")
                    .setCancelable(false)
                    .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Copies everything in the result view at tap time, the hub JSON and
                            // the trace log together.
                            String log = resultView.getText().toString();
                            ClipboardUtils.setClipboardText(getBaseContext(), log);
                            Toast.makeText(getApplicationContext(), "复制诊断信息成功!", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            try {
                if (!isFinishing() && !isDestroyed()) {
                    alertDialog.show();
                }
            } catch (Throwable e) {

            }
        }

    }
}
