// Stand-in for the FastBle library (com.clj.fastble): scan, connect, MTU and write over android.bluetooth, every callback on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    /**
     * Fixed at 10 s here, while FastBle takes the scan timeout from its scan rule config, whose
     * default is also 10 s.
     */
    private static final long SCAN_TIMEOUT = 10000;
    private static final BleManager INSTANCE = new BleManager();

    private Application application;
    private Handler handler;
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BluetoothLeScanner scanner;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanned = new ArrayList<>();
    /** Open connections by device address. */
    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
        handler = new Handler(Looper.getMainLooper());
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        connections.clear();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /////////////////////////////////////////////// scan ///////////////////////////////////////////////

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    found(result.getDevice());
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            runOnMain(scanTimeout);
        }
    };

    /** onScanStarted(true), onScanning once per new device, onScanFinished after SCAN_TIMEOUT or cancelScan(). */
    public void scan(BleScanCallback callback) {
        BluetoothLeScanner leScanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
        if (leScanner == null || scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        scanner = leScanner;
        scanCallback = callback;
        scanned.clear();
        scanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        scanner.startScan(leScanCallback);
    }

    private void found(BluetoothDevice device) {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        for (BleDevice bleDevice : scanned) {
            if (bleDevice.getDevice().getAddress().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device);
        scanned.add(bleDevice);
        scanCallback.onScanning(bleDevice);
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        BleScanCallback callback = scanCallback;
        stopScan();
        callback.onScanFinished(new ArrayList<>(scanned));
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        scanner.stopScan(leScanCallback);
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /////////////////////////////////////////////// connection ///////////////////////////////////////////////

    /** onStartConnect, then onConnectSuccess once the services are discovered; onConnectFail / onDisConnected. */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getDevice().getAddress(), connection);
        // No connect timeout here, unlike FastBle, which calls onConnectFail once its connect-over
        // time (10 s by default) passes without a connection.
        connection.gatt = bleDevice.getDevice().connectGatt(application, false, connection);
        if (connection.gatt == null) {
            connection.end(null, BluetoothGatt.GATT_FAILURE);
        }
    }

    private Connection connected(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getDevice().getAddress());
        return connection != null && connection.connected ? connection : null;
    }

    /**
     * No range check on mtu here, unlike FastBle, which answers onSetMTUFailure at once for values
     * above 512 or below 23.
     */
    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        Connection connection = connected(bleDevice);
        if (connection == null) {
            callback.onSetMTUFailure(new BleException("device not connected"));
            return;
        }
        connection.mtuCallback = callback;
        if (!connection.gatt.requestMtu(mtu) && connection.mtuCallback == callback) {
            connection.mtuCallback = null;
            callback.onSetMTUFailure(new BleException("requestMtu refused"));
        }
    }

    /** Writes data in one piece (the app never asks to split), then onWriteSuccess(1, 1, data) or onWriteFailure. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split, BleWriteCallback callback) {
        Connection connection = connected(bleDevice);
        BluetoothGattService service = connection == null ? null : connection.gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuidWrite));
        if (characteristic == null || data == null) {
            callback.onWriteFailure(new BleException("characteristic " + uuidWrite + " not found"));
            return;
        }
        connection.writeCallback = callback;
        connection.written = data;
        // The split flag is ignored here, unlike FastBle, which with split true cuts data into
        // 20-byte packets and reports onWriteSuccess for each packet.
        characteristic.setValue(data);
        if (!connection.gatt.writeCharacteristic(characteristic) && connection.writeCallback == callback) {
            connection.writeCallback = null;
            callback.onWriteFailure(new BleException("writeCharacteristic refused"));
        }
    }

    /** Disconnects every device, each reporting onDisConnected. */
    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.gatt.disconnect();
            // end() passes isActiveDisConnected as false even for this requested disconnect,
            // unlike FastBle, which passes true when the app asked to disconnect.
            connection.end(connection.gatt, BluetoothGatt.GATT_SUCCESS);
        }
    }

    /** Disconnects every device and stops the scan, without callbacks. */
    public void destroy() {
        if (scanState == BleScanState.STATE_SCANNING) {
            stopScan();
        }
        for (Connection connection : connections.values()) {
            if (connection.gatt != null) {
                connection.gatt.disconnect();
                connection.gatt.close();
            }
        }
        connections.clear();
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        BleMtuChangedCallback mtuCallback;
        BleWriteCallback writeCallback;
        byte[] written;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        private boolean open() {
            return connections.get(device.getDevice().getAddress()) == this;
        }

        void end(BluetoothGatt gatt, int status) {
            connections.remove(device.getDevice().getAddress());
            if (gatt != null) {
                gatt.close();
            }
            if (connected) {
                callback.onDisConnected(false, device, gatt, status);
            } else {
                callback.onConnectFail(device, new BleException("connection failed, status " + status));
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!open()) {
                        return;
                    }
                    Connection.this.gatt = gatt;
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!gatt.discoverServices()) {
                            end(gatt, status);
                        }
                    } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                        end(gatt, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!open() || connected) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        callback.onConnectSuccess(device, gatt, status);
                    } else {
                        gatt.disconnect();
                        end(gatt, status);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    BleMtuChangedCallback mtuChanged = mtuCallback;
                    mtuCallback = null;
                    if (mtuChanged == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mtuChanged.onMtuChanged(mtu);
                    } else {
                        mtuChanged.onSetMTUFailure(new BleException("MTU request failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    BleWriteCallback write = writeCallback;
                    writeCallback = null;
                    if (write == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        write.onWriteSuccess(1, 1, written);
                    } else {
                        write.onWriteFailure(new BleException("write failed, status " + status));
                    }
                }
            });
        }
    }
}
