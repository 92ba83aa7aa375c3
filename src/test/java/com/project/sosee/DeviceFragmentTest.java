/*
 * Exercises the door-access tab of MainActivity against the test server and Robolectric's
 * Bluetooth shadows. openTab keeps the activity and the tab's root view in fields that the lookup
 * helpers read, so showTab must run again whenever the tab is reopened. The tests cover the login
 * prompt and door list, the empty, error and offline states, picking a door by search or by
 * tapping, the offline code dialog, and opening a lock over BLE. For the BLE test, openWith plays
 * the lock's side by offering a service and answering the write.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.device.model.DoorKeysEntity;
import com.project.sosee.module.device.model.DoorKeysInfoEntity;
import com.project.sosee.module.device.view.adapter.DoorKeysAdapter;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.widget.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

public class DeviceFragmentTest extends ServerTestBase {
    /**
     * The two door names the preset account receives, in the order the list shows them.
     */
    static final String DOOR1 = "阳光花园1栋1单元", DOOR2 = "阳光花园2栋3单元";
    MainActivity activity;
    View root;

    void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab();
    }

    void showTab() {
        // Index 2 is the door tab's position among the five tabs; root is replaced on each call,
        // so views found from an older root are stale.
        root = reopen(activity, R.id.rb_main_device, 2);
    }

    /**
     * Advances the main looper by 100 ms so that posted UI updates and short delays run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    <T extends View> T v(int id) {
        return root.findViewById(id);
    }

    RecyclerView doors() {
        return v(R.id.rv_open_list);
    }

    TextView doorName(int i) {
        return doors().getChildAt(i).findViewById(R.id.tv_item_door_name);
    }

    void waitDoors() {
        waitFor(() -> doors().isShown() && doors().getChildCount() == 2);
    }

    /**
     * Exactly one row must be selected: its name is bold, coloured 0xff4992ff and shows the
     * Bluetooth icon, and the other row has none of these. The idle first lets the adapter rebind.
     */
    void assertSelected(int selected) {
        idle();
        for (int i = 0; i < 2; i++) {
            boolean on = i == selected;
            assertEquals(on, doorName(i).getTypeface().getStyle() == Typeface.BOLD);
            assertEquals(on, doorName(i).getCurrentTextColor() == 0xff4992ff);
            assertEquals(on, doors().getChildAt(i).findViewById(R.id.iv_item_ble).getVisibility() == View.VISIBLE);
        }
    }

    String state() {
        // Shorthand for the status text of the msv_device view, compared below with the empty,
        // error and network messages.
        return state(v(R.id.msv_device));
    }

    @Test
    public void doorListAsksToLogInThenShowsTheUsersDoors() {
        openTab();
        // Without a login, the tab shows the retry view, and here that view leads to the login
        // screen.
        View login = v(R.id.empty_retry_view);
        assertTrue(login.isShown());
        login.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        loginPreset();
        // 999 is the result code the login screen sends on success; receiving it makes the tab
        // load the doors.
        shadowOf(activity).receiveResult(intent, 999, null);
        waitDoors();
        assertEquals(DOOR1, doorName(0).getText().toString());
        assertEquals(DOOR2, doorName(1).getText().toString());
        assertSelected(0);
    }

    @Test
    public void doorListShowsNoPowerErrorAndNoNetwork() throws Exception {
        // A freshly registered number has no doors, so the tab shows the no-permission state.
        register("13700137000");
        openTab();
        waitFor(() -> "当前账号暂无门禁权限".equals(state()));
        // After a second login for the same account, reloading shows the load-failure state and
        // the login-invalid toast, so the tab's earlier session no longer works.
        login("13700137000", "abc123");
        showTab();
        waitFor(() -> "加载失败，点击重试".equals(state()));
        assertEquals("登录状态失效", latestToast());
        // Stopping the server turns the next load into the network-error state instead of the
        // load-failure one.
        server.stop();
        showTab();
        waitFor(() -> "网络异常，点击重试".equals(state()));
    }

    @Test
    public void searchOrTapPicksADoor() {
        loginPreset();
        openTab();
        waitDoors();
        EditText search = v(R.id.edit_search);
        ListView popup = v(R.id.lv_popup_room);
        // Focusing the empty search box opens the room popup.
        search.requestFocus();
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.performItemClick(popup.getAdapter().getView(1, null, popup), 1, 1); // nothing typed: both rooms listed
        assertEquals(DOOR2, search.getText().toString());
        assertEquals(View.GONE, popup.getVisibility());
        assertSelected(1);
        search.requestFocus();
        // Typing narrows the popup to names containing the text, so 1栋 matches only the first
        // door.
        search.setText("1栋");
        assertEquals(1, popup.getAdapter().getCount());
        assertEquals(DOOR1, popup.getAdapter().getItem(0));
        popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
        assertSelected(0);
        // Tapping a row also selects it and writes its name into the search box.
        doors().getChildAt(1).performClick();
        assertSelected(1);
        assertEquals(DOOR2, search.getText().toString());
    }

    @Test
    public void offlineCodesShowTodaysCodeUntilExpiry() {
        UserCacheEntity user = loginPreset();
        // The expected codes and expiry come from the same server call the dialog uses, not from
        // fixed values.
        DoorKeysInfoEntity answer = NetApi.getConstantService().GetOfflineCodeList(form("uid", user.getId(),
                "token", user.getToken())).blockingFirst().getData().getInfo();
        openTab();
        waitDoors();
        v(R.id.btn_show_code).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // The dialog is a fragment, so its list is found by scanning the fragment manager until a
        // CommonDialog with a view shows both rows; the one-element array lets the lambda store
        // the list.
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CommonDialog && f.getView() != null) list[0] = f.getView().findViewById(R.id.rlv_door_key_list);
            }
            return list[0] != null && list[0].getChildCount() == 2;
        });
        String today = LocalDate.now().toString();
        for (int i = 0; i < 2; i++) {
            DoorKeysEntity door = answer.list.get(i);
            // Each door has dated keys, and the dialog must show the one whose date equals today's
            // yyyy-MM-dd date as six digits.
            String code = door.keys.stream().filter(k -> today.equals(k.date)).findFirst().get().code;
            assertTrue(code.matches("\\d{6}"));
            assertEquals(door.house_name, ((TextView) list[0].getChildAt(i).findViewById(R.id.tv_room_name)).getText().toString());
            assertEquals(code, ((TextView) list[0].getChildAt(i).findViewById(R.id.tv_room_key)).getText().toString());
        }
        // The server timestamp is in epoch seconds; the dialog shows it in the device's time zone
        // with this pattern after the validity prefix.
        String expiry = LocalDateTime.ofInstant(Instant.ofEpochSecond(answer.timestamp), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertEquals("有效期至" + expiry, ((TextView) ((View) list[0].getParent()).findViewById(R.id.tv_door_key_update_time)).getText().toString());
        answer.list.get(1).keys.clear(); // a reused row bound to a room with no code for today shows none
        ((DoorKeysAdapter) list[0].getAdapter()).setData(answer.list);
        idle();
        // An empty string, not the previous code, proves that binding a row clears the field when
        // the room has no code for today.
        assertEquals("", ((TextView) list[0].getChildAt(1).findViewById(R.id.tv_room_key)).getText().toString());
        // Logging in again makes the tab's session stale, so showing the codes now ends in the
        // login-invalid toast.
        login(PRESET_PHONE, PRESET_PASS);
        v(R.id.btn_show_code).performClick();
        waitFor(() -> "登录状态失效".equals(latestToast()));
    }

    @Test
    public void opensTheDoorByBluetooth() throws Exception {
        loginPreset();
        openTab();
        waitDoors();
        View open = v(R.id.iv_open_device);
        open.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both location permissions, which the app reports as a
        // permanent refusal in a centred toast.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertCentredToast("被永久拒绝授权，请手动授予位置权限");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        open.performClick(); // Bluetooth off: the app only switches it on
        assertTrue(adapter.isEnabled());
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lock).setName("rkA10023"); // the second door's lock, not the selected one
        // Offers one scan result with signal strength -40 and no scan record.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(lock, null, -40, 0));
        open.performClick();
        idle();
        // Ten seconds of looper time lets the scan run out, so the not-found toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertCentredToast("未找到相关的蓝牙设备");
        // Selecting the second door makes the scanned lock the target.
        doors().getChildAt(1).performClick();
        // The expected write is the MD5 of this string as 32 lowercase hex ASCII characters; %032x
        // keeps the leading zeros that BigInteger would drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("RK2022A10023".getBytes())));
        assertEquals(md5, new String(openWith(lock, BluetoothGatt.GATT_SUCCESS).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
        assertEquals("开门成功", latestToast());
        openWith(lock, BluetoothGatt.GATT_FAILURE);
        assertEquals("开门失败", latestToast());
    }

    void assertCentredToast(String text) {
        // Waits for the toast and checks that it is centred, as the app shows these permission and
        // Bluetooth messages.
        waitFor(() -> text.equals(latestToast()));
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    /** Taps 开门 and lets the lock accept the connection, offer the door service and answer the write. */
    ShadowBluetoothGatt openWith(BluetoothDevice lock, int writeResult) {
        v(R.id.iv_open_device).performClick();
        // Each tap creates a new GATT connection, so the last one in the list belongs to this tap.
        List<BluetoothGatt> gatts = shadowOf(lock).getBluetoothGatts();
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
        // The app finds the door service and its writable characteristic by these UUIDs;
        // writeResult sets the status the write callback reports.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("66666601-0000-0000-0000-000000000000"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("66666604-0000-0000-0000-000000000000"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gatt.addDiscoverableService(service);
        gatt.setWriteCharacteristicResult(writeResult);
        BluetoothGattCallback app = gatt.getGattCallback();
        int[] mtu = {0};
        // Wraps the app's callback to record the MTU it negotiates while passing the four events
        // this flow uses on unchanged.
        gatt.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            public void onMtuChanged(BluetoothGatt g, int m, int status) { mtu[0] = m; app.onMtuChanged(g, m, status); }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicWrite(g, c, status); }
        });
        // Reporting a connection starts the app's side of the exchange, and idle lets it run to
        // the write.
        shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        // The app must have negotiated an MTU of 100.
        assertEquals(100, mtu[0]);
        return gatt;
    }
}
