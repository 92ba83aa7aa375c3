/*
 * Lists the user's door-access devices, lets the user pick one by tapping or by searching room
 * names, and opens the chosen door over Bluetooth LE. mDeviceName is the shared state: the
 * door-list result, a room pick and a list tap all set it, and the open flow reads it. Opening
 * runs in a fixed chain: location permission, scan, name match, connect, service lookup, MTU
 * change, then a write. Each end of that chain closes mLoadingDialog. A separate button fetches
 * offline door codes and shows them in a dialog with their expiry time.
 */
package com.project.sosee.module.device.view.fragment;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import com.classic.common.MultipleStatusView;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.project.mylibrary.mvp.BaseFragment;
import com.project.mylibrary.utils.MD5Utils;
import com.project.mylibrary.utils.PermissionUtils;
import com.project.mylibrary.utils.RecyclerViewUtils;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.device.model.DoorKeysEntity;
import com.project.sosee.module.device.model.DoorKeysInfoEntity;
import com.project.sosee.module.device.model.DoorVOEntity;
import com.project.sosee.module.device.present.DevicePresent;
import com.project.sosee.module.device.view.adapter.DoorKeysAdapter;
import com.project.sosee.module.device.view.adapter.OpenDoorAdapter;
import com.project.sosee.module.device.view.adapter.SelectRoomAdapter;
import com.project.sosee.module.me.view.activity.H5Activity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.utils.UserCacheUtils;
import com.project.sosee.widget.BaseDialogFragment;
import com.project.sosee.widget.CommonDialog;
import com.project.sosee.widget.MaxHeightRecyclerView;
import com.project.sosee.widget.ViewConvertListener;
import com.project.sosee.widget.ViewHolder;
import com.tbruyelle.rxpermissions2.Permission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends BaseFragment, whose presenter is built by newP and reached through getP for the
 * door-list and offline-code requests.
 */
public class DeviceFragment extends BaseFragment<DevicePresent> {


    LinearLayout ll_device_room_search;
    EditText edit_search;
    RelativeLayout rl_device_top;
    LinearLayout ll_open_help;
    RecyclerView rv_open_list;
    ListView lv_popup_room;
    ImageView iv_open_device;
    Button btn_show_code;
    MultipleStatusView msv_device;
    /**
     * Backs the drop-down room list under the search box; it shows either the full mRoomList or a
     * filtered copy.
     */
    SelectRoomAdapter mSelectRoomAdapter;
    /**
     * Unfiltered house names in the same order as mDoorVOEntityList, rebuilt on each door-list
     * result; search always filters this list, never the drop-down's current contents.
     */
    List<String> mRoomList = new ArrayList<>();
    List<DoorVOEntity> mDoorVOEntityList;
    List<String> mSearchList;
    OpenDoorAdapter mOpenDoorAdapter;
    String mDeviceName;// 当前蓝牙名称
    /**
     * Created anew by showLoading each time a scan starts, and dismissed by whichever scan,
     * connect or write callback ends the attempt.
     */
    CommonDialog mLoadingDialog;//加载对话框
    DoorKeysAdapter mDoorKeysAdapter;

    /**
     * The service is found by this UUID prefix alone, so a service whose later digits differ still
     * matches.
     */
    private final String UUID_STARTS = "66666601"; // 服务uuid前八位
    /**
     * Holds a default until onMtuChanged overwrites it with the UUID of the service actually
     * found, which is then used for the write.
     */
    private UUID UUID_SERVICE = UUID.fromString(UUID_STARTS + "-0000-0000-0000-000000000000");
    private final UUID UUID_CHAR_WRITE = UUID.fromString("66666604-0000-0000-0000-000000000000"); //开门写入特征值（6666*604*）

    @Override
    public void bindUI(View rootView) {
        ll_device_room_search = rootView.findViewById(R.id.ll_device_room_search);
        edit_search = rootView.findViewById(R.id.edit_search);
        rl_device_top = rootView.findViewById(R.id.rl_device_top);
        ll_open_help = rootView.findViewById(R.id.ll_open_help);
        rv_open_list = rootView.findViewById(R.id.rv_open_list);
        lv_popup_room = rootView.findViewById(R.id.lv_popup_room);
        iv_open_device = rootView.findViewById(R.id.iv_open_device);
        btn_show_code = rootView.findViewById(R.id.btn_show_code);
        msv_device = rootView.findViewById(R.id.msv_device);
    }

