package com.tg.app.activity.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.login.LoginTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import api.ApiUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen as the log-in opens it, against the stand-in server: an account logged in, its
 * devices bound, and the socket service bound as the system would.
 */
public abstract class HomeTestBase extends LoginTestBase {
    protected DeviceListActivity home;
    protected RecyclerView list;

    private String staticHost;

    /**
     * The system's part of binding: the socket service the list binds is created and handed the
     * bind intent. The web pages' and the socket's hosts are set as the hub's answer sets them at
     * the start.
     */
    @Before
    public void socketService() {
        System.setProperty("robolectric.bindRealServices", "true");
        staticHost = ApiUrl.staticHost;
        ApiUrl.staticHost = server.url();
        PreferenceUtils.putString(app, HostConfig.PREF_WEBSOCKET_URL, server.socketUrl());
    }

    @After
    public void staticHostBack() {
        System.clearProperty("robolectric.bindRealServices");
        ApiUrl.staticHost = staticHost;
    }

    protected void bind(String uuid, String type) throws Exception {
        call("/app/device/bind", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken()
                + "\",\"uuid\":\"" + uuid + "\",\"device_type\":\"" + type + "\"}");
    }

    /** Logs in with a device bound and opens the home screen as the login does. */
    protected void openHome(String... uuids) throws Exception {
        signUp("home@b.example", "secret123");
        logIn("home@b.example", "secret123");
        for (String uuid : uuids) bind(uuid, "camera");
        home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = home.findViewById(R.id.recycle);
        await(() -> shown().containsAll(Arrays.asList(uuids)));
    }

    /** The texts the list shows, laid out as on a phone screen. */
    protected List<String> shown() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list, new ArrayList<>());
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
