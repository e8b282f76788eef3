/*
 * On a start-game request, hides the dashboard by posting HideDashboardTask to the current host
 * activity's UI thread. If no activity is held, nothing happens.
 */
package com.quabelia.multinet;

import android.app.Activity;

import com.quabelia.multinet.core.SessionEventAdapter;

public final class DashboardOpener extends SessionEventAdapter
{
	protected DashboardOpener()
	{
	}

	@Override
	public final void doStartGameWithParams( final MNGameParams params )
	{
		final Activity host = MNDirectUIHelper.currHostActivity.get();

		if ( host != null )
		{
			host.runOnUiThread( new HideDashboardTask( this ) );
		}

	}
}
