/*
 * Shows a pick list of Bluetooth devices: onCreate fills the adapter with bonded devices,
 * registers a receiver for ACTION_FOUND and starts discovery, and the receiver adds each found
 * device with its signal strength. A tap stops discovery and returns the picked address to the
 * caller; onDestroy stops discovery and unregisters the receiver, undoing onCreate's setup.
 */
package com.welderix.assist.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.BaseActivity;
import com.welderix.assist.app.adapters.DeviceListAdapter;

import java.util.ArrayList;

/**
 * Lists the phone's bonded Bluetooth devices and those a discovery finds. Picking one finishes
 * with RESULT_OK and its address in EXTRA_DEVICE_ADDRESS; leaving otherwise gives RESULT_CANCELED.
 */
public class DeviceListActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private DeviceListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        mListAdapter = new DeviceListAdapter(this, new ArrayList<BluetoothDevice>());
        ListView listView = ButterKnife.findById(this, R.id.device_list);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBtAdapter.cancelDiscovery();
                Intent intent = new Intent();
                // The row position indexes the adapter directly, so the tapped device's address
                // goes back as the result.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, mListAdapter.getItem(position).getAddress());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Registered before startDiscovery so no ACTION_FOUND broadcast of this discovery is
        // missed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are listed first, before any discovery result arrives.
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            mListAdapter.add(device);
        }
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    /**
     * A field initializer, so the receiver exists before onCreate registers it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The adapter skips a device it already lists; its signal strength is updated.
            mListAdapter.add(device);
            // The intent's RSSI, or Short.MIN_VALUE when it carries none.
            mListAdapter.setRssiForDevice(device,
                    intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
        }
    };
}
