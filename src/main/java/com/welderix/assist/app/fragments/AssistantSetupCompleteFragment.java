/*
 * Shows the assistant's final screen, whose finish button calls finishAssistantSetup on
 * mCallbacks, inherited from AssistantBaseFragment. isSkipVisible returns false and the three skip
 * hooks do nothing.
 */
package com.welderix.assist.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welderix.assist.R;
import com.welderix.assist.app.activities.AssistantActivity;

public class AssistantSetupCompleteFragment extends AssistantBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_assistant_setup_complete, container, false);
		// inject is still needed to attach the finish click handler, though the class has no bound
		// fields.
		ButterKnife.inject(this, rootView);

		return rootView;
	}

	@Override
	public int getStage()
	{
		return AssistantActivity.STAGE_SETUP_COMPLETE;
	}

	@Override
	public boolean isSkipVisible()
	{
		return false;
	}

	@Override
	public void onShowSkipConfirmation()
	{
		// blank
	}

	@Override
	public void onConfirmSkip()
	{
		// blank
	}

	@Override
	public void onCancelSkip()
	{
		// blank
	}

	@OnClick(R.id.finish)
	public void onFinish()
	{
		mCallbacks.finishAssistantSetup();
	}
}
