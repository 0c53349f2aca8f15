/*
 * Adapts a shared list of Bluetooth devices to list rows, filling each row's name and showing the
 * connected icon on the first row only while the app reports the connected state. Rows are reused
 * through convertView, so each call sets both the name and the icon visibility.
 */
package zallarex.CiroShockandAwe.BlueTooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

/**
 * The drawer's device list. It keeps the caller's list, which callers change in place before
 * notifyDataSetChanged. While connected (state 20) row 0 is the connected device and shows the
 * connected icon.
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    private final List<BluetoothDevice> devices;
    private final myaplication mainapp = myaplication.getInstance();

    public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift when the caller's list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.device_element, parent, false);
        // getName can return null when a device's name is unknown; it is shown as empty text.
        String name = devices.get(position).getName();
        ((TextView) convertView.findViewById(R.id.name)).setText(name == null ? "" : name);
        boolean connected = position == 0 && mainapp.getMstate() == BlueToothDefine.UART_PROFILE_CONNECTED;
        // Both visibilities are set every time because a recycled row may still carry the icon
        // from an earlier row 0; INVISIBLE keeps the icon's space so names stay aligned.
        convertView.findViewById(R.id.iv_connectedicon).setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
