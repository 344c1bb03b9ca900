/*
 * Decodes binary commands received over Bluetooth and turns each into an action on the device:
 * simulated media button presses, music volume steps, forced audio routing through a method looked
 * up by reflection, or a broadcast asking the notification service to remove a notification. parse
 * reads a four-byte big-endian type and passes the same buffer on, so sub-parsers read their
 * fields from the position right after it.
 */
package com.welderix.assist.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.galteria.util.ALog;
import com.welderix.assist.app.detectors.status_bar_detectors.NotificationHandlerService;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

// This is the code for parsing messages sent over bluetooth
// The format for a message is as follows:
// 4 bytes : message type (integer)
// xx bytes: remaining data (dependent on message type)
// This class is completely static
public class BluetoothParser {
	
	private static final String TAG = "BluetoothParser";
	
	
	
	/**
	 * Always returns true, even for unknown types, which match no case and do nothing; a command
	 * shorter than four bytes makes getInt throw BufferUnderflowException.
	 */
	public static boolean parse (byte[] command, Context context) {
		ByteBuffer b = ByteBuffer.wrap(command);
		// Read from b, so that the fields after the type start right behind it.
		int messageType = b.getInt();
		switch (messageType) {
			case BluetoothCommand.MEDIA_START: //playpause
				send(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, context);
				break;
			// Start and stop send the same toggle key, so the result depends on whether the player
			// is already playing.
			case BluetoothCommand.MEDIA_STOP: //play
				send(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, context);
				break;
			case BluetoothCommand.MEDIA_NEXT: {
				send(KeyEvent.KEYCODE_MEDIA_NEXT, context);
				break;
			}
			case BluetoothCommand.MEDIA_PREV: {
				send(KeyEvent.KEYCODE_MEDIA_PREVIOUS, context);
				break;
			}
			// Positive amounts raise and negative amounts lower the music stream by one step.
			case BluetoothCommand.MEDIA_VOL_UP: {
				adjustVolume(1, context);
				break;
			}
			case BluetoothCommand.MEDIA_VOL_DOWN: {
				adjustVolume(-1, context);
				break;
			}
			case BluetoothCommand.MEDIA_EXTERNAL: {
				audioOutput(true);
				break;
			}
			case BluetoothCommand.MEDIA_INTERNAL: {
				audioOutput(false);
				break;
			}
			case BluetoothCommand.NOTIFICATION_REMOVE: {
				removeNotification(b, context);
				break;
			}
		}
		return true;
	}
	
	private static void audioOutput(boolean bluetooth) {
		Class audioSystemClass = null;
		Method setForceUse = null;
		// A failed lookup is logged and ends the method before any invoke is tried.
		try {
			audioSystemClass = Class.forName("android.media.AudioSystem");
			setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
			
			if (setForceUse == null) {
				ALog.i("could not load setForceUse method");
			} else {
				ALog.i("setForceUse loaded correctly");
			}
		} catch (Exception e) {
			ALog.i("could not load audioSystemClass");
			return;
		}
		try {
			if (bluetooth) {
				if (setForceUse == null) {
					ALog.i("setForceUse is null");
				}
				// The static method is called with a null receiver; the two branches differ only
				// in the second argument, and any invoke failure is logged and swallowed.
				setForceUse.invoke(null, 1, 4);
				ALog.i("set to bluetooth speakers");
			} else {
				if (setForceUse == null) {
					ALog.i("setForceUse is null");
				}
				setForceUse.invoke(null, 1, 1);
				ALog.i("set to internal speakers");
			}
		} catch (Exception e) {
			ALog.i("setForceUse exception:" + e.getMessage());
		}
	}
	
	/**
	 * Sends the down event at once and the matching up event 100 ms later, so receivers see a full
	 * press.
	 */
	private static void send (int keyCode, Context context) {
        long eventtime = SystemClock.uptimeMillis();

        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        context.sendOrderedBroadcast(downIntent, null);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
		        context.sendOrderedBroadcast(upIntent, null);
			}
		}, 100);
    }
	
	private static void adjustVolume(int amountToAdjust, Context c) {
		AudioManager am = (AudioManager)c.getSystemService(c.AUDIO_SERVICE);
		// Flags of 0 change the volume without showing any volume UI.
		am.adjustStreamVolume(AudioManager.STREAM_MUSIC, amountToAdjust, 0);
	}
	
	/**
	 * Expects, after the type: int package length, package bytes, int tag length, tag bytes, int
	 * id; for example, lengths 3 and 0 give a three-byte package, a null tag and an id from the
	 * next four bytes.
	 */
	private static void removeNotification(ByteBuffer b, Context c) {
		//reads the string that is the package
		int pkgLength = b.getInt();
		// Rejects a length that does not fit in the remaining bytes, so b.get cannot underflow.
		if (pkgLength < 0 || pkgLength > b.remaining()) {
			ALog.i("invalid package length: " + pkgLength);
			return;
		}
		byte[] pkgb = new byte[pkgLength];
		b.get(pkgb);
		// Bytes are decoded with the platform default charset.
		String pkg = new String(pkgb);
		
		//reads the string that is the tag
		int tagLength = b.getInt();
		String tag = null;
		if (tagLength > b.remaining()) {
			ALog.i("invalid tag length: " + tagLength);
			return;
		}
		// A zero or negative tag length leaves tag null rather than rejecting the message.
		if (tagLength > 0) {
			byte []tagb = new byte[tagLength];
			b.get(tagb);
			tag = new String(tagb);
		}
		
		//reads the notification id
		int id = b.getInt();
		
		Intent i = new Intent(NotificationHandlerService.NOTIFICATION_DETECTOR_INTENT_FILTER);
		i.putExtra("command", NotificationHandlerService.REMOVE_NOTIFICATION);
		i.putExtra(NotificationHandlerService.PKG, pkg);
		i.putExtra(NotificationHandlerService.NOT_TAG, tag);
		i.putExtra(NotificationHandlerService.NOT_ID, id);
		c.sendBroadcast(i);
	}
	
	
	
}