    /**
     * Creates the adapter lazily so setListener and initOpenDoorAdapter get the same instance
     * whichever runs first.
     */
    public RecyclerAdapter getOpenDoorAdapter() {
        if (mOpenDoorAdapter == null) {
            mOpenDoorAdapter = new OpenDoorAdapter(context);
        }
        return mOpenDoorAdapter;
    }

    private void initOpenDoorAdapter() {
        // The argument 1 is passed through to RecyclerViewUtils to build the list's layout
        // manager.
        RecyclerView.LayoutManager layoutManager = RecyclerViewUtils.getLayoutManager(context, 1);
        RecyclerViewUtils.setLayoutManager(rv_open_list, layoutManager, context);
        rv_open_list.setAdapter(getOpenDoorAdapter());
    }

    public ListAdapter getSelectRoomAdapter() {
        if (mSelectRoomAdapter == null) {
            mSelectRoomAdapter = new SelectRoomAdapter(context);
        }
        return mSelectRoomAdapter;
    }

    private void initSelectRoomAdapter() {
        lv_popup_room.setAdapter(getSelectRoomAdapter());
    }

    /**
     * 门禁列表
     *
     * @param doorVOEntityList
     */
    public void doorGetSuccess(List<DoorVOEntity> doorVOEntityList) {
        // Marks the first door as selected and makes its device number the current one, so a door
        // is ready to open without a tap. For example, with houses [A, B] the result is A
        // selected, B not, and mRoomList = [A, B].
        mDoorVOEntityList = doorVOEntityList;
        mRoomList.clear();
        if (doorVOEntityList != null && doorVOEntityList.size() > 0) {
            for (int i = 0; i < doorVOEntityList.size(); i++) {
                if (i == 0) {
                    doorVOEntityList.get(i).setSelect(true);
                    mDeviceName = doorVOEntityList.get(i).getDevice_no();
                } else {
                    doorVOEntityList.get(i).setSelect(false);
                }
                String house_name = doorVOEntityList.get(i).getHouse_name();
                mRoomList.add(house_name);
            }
        }
        // Uses the fields directly, so initData must already have created both adapters through
        // initOpenDoorAdapter and initSelectRoomAdapter.
        mSelectRoomAdapter.setData(mRoomList);
        mOpenDoorAdapter.setData(doorVOEntityList);
        // An empty or null list shows the no-permission empty layout instead of the list.
        if (getOpenDoorAdapter().getItemCount() < 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            msv_device.showEmpty(R.layout.view_no_power, layoutParams);
        } else {
            msv_device.showContent();
        }
    }

    /**
     * 门禁列表 请求错误回调
     *
     * @param errMsg
     */
    public void doorGetFailure(String errMsg) {
        // Shows the message and switches the status view to its error state.
        ToastUtils.showShort(context, errMsg);
        msv_device.showError();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The adapters are attached before loadDevice so that a result arriving later can fill
        // them.
        initOpenDoorAdapter();
        initSelectRoomAdapter();
        loadDevice();
    }

    /**
     * 请求门禁列表
     */
    private void loadDevice() {
        // When no user is logged in, no request is made and the no-login empty layout is shown;
        // its retry view leads to the login screen (see setListener).
        if (!UserCacheUtils.isLogin()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            msv_device.showEmpty(R.layout.view_no_login, layoutParams);
        } else {
            msv_device.showLoading();
            String userUid = UserCacheUtils.getUserUid();
            String userToken = UserCacheUtils.getUserToken();
            getP().doorGetList(userUid, userToken);
        }
    }

    /**
     * 搜索
     *
     * @param keyword
     * @param infoList
     * @return
     */
    public List<String> search(String keyword, List<String> infoList) {
        // Pattern.quote makes the keyword match literally, so "." or "(" in the input are not
        // treated as regex syntax. Example: keyword "10" over ["A101", "B202", "C310"] returns
        // ["A101", "C310"], keeping the original order.
        List<String> matchList = new ArrayList<String>();
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        for (int i = 0; i < infoList.size(); i++) {
            Matcher matcher = pattern.matcher(infoList.get(i));
            if (matcher.find()) {//包含输入内容即匹配
                matchList.add(infoList.get(i));
            }
        }
        return matchList;
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftKey() {
        // The soft keyboard is hidden through the activity's decor view window token, so this
        // needs the fragment to be attached to an activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            // 如果开启
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            // 关闭软键盘
        }
    }

