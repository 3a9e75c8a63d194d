/*
 * Lists devices or hotspots found during the add-device flow, and either binds a chosen device or
 * sends Wi-Fi credentials. Initial entries come from the "ext_lan_search_result" argument. For
 * every type except 2, onCreate also starts a UDP search whose new devices are appended on the
 * handler thread; the search stops after 30 seconds or on detach. The adapter's item callback
 * binds an entry as a LAN device. A list tap fills in the SSID, and the send button encodes the
 * typed SSID and password with the saved user id and a fresh identifier, then calls
 * startDeviceAdd. onCreateView looks up the views, and onActivityCreated wires them.
 */
package com.tg.app.activity.device.add;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.UDPDevice;
import com.base.BaseFragment;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.adapter.WifiApAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.network.socket.UdpLanSocket;
import com.tg.network.socket.UdpWifiSocket;
import com.tg.network.socket.UdpSocketBase;

import java.util.ArrayList;

/**
 * 类描述：局域网搜索配对或热点连接
 */
public class SearchConnectFragment extends BaseFragment implements View.OnClickListener, WifiApAdapter.OnItemClickListener {
    public static final String TAG = "SearchConnectFragment";
    /**
     * Message id posted by onCreate to stop the UDP search 30 seconds after it starts.
     */
    private static final int MSG_SEARCH_TIMEOUT = 1;
    private zoom.GuideCallback listener;

    private int deviceType;
    /**
     * The same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged updates the shown list.
     */
    private ArrayList<String> searchResults; // 搜索出来的设备UID 或者热点名
    private EditText wifiNameEdit; // 选择的热点名称，ap模式才会显示
    private EditText wifiPasswordEdit; // 热点的密码，ap模式才会显示
    private Button sendButton; // 发送wifi信息，ap模式才会显示
    private CheckBox showPasswordCheckBox; // 是否显示wifi密码
    private ListView deviceListView; // 显示扫描出来的UID或者热点
    private TextView wifiNumText; // 表示搜索到的设备数量
    private ImageView clearPasswordIcon; // 清空密码的图标
    private TextView tipsText; // 表示显示提示语的文本
    private LinearLayout wifiInfoLayout; // 表示显示热点信息部分

    /**
     * Parsed from the tapped JSON entry for type 2; its encryption value decides whether an empty
     * password may be sent.
     */
    private WifiAp selectedAp; // 所选择的热点
    /**
     * Regenerated on every send and then passed to startDeviceAdd.
     */
    private String deviceUuid; // 要连接的设备uuid

    private Camera camera;

    /**
     * Created only when the type is not 2: UdpLanSocket for type 3, UdpWifiSocket for the others.
     */
    private UdpSocketBase udpSearcher;
    private WifiApAdapter deviceAdapter;

