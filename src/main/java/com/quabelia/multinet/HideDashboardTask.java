/*
 * Runnable posted by DashboardOpener that hides the dashboard on the UI thread.
 */
package com.quabelia.multinet;

final class HideDashboardTask implements Runnable
{
	private DashboardOpener owner;

	HideDashboardTask( final DashboardOpener in )
	{
		owner = in;
	}

	@Override
	public final void run()
	{
		MNDirectUIHelper.hideDashboard();
	}
}
