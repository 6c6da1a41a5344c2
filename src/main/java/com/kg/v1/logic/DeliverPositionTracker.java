/*
 * Watches play duration and tells a callback when it passes each configured second mark, and when
 * it enters or leaves a window given by a config item. loadPositions reads the marks from a JSON
 * setting into a static array that every tracker shares. Each checkPositions call compares the
 * current duration, in whole seconds, with the next mark and with the window bounds. resetIndex
 * starts the marks over.
 */
package com.kg.v1.logic;

import com.kg.helper.AppHelper;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.update.BfSdkConfigTools;
import com.briledex.v1.global.SettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliverPositionTracker
{
	private static int[] deliverPositions;
	
	private int	nextIndex = 0;
	private DeliverPositionCallback callback;

	/**
	 * Runs only while the array is null. A missing setting or a missing "play" array leaves it
	 * null, so a later call tries again.
	 */
	public static void loadPositions()
	{
		if (deliverPositions == null)
		{
			String jsonString = SettingsManager.getInstance().getString("KgDeliverPostionArray", null);
			JSONObject root;
			if (jsonString != null)
			{
				try
				{
					root = new JSONObject(jsonString);
					JSONArray positionsArray = root.optJSONArray("play");
					if (positionsArray != null)
					{
						int arraySize = positionsArray.length();
						deliverPositions = new int[arraySize];
						for (int i = 0; i < arraySize; i++)
						{
							deliverPositions[i] = positionsArray.getInt(i);
						}
					}
				}
				catch (Exception e)
				{
					return;
				}
			}
		}
	}

	public DeliverPositionTracker(DeliverPositionCallback callback)
	{
		this.callback = callback;
		loadPositions();
	}

	public void checkPositions()
	{
		int currentDuration = (int)(StatisticsManager.getInstance().getPlayDurationNow() / 1000);

		if (callback != null)
		{
			if (deliverPositions != null && nextIndex < deliverPositions.length)
			{
				// At most one mark fires per call; e.g. marks [30,60] and duration 70 fire 30 on
				// this call and 60 on the next.
				if (currentDuration >= deliverPositions[nextIndex])
				{
					nextIndex++;
					callback.onPositionReached();
				}
			}
		}

		// The window checks test equality, so a call must land on the exact second. E.g.
		// startSecond 10 and durationSeconds 5 enter at 10 and exit at 15.
		BfSdkConfigTools.ConfigItem configItem = (BfSdkConfigTools.configItems == null ? null : BfSdkConfigTools.configItems.get(2));
		if (configItem != null && configItem.status == 1 && AppHelper.isEnabled())
		{
			if (callback != null)
			{
				if (currentDuration == configItem.startSecond)
				{
					callback.onWindowChanged(true);
				}
				else if (currentDuration == configItem.startSecond + configItem.durationSeconds)
				{
					callback.onWindowChanged(false);
				}
			}
		}
	}

	public void resetIndex()
	{
		nextIndex = 0;
	}

	public interface DeliverPositionCallback
	{
		public void onPositionReached();
		public void onWindowChanged(boolean enterOrExit);
	}
}