    /**
     * Bound to the looper of the thread that creates the fragment. It handles the timeout and also
     * moves found devices from the socket callback onto that thread.
     */
    private final Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH_TIMEOUT) {
                if (udpSearcher != null) {
                    udpSearcher.stop();
                }
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // The send button sends the credentials first and then starts the add with code 17 and the
        // identifier generated during that send.
        if (v.getId() == R.id.btn_search_connect_send_wifi_info) {
            sendWifiInfo();
            if (listener != null) {
                listener.startDeviceAdd(deviceUuid, 17);
            }
        }
    }

    /**
     * 获取热点名称响应事件
     */
    private void onWifiItemClick(AdapterView<?> parent, View view, int position, long id) {
        String ssid = "";
        // For type 2 each entry is a WifiAp JSON string. Any encryption other than 1 disables
        // sending until a password is typed, handled by the password watcher; encryption 1 allows
        // an empty password. Other types hold plain names used directly as the SSID.
        if (deviceType == 2) {
            selectedAp = JSON.parseObject(searchResults.get(position), WifiAp.class);
            ssid = selectedAp.ssid;
            TgLogger.infoWithProcess(TAG, "OnItemClickListener: " + searchResults.get(position));
            if (selectedAp != null && selectedAp.encryption != 1) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        } else {
            ssid = searchResults.get(position);
            sendButton.setEnabled(true);
        }
        wifiNameEdit.setText(ssid);
    }

    /**
     * 绑定局域网设备
     */
    private void bindLanDevice(String uuid) {
        showLoading();
        // Binds with type "lan". Success logs a CCS analytics value and passes the id with an
        // empty identifier. Failure toasts the server message, logs CCF and reports a connection
        // failure.
        com.brirolin.module.add.bind.DeviceBinding.getInstance().bindDeviceWithType(uuid, "lan", new com.brirolin.module.add.bind.DeviceBinding.BindCallback() {
            @Override
            public void onSuccess(BindDeviceBean deviceBean) {
                hideLoading();
                if (listener != null) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "CCS");
                    listener.onDeviceAdded(deviceBean.getId(), "", deviceBean.getAuth_status(), deviceBean.getIccid(), deviceBean.getIs_notice_free_combo());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                Toast.makeText(AppContextHolder.getApplication(), message, Toast.LENGTH_SHORT).show();

                if (listener != null) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "CCF");
                    listener.onConnectFailed(0);
                }
            }
        });
    }

    /**
     * 创建实例
     */
    public static SearchConnectFragment newInstance(Bundle bundle) {
        SearchConnectFragment searchConnectFragment = new SearchConnectFragment();
        searchConnectFragment.setArguments(bundle);
        return searchConnectFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Types 2 and 4 show the hotspot tips; other types show the LAN tips and hide the
        // credential section.
        if (deviceType == 2 || deviceType == 4) {
            tipsText.setText(R.string.search_connect_tips_ap);
        } else {
            tipsText.setText(R.string.search_connect_tips_lan);
            wifiInfoLayout.setVisibility(View.GONE);
        }
        // The adapter gets the shared result list and this fragment as its item callback.
        deviceAdapter = new WifiApAdapter(searchResults, getContext(), this, deviceType);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener((parent, view, position, id) -> onWifiItemClick(parent, view, position, id));

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wifiPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    wifiPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation changes, the cursor moves to the trimmed length; for
                // "abc " that is 3, so it lands after the c.
                int len = wifiPasswordEdit.getText().toString().trim().length();
                if (len > 0) {
                    wifiPasswordEdit.setSelection(len);
                }
            }
        });

        deviceListView.setVisibility(View.VISIBLE);

        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty password hides the clear icon. For type 2 it also keeps sending
                // disabled unless the selected hotspot has encryption 1 or none is selected. Any
                // typed character enables sending.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearPasswordIcon.setVisibility(View.GONE);
                    if (deviceType == 2) {
                        if (selectedAp != null && selectedAp.encryption != 1) {
                            sendButton.setEnabled(false);
                        } else {
                            sendButton.setEnabled(true);
                        }
                    }
                } else {
                    sendButton.setEnabled(true);
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        //wifi热点名变化
        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty SSID disables sending. The watcher is detached while the text is reset
                // so that setText does not re-enter it.
                if (TextUtils.isEmpty(editable.toString())) {
                    sendButton.setEnabled(false);
                    wifiNameEdit.removeTextChangedListener(this);
                    wifiNameEdit.setText("");
                    wifiNameEdit.addTextChangedListener(this);
                }
            }
        });

        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiPasswordEdit.setText("");
            }
        });
        sendButton.setOnClickListener(this);

        // Type 2 hides the device count. Other types hide the tips and show the count; three
        // results format the count string with 3.
        if (deviceType == 2) {
            wifiNumText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.GONE);
            wifiNumText.setText(String.format(getString(R.string.search_wifi_device_num), searchResults.size()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This list is later appended to by search results.
            searchResults = getArguments().getStringArrayList("ext_lan_search_result");
            deviceType = getArguments().getInt("ext_add_device_type", 0);
            // Type 2 skips the UDP search entirely; type 3 searches over the LAN socket and the
            // rest over the Wi-Fi socket.
            if (deviceType != 2) {
                if (deviceType == 3) {
                    udpSearcher = new UdpLanSocket(getContext());
                } else {
                    udpSearcher = new UdpWifiSocket(getContext());
                }
                udpSearcher.setDeviceListener(new UdpSocketBase.OnDeviceFoundListener() {
                    @Override
                    public void onDeviceFound(UDPDevice device) {
                        timeoutHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A serial is added only when it is not yet listed and its device
                                // state is 0. The adapter is refreshed either way, and the count
                                // text is updated only while the fragment is added, since
                                // getString needs it.
                                if (!searchResults.contains(device.sn)) {
                                    if (device.state == 0) {
                                        searchResults.add(device.sn);
                                    }
                                }
                                deviceAdapter.notifyDataSetChanged();
                                if (isAdded()) {
                                    wifiNumText.setText(String.format(getString(R.string.search_wifi_device_num), searchResults.size()));
                                }
                            }
                        });
                    }
                });
                // The socket is opened before the search request is sent, and the stop is
                // scheduled 30000 ms later.
                udpSearcher.startSocket();
                udpSearcher.sendSearch();
                timeoutHandler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 30000);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_connect, container, false);
        tipsText = view.findViewById(R.id.tv_search_connect_tips);
        // Types 2 and 4 use the hotspot list view and other types the device list view, so
        // deviceType must already be set by onCreate.
        if (deviceType == 2
                || deviceType == 4) {
            deviceListView = view.findViewById(R.id.search_connect_list);
        } else {
            deviceListView = view.findViewById(R.id.search_wifi_device_list);
        }
        wifiInfoLayout = view.findViewById(R.id.ll_search_connect_wifi);
        wifiNameEdit = view.findViewById(R.id.edt_search_connect_wifi_name);
        wifiPasswordEdit = view.findViewById(R.id.edt_search_connect_wifi_password);
        showPasswordCheckBox = view.findViewById(R.id.checkbox_search_connect);
        sendButton = view.findViewById(R.id.btn_search_connect_send_wifi_info);
        clearPasswordIcon = view.findViewById(R.id.iv_search_connect_clear);
        wifiNumText = view.findViewById(R.id.search_wifi_num_text_view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The search stops when the fragment leaves its activity, even if the timeout has not
        // fired.
        if (udpSearcher != null) {
            udpSearcher.stop();
        }
    }

    /**
     * 发送wifi热点信息
     */
    public void sendWifiInfo() {
        String wifiSsid = wifiNameEdit.getText().toString();
        String wifiPassword = wifiPasswordEdit.getText().toString();
        // The user id comes from preferences. A value of 0 or less is logged as fatal to analytics
        // unless the hub has LAN search enabled.
        int userId = PreferenceUtils.getInt(getActivity(), "pre_user_id");
        // A new identifier is made on each call; onClick reads it afterwards for startDeviceAdd.
        deviceUuid = app.util.idgen.IdGenerator.next();
        if (userId <= 0) {
            if (!com.brirolin.module.camera.hub.CameraHub.getInstance().isLanSearchEnabled()) {
                String user = PreferenceUtils.getString(getActivity(), "pre_username");
                AnalyticsUtil.logFatal("app 添加", String.format("uuid:%s 用户名:%s  用户id 为0", camera != null ? camera.uid : null, user));
            }
        }


        // Sends only when the camera is connected. Command 0x8006 carries the encoded SSID,
        // password, user id and identifier, and 3 seconds later the process default network is
        // cleared.
        if (camera != null && camera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
            camera.sendIOCtrl(0x8006, AVIOCTRLDEFs.EcpQrcodeContent.encodeContent(wifiSsid, wifiPassword, userId, deviceUuid));
            ThreadUtils.getMainHandler().postDelayed(() -> {
                clearProcessDefaultNetwork();
            }, 3000);
        }
    }

    private static void clearProcessDefaultNetwork() {
        // Passing null removes the process's network binding so that traffic goes over the system
        // default network again.
        ConnectivityManager.setProcessDefaultNetwork(null);
    }

    @Override
    public void onItemClick(int position) {
        // The adapter's own item callback binds the tapped entry as a LAN device.
        bindLanDevice(searchResults.get(position));
    }

    /**
     * Must be set for send, bind success and failure to reach the add flow.
     */
    public void setListener(zoom.GuideCallback listener) {
        this.listener = listener;
    }
}
