/*
 * Lists Bluetooth devices, each row showing a name and either a paired label or a signal-strength
 * rating. Callers add devices, and a device is skipped when an equal one is already present; they
 * report signal readings through setRssiForDevice, keyed by device address. getView checks the
 * bonded set of the default Bluetooth adapter. For any other device it turns the last stored RSSI
 * into an excellent, good or poor label and color. The three colors are read from resources once,
 * in the constructor.
 */
package com.welderix.assist.app.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welderix.assist.R;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

    // RSSI thresholds (dBm) used to classify the signal strength of a device
    private static final short RSSI_EXCELLENT_LOWER_LIMIT = -80;
    /**
     * The comparisons are strict: -79 is excellent, -80 and -90 are good, and -100 or lower is
     * poor.
     */
    private static final short RSSI_GOOD_LOWER_LIMIT = -100;

    final int connectionPoorColor;
    final int connectionGoodColor;
    final int connectionExcellentColor;

    /**
     * Holds only the latest reading per address, because put replaces the earlier one.
     */
    final ArrayMap<String, Short> mRssiByAddress = new ArrayMap<>();

    public DeviceListAdapter(Context context, List<BluetoothDevice> deviceList) {
        // No layout id is needed because getView inflates its own row layout.
        super(context, 0, deviceList);
        Resources res = context.getResources();
        connectionPoorColor = res.getColor(R.color.rssi_poor);
        connectionGoodColor = res.getColor(R.color.rssi_good);
        connectionExcellentColor = res.getColor(R.color.rssi_excellent);
    }

    @Override
    public void add (BluetoothDevice device) {
        // getPosition matches by equals, so adding the same device again leaves a single row.
        int posn = getPosition(device);
        if(posn < 0) {
            super.add(device);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = getItem(position);

        int rssiStringId;
        int rssiColor;
        // The bonded set is queried on every bind, so a device shows as paired as soon as its row
        // is redrawn after bonding.
        if (BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device)) {
            // In order to suggest that the device is already paired,
            // display the `paired` indicator on the item view
            rssiStringId = R.string.paired_device;
            rssiColor = Color.WHITE;
        }
        else {
            // mark as new device and use RSSI signal strength
            Short rssi = 0;
            if (device.getAddress() != null && mRssiByAddress.containsKey(device.getAddress())) {
                rssi = mRssiByAddress.get(device.getAddress());
            }
            if (rssi > RSSI_EXCELLENT_LOWER_LIMIT) {
                rssiStringId = R.string.rssi_excellent;
                rssiColor = connectionExcellentColor;
            }
            else if (rssi > RSSI_GOOD_LOWER_LIMIT){
                rssiStringId = R.string.rssi_good;
                rssiColor = connectionGoodColor;
            }
            else {
                rssiStringId = R.string.rssi_poor;
                rssiColor = connectionPoorColor;
            }
        }

        String name = device.getName();
        if (name == null || name.isEmpty()) {
            // A device with no name gets a fixed prefix plus the tail of its address.
            name = "Olio Model One " + device.getAddress().substring(12);
        }
        viewHolder.bindView(name, rssiStringId, rssiColor);
        return view;
    }

    /**
     * A new reading shows only when the row is next bound, for example after notifyDataSetChanged.
     */
    public void setRssiForDevice(BluetoothDevice device, short rssi) {
        mRssiByAddress.put(device.getAddress(), rssi);
    }

    static class ViewHolder {
        @InjectView(R.id.name)
        TextView mName;
        @InjectView(R.id.strength)
        TextView mStrength;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        public void bindView(String deviceName, int stringId, int strengthColor) {
            mName.setText(deviceName);
            mStrength.setTextColor(strengthColor);
            // Takes a string resource id, the label chosen in getView.
            mStrength.setText(stringId);
        }
    }
}
