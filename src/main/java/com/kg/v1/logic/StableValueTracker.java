/*
 * Detects when a reported int stops changing and tells a listener when it becomes stable and when
 * it changes again. Updates 5, 5, 5 make the third 5 the second repeat, which reports stable; a
 * following 6 reports unstable. position is only stored and returned by setDuration and
 * getDuration.
 */
package com.kg.v1.logic;

public class StableValueTracker
{
	private int						lastValue		= 0;
	private int						repeatCount		= 0;
	private boolean					stableReported	= false;
	private int						position;
	private StableValueListener		listener;

	public void reset()
	{
		lastValue = 0;
		repeatCount = 0;
		stableReported = false;
		position = 0;
	}

	public void setListener(StableValueListener listener)
	{
		this.listener = listener;
	}

	/**
	 * update value
	 * 
	 * @param value the new value
	 * @return true if the value equals the previous one
	 */
	public boolean updateValue(int value)
	{
		// lastValue starts at 0, so after reset a first value of 0 already counts as a repeat.
		if (lastValue == value)
		{
			repeatCount++;
		}
		else
		{
			repeatCount = 0;
			lastValue = value;
			if (stableReported)
			{
				stableReported = false;
				if (listener != null)
					listener.onStableChanged(false);
			}
			return false;
		}

		// Fires only on the second repeat, so longer runs report stable once.
		if (repeatCount == 2)
		{
			stableReported = true;
			if (listener != null)
				listener.onStableChanged(true);
		}

		return true;
	}

	public int getLastValue()
	{
		return lastValue;
	}

	public void setDuration(int position)
	{
		this.position = position;
	}

	public int getDuration()
	{
		return position;
	}

	public interface StableValueListener
	{
		public void onStableChanged(boolean stable);
	}
}