    ///////////////////////////////////////////////门禁码///////////////////////////////////////////////////////

    public RecyclerAdapter getDoorKeysAdapter() {
        // Created lazily and reused by every door-code dialog, so each new dialog replaces the
        // data of the same adapter.
        if (mDoorKeysAdapter == null) {
            mDoorKeysAdapter = new DoorKeysAdapter(context);
        }
        return mDoorKeysAdapter;
    }

    /**
     * 门禁码列表请求成功回调
     *
     * @param doorKeysInfoEntity
     */
    public void doorKeysGetSuccess(DoorKeysInfoEntity doorKeysInfoEntity) {
        // The server timestamp is narrowed with intValue and then widened back to long before it
        // is passed on as seconds.
        setKeysDialogValue(doorKeysInfoEntity.list, doorKeysInfoEntity.timestamp.intValue());
    }

    /**
     * 门禁码列表请求 错误回调
     *
     * @param errMsg
     */
    public void doorKeysGetFailure(String errMsg) {
        ToastUtils.showShort(context, errMsg);
    }

    /**
     * 网络无连接
     */
    public void showNetworkError() {
        // Switches the status view to its no-network state.
        msv_device.showNoNetwork();
    }

    private void setKeysDialogValue(List<DoorKeysEntity> keysEntityList, long timestamp) {
        CommonDialog.newInstance().setToLayoutId(R.layout.dialog_door_key)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialogFragment dialog) {
                        MaxHeightRecyclerView maxHeightRecyclerView = (MaxHeightRecyclerView) holder.getView(R.id.rlv_door_key_list);
                        TextView tv_door_key_update_time = (TextView) holder.getView(R.id.tv_door_key_update_time);
                        TextView tv_dialog_door_key_cancel = (TextView) holder.getView(R.id.tv_dialog_door_key_cancel);
                        tv_dialog_door_key_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        // The timestamp is in seconds and Date needs milliseconds. For example, 60
                        // becomes 60000 ms; the long multiplication keeps large second values in
                        // range.
                        Date date = new Date(timestamp * 1000);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        tv_door_key_update_time.setText("有效期至" + simpleDateFormat.format(date));
                        RecyclerViewUtils.setLayoutManager(maxHeightRecyclerView, RecyclerViewUtils.getLayoutManager(context, 1), context);
                        maxHeightRecyclerView.setAdapter(getDoorKeysAdapter());
                        mDoorKeysAdapter.setData(keysEntityList);
                    }
                })
                .setOutCancel(true) // 点击dialog外是否consumed
                .setMargin(30)      // dialog左右两边到屏幕边缘的距离（单位：dp）
                .show(getFragmentManager(), String.valueOf(System.currentTimeMillis())); // 显示
    }

    ///////////////////////////////////////////////门禁码///////////////////////////////////////////////////////

    private void selectRoomItem(String doorName) {
        // Matches by exact house name, so if two doors share a name, every one of them is marked
        // selected and mDeviceName ends up as the device number of the last one.
        for (DoorVOEntity doorVOEntity : mDoorVOEntityList) {
            String house_name = doorVOEntity.getHouse_name();
            if (house_name.equals(doorName)) {
                doorVOEntity.setSelect(true);
                mDeviceName = doorVOEntity.getDevice_no();
            } else {
                doorVOEntity.setSelect(false);
            }
        }
        // Only the door list is refreshed here; the drop-down list is left as it is.
        mOpenDoorAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListener() {
        msv_device.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the retry view inside the empty layout opens login; request code 3 is the
                // one onActivityResult checks before reloading.
                if (v.getId() == R.id.empty_retry_view) {
                    //点击了empty中的 重试 按钮
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });

        ll_open_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in the in-app web screen, passing its address and title as
                // extras.
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("url", "https://cdn.vendor.example/images/221011img1.png");
                intent.putExtra("WebTitle", "门禁使用说明");
                startActivity(intent);
            }
        });
        rl_device_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header closes the drop-down and takes focus away from the search
                // box, which also lets the focus listener hide the keyboard.
                lv_popup_room.setVisibility(View.GONE);
                rl_device_top.requestFocus();
            }
        });

        //显示下拉
        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The drop-down visibility follows the search box focus; losing focus also closes
                // the keyboard.
                if (hasFocus) {
                    lv_popup_room.setVisibility(View.VISIBLE);
                } else {
                    lv_popup_room.setVisibility(View.GONE);
                    hideSoftKey();
                }
            }
        });

        //输入框监听
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strSearch = s.toString();
                // Clearing the box does not reset the drop-down, so it keeps showing the last
                // filtered result until new text is typed.
                if (!TextUtils.isEmpty(strSearch)) {
                    mSearchList = search(strSearch, mRoomList);
                    mSelectRoomAdapter.setData(mSearchList);
                }
            }
        });

        //门禁码弹窗
        btn_show_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the request is sent here; the dialog appears once doorKeysGetSuccess
                // receives the result.
                String userUid = UserCacheUtils.getUserUid();
                String userToken = UserCacheUtils.getUserToken();
                getP().doorGetOfflineCodeList(userUid, userToken);
            }
        });

        //搜索列表点击事件
        lv_popup_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click while the adapter holds no rows.
                if (mSelectRoomAdapter.getCount() > 0) {
                    String roomName = mSelectRoomAdapter.getItem(position);
                    // setText runs the text watcher, so the drop-down is filtered down to this
                    // exact name before it is hidden.
                    edit_search.setText(roomName);
                    lv_popup_room.setVisibility(View.GONE);
                    rl_device_top.requestFocus();
                    hideSoftKey();
                    // The selection is made by the picked name, which updates mDeviceName for the
                    // next open.
                    selectRoomItem(roomName);
                }
            }
        });

        //门禁列表点击
        getOpenDoorAdapter().setRecItemClick(new RecyclerItemCallback<DoorVOEntity, OpenDoorAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DoorVOEntity model, int tag, OpenDoorAdapter.ViewHolder holder) {
                // Tapping a row selects it by its house name and puts that name in the search box,
                // which also filters the drop-down through the text watcher.
                selectRoomItem(model.getHouse_name());
                edit_search.setText(model.getHouse_name());
                // mDeviceName is set from the tapped row itself, so the tapped door is the one
                // opened even when names repeat.
                mDeviceName = model.getDevice_no();
            }
        });

        //蓝牙开门
        iv_open_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every open attempt starts with the permission check, which then leads into the
                // scan.
                openPermission();
            }
        });
    }

    private void showLoading() {
        //开门加载对话框
        mLoadingDialog = CommonDialog.newInstance();
        mLoadingDialog.setToLayoutId(R.layout.dialog_loading)
                .setOutCancel(false)
                .setMargin(30)
                .show(getFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }

    //////////////////////////////////////////////////动态申请权限///////////////////////////////////////////////////////////////

    /**
     * 动态申请权限
     */
    public void openPermission() {
        // Below API 23 there are no runtime permissions, so the scan starts at once; from 23 on,
        // the location permissions that BLE scanning needs must be granted first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.request(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionUtils.PermissionCallBack() {
                @Override
                public void onAllGranted(String[] permissions) {
                    initBluetoothScan();
                }

                @Override
                public void onDenied(List<Permission> shouldShowPermissions, List<Permission> deniedPermissions) {
                    // Both denial lists are only logged; the same toast is shown for any denial.
                    if (shouldShowPermissions.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < shouldShowPermissions.size(); i++) {
                            sb.append(shouldShowPermissions.get(i).name + ",");
                        }
                        Log.d("permission", "没有勾选禁止再次询问" + sb);
                    }
                    if (deniedPermissions.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < deniedPermissions.size(); i++) {
                            sb.append(deniedPermissions.get(i).name + ",");
                        }
                        Log.d("permission", "勾选禁止再次询问" + sb);
                    }
                    ToastUtils.showCenterToast(context, "被永久拒绝授权，请手动授予位置权限", false);
                }

            });
        } else {
            initBluetoothScan();
        }
    }

    public void initBluetoothScan(){
        // When Bluetooth is off, this call only asks to enable it and starts no scan, so the user
        // must tap open again.
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
        } else {
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    // The loading dialog first appears here, once the scan has started.
                    showLoading();
                }

                @Override
                public void onScanning(BleDevice result) {
                    String name = result.getDevice().getName();
                    // The lock advertises "rk" plus the last six characters of the device number.
                    // For example, device number "AB0012345678" gives "rk345678".
                    String lockName = "rk" + mDeviceName.substring(mDeviceName.length() - 6);
                    if (lockName.equals(name)) {
                        // The scan is stopped before connecting so the scan and the connection do
                        // not run at the same time.
                        stopScan();
                        BleManager.getInstance().connect(result, bleGattCallback);
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // This only handles the case where no matching device was seen; when one was
                    // found, the connect callbacks dismiss the dialog instead.
                    boolean isSame = false;
                    if (scanResultList != null) {
                        for (int i = 0; i < scanResultList.size(); i++) {
                            String name = scanResultList.get(i).getName();
                            String lockName = "rk" + mDeviceName.substring(mDeviceName.length() - 6);
                            if (!TextUtils.isEmpty(name) && name.equals(lockName)) {
                                isSame = true;
                            }
                        }
                    }
                    if (!isSame) {
                        mLoadingDialog.dismiss();
                        ToastUtils.showCenterToast(context, "未找到相关的蓝牙设备", false);
                    }
                }
            });
        }
    }

    //登录返回后刷新门禁列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the login request started with code 3, and only when it returns result
        // code 999.
        if (requestCode == 3 && resultCode == 999) {
            loadDevice();
        }
    }

    /**
     * 连接回调
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {//开启连接

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {//连接失败
            // A failed connection closes the dialog without a message.
            mLoadingDialog.dismiss();
        }

        @Override
        public void onConnectSuccess(@NonNull final BleDevice bleDevice, BluetoothGatt gatt, int status) {//连接成功
            // Looks for the first service whose UUID starts with UUID_STARTS. The MTU is raised to
            // 100 before the write, and the write happens only after onMtuChanged.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                for (final BluetoothGattService btService : gatt.getServices()) {
                    if (btService.getUuid().toString().startsWith(UUID_STARTS)) {
                        BleManager.getInstance().setMtu(bleDevice, 100, new BleMtuChangedCallback() {
                            @Override
                            public void onSetMTUFailure(BleException exception) {
                                ToastUtils.showCenterToast(context, "蓝牙设置MTU失败", false);
                                mLoadingDialog.dismiss();
                            }

                            @Override
                            public void onMtuChanged(int mtu) {
                                UUID_SERVICE = btService.getUuid();
                                // The payload is the bytes of the MD5 string of the current device
                                // number, written to the fixed write characteristic of the matched
                                // service without splitting.
                                String md5Str = MD5Utils.getMD5(mDeviceName);
                                byte[] md5Bytes = md5Str.getBytes();
                                BleManager.getInstance().write(bleDevice, UUID_SERVICE.toString(), UUID_CHAR_WRITE.toString(), md5Bytes, false, bleWriteCallback);

                            }
                        });
                        // Returning here skips the cleanup below, which runs only when the status
                        // is not success or no service matches.
                        return;
                    }
                }
            }
            // No usable service was found, so the attempt ends and the link is dropped.
            mLoadingDialog.dismiss();
            BleManager.getInstance().disconnectAllDevice();
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {//断开连接
            // Any disconnect closes the dialog, including the one the write callbacks cause after
            // the write.
            mLoadingDialog.dismiss();
        }

    };

    /**
     * 开门回调
     */
    BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {//发送数据到设备成功
            // A successful write counts as the door opened; the connection is dropped right away
            // so the next attempt starts from a fresh scan.
            ToastUtils.showShort(context, "开门成功");
            mLoadingDialog.dismiss();
            BleManager.getInstance().disconnectAllDevice();
        }

        @Override
        public void onWriteFailure(BleException exception) {//发送数据到设备失败
            // On failure the same cleanup runs as on success: close the dialog and drop the link.
            ToastUtils.showShort(context, "开门失败");
            mLoadingDialog.dismiss();
            BleManager.getInstance().disconnectAllDevice();
        }
    };

    //停止蓝牙扫描
    private void stopScan() {
        // Cancels only while a scan is running, so calling this at any other time does nothing.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all BLE connections and state when the fragment is destroyed.
        BleManager.getInstance().destroy();//断开所有连接，清理所有状态
    }

    //////////////////////////////////////////////////动态申请权限///////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public DevicePresent newP() {
        return new DevicePresent(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The door list is requested again each time the fragment becomes visible, so a login or
        // logout made elsewhere is shown.
        if (!hidden) {
            //刷新门禁列表
            loadDevice();
        }
    }
}
