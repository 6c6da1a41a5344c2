/*
 * Forwards battery-change broadcasts and the once-a-minute time-tick broadcast to a listener
 * through one receiver registered at runtime. The receiver field makes repeated register and
 * unregister calls harmless. The battery broadcast is sticky, so registering usually delivers the
 * current battery state right away.
 */
package com.kg.v1.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class TimeTickMonitor
{
	private Context			context;
	private TimeTickListener	listener;
	private TimeTickReceiver	receiver;

	public TimeTickMonitor(Context context, TimeTickListener listener)
	{
		// The application context is kept so the monitor holds no activity.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public void register()
	{
		if (receiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			receiver = new TimeTickReceiver();
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public void unregister()
	{
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
			// Nulled so that a later register call creates and registers a fresh receiver.
			receiver = null;
		}
	}

	private class TimeTickReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_BATTERY_CHANGED))
			{
				if (listener != null)
					listener.onBatteryChanged(intent);
			}
			else if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK))
			{
				if (listener != null)
					listener.onTimeTick();
			}
		}
	}

	public interface TimeTickListener
	{
		public void onBatteryChanged(Intent intent);

		public void onTimeTick();
	}
}
