/*
 * Guides the user to grant notification access and lets them continue once it is on. Each onResume
 * re-reads the access state, shows it on the icon and message, and cancels any pending reminder.
 * onProceed either finishes the stage or starts a 30-second timer and opens the system
 * notification-listener settings. If the user has not come back by then, mRunnable posts a
 * notification that reopens AssistantActivity.
 */
package com.welderix.assist.app.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.core.Utils;

public class AssistantNotificationAccessFragment extends AssistantBaseFragment
{
	/**
	 * Delay before the reminder notification; returning to the fragment within this time cancels
	 * the reminder in onResume.
	 */
	private static final int DELAY_MILLIS = 30 * 1000; // 30 sec
	@InjectView(R.id.notification_access) ImageView mNotificationAccess;
	@InjectView(R.id.notification_access_message) TextView mNotificationAccessMessageView;
	@InjectView(R.id.proceed) Button mProceedButton;
	private Handler mHandler;
	/**
	 * Cached by onResume and read by onProceed, so the button acts on the state seen when the
	 * screen last resumed.
	 */
	private boolean mIsNotificationAccessGranted = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so the posted reminder runs on the main looper.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_assistant_notification_access, container, false);
		ButterKnife.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mIsNotificationAccessGranted = Utils.isNotificationAccessGranted(getActivity());
		mNotificationAccess.setActivated(mIsNotificationAccessGranted);
		mNotificationAccessMessageView.setVisibility(mIsNotificationAccessGranted ? View.VISIBLE : View.GONE);
		// Any reminder posted by onProceed is dropped once the user is back, whether or not access
		// was granted.
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	public int getStage()
	{
		return AssistantActivity.STAGE_NOTIFICATION_ACCESS;
	}

	@Override
	public boolean isSkipVisible()
	{
		return true;
	}

	@Override
	public void onShowSkipConfirmation()
	{
		// The proceed button is hidden while the skip confirmation shows and made visible again by
		// onCancelSkip.
		mProceedButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfirmSkip()
	{
		mCallbacks.finishNotificationAccess();
	}

	@Override
	public void onCancelSkip()
	{
		mProceedButton.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.proceed)
	public void onProceed()
	{
		if (mIsNotificationAccessGranted)
		{
			mCallbacks.finishNotificationAccess();
		}
		else
		{
			// starting timer for a possible notification
			mHandler.postDelayed(mRunnable, DELAY_MILLIS);

			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Does nothing if the fragment has no activity by the time the delay ends.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Context context = getActivity();
			if (context != null)
			{
				Intent intent = new Intent(context, AssistantActivity.class);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
				// reminder.
				PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification = new Notification.Builder(context)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.continue_assistant))
						.setSmallIcon(R.drawable.startup_logo)
						.setContentIntent(pendingIntent)
						.setAutoCancel(true)
						.build();

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Id 0 makes a later reminder replace an earlier one instead of stacking;
				// auto-cancel removes it when tapped.
				notificationManager.notify(0, notification);
			}
		}
	};
}
