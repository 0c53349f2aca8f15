// Stands in for the light (a Bluetooth LE LED controller) under Robolectric's Bluetooth shadows.
package light;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A light as the app meets it: it advertises its name, the product's 128-bit service UUID and its
 * hardware code and firmware version (manufacturer data 0x95 0x13), offers the UART service
 * (write 6e400002, notify 6e400003 with its 0x2902 descriptor), records every frame the app
 * writes and answers as the controller does:
 * <ul>
 * <li>0x0A read voltage: {@code 5A A5 0A 01 <volts x10> EF}</li>
 * <li>0x13 read brake threshold: {@code 5A A5 13 03 <threshold hi> <threshold lo> <brake line volts x10> EF}</li>
 * <li>0x10 test pattern: lights the pattern in byte 4 (0x01 all off, 0xFF leaves test mode)</li>
 * <li>0x0B read current: {@code 5A A5 0B 04 <short> 00 <mA lo> <mA hi> EF} for the lit pattern</li>
 * <li>0x07 rename: takes the payload as its new name</li>
 * </ul>
 * Link changes and notifications arrive on the main looper, after the call that caused them.
 */
public class LightStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The product's service UUID as it goes over the air, byte for byte. */
    public static final String PRODUCT_UUID = "50eada308883b89f604f15f30100c98e";

    public final BluetoothDevice device;
    public String name;
    public int hardwareCode;
    public int firmwareVersion;
    public int voltageTenths = 126;
    public int brakeThreshold = 65;
    public int brakeLineTenths = 118;
    /** Current drawn by one lit colour of the test pattern, in mA. */
    public int currentPerColour = 300;
    public boolean shorted = false;
    public int testPattern = 0;

    private final List<byte[]> frames = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public LightStandIn(String address, String name, int hardwareCode, int firmwareVersion) {
        this.name = name;
        this.hardwareCode = hardwareCode;
        this.firmwareVersion = firmwareVersion;
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    public String address() {
        return device.getAddress();
    }

    /** Local name, complete list of 128-bit UUIDs, manufacturer data; zero padded as on air. */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bname = name.getBytes(StandardCharsets.UTF_8);
        out.write(bname.length + 1);
        out.write(0x09);
        out.write(bname, 0, bname.length);
        out.write(17);
        out.write(0x07);
        for (int i = 0; i < 32; i += 2)
            out.write(Integer.parseInt(PRODUCT_UUID.substring(i, i + 2), 16));
        out.write(new byte[]{5, (byte) 0xff, (byte) 0x95, 0x13, (byte) firmwareVersion, (byte) hardwareCode}, 0, 6);
        byte[] record = new byte[62];
        System.arraycopy(out.toByteArray(), 0, record, 0, out.size());
        return record;
    }

    /** Hands the advertisement to every scan in progress. */
    public void advertise() {
        advertise(scanRecord());
    }

    public void advertise(byte[] record) {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks()))
            scan.onLeScan(device, -50, record);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Every frame the app has written, oldest first. */
    public synchronized List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    /** The frames whose command byte (byte 2) is the given one. */
    public synchronized List<byte[]> frames(int command) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : frames)
            if (frame.length > 2 && (frame[2] & 0xff) == command)
                found.add(frame);
        return found;
    }

    public synchronized byte[] lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    public synchronized void clearFrames() {
        frames.clear();
    }

    /** Sends bytes to the app on the notify characteristic, one notification per part. */
    public void notifyApp(byte[]... parts) {
        for (byte[] part : parts) {
            notify.setValue(part);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        main.post(newGatt::connect);
    }

    private void received(byte[] frame) {
        synchronized (this) {
            frames.add(frame);
        }
        if (frame.length < 5 || (frame[0] & 0xff) != 0x5A || (frame[1] & 0xff) != 0xA5)
            return;
        int length = frame[3] & 0xff;
        byte[] payload = new byte[Math.min(length, frame.length - 5)];
        System.arraycopy(frame, 4, payload, 0, payload.length);
        switch (frame[2] & 0xff) {
            case 0x0A:
                reply(0x0A, voltageTenths);
                break;
            case 0x13:
                reply(0x13, brakeThreshold / 256, brakeThreshold % 256, brakeLineTenths);
                break;
            case 0x10:
                if (payload.length > 0 && (payload[0] & 0xff) != 0)
                    testPattern = payload[0] & 0xff;
                break;
            case 0x0B:
                int current = testPattern == 0x01 || testPattern == 0xff || testPattern == 0 ? 0 : currentPerColour;
                reply(0x0B, shorted ? 1 : 0, 0, current % 256, current / 256);
                break;
            case 0x07:
                name = new String(payload, StandardCharsets.UTF_8);
                shadowOf(device).setName(name);
                break;
        }
    }

    private void reply(int command, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5A;
        frame[1] = (byte) 0xA5;
        frame[2] = (byte) command;
        frame[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++)
            frame[4 + i] = (byte) payload[i];
        frame[frame.length - 1] = (byte) 0xEF;
        main.post(() -> notifyApp(frame));
    }

    /** Passes the link's events to the app and takes the frames it writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Reported once the call that caused it has returned, as the radio does, and never
            // after the app has closed the link.
            main.post(() -> {
                if (!shadowOf(g).isClosed())
                    app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (WRITE.equals(characteristic.getUuid()))
                received(characteristic.getValue().clone());
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
