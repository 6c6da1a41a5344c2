/*
 * Measures how long each feed card stays on screen and reports that time per card in whole
 * seconds. startShowing receives the cards visible now: cards that are no longer visible are timed
 * out and reported, and new ones get a start timestamp. stopShowing times out and reports every
 * tracked card. displayTimes maps each Moment to the millisecond it appeared. channelId and source
 * go into every report, while helperName appears only in logs.
 */
package com.kg.v1.logic;

import android.support.v4.util.ArrayMap;

import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.Reason;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.card.view.PositionedCardView;
import com.briledex.v1.log.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class ClientShowHelper
{
	private String	source		= "";
	private String	channelId	= "";
	private String	helperName;

	/**
	 * Start time in milliseconds for each card currently counted as shown.
	 */
	private ArrayMap<Moment, Long>	displayTimes;

	public ClientShowHelper(String source)
	{
		this.source = source;
		if (Logger2.isEnabled()) Logger2.infoTagged("ClientShowHelper", "clientShow", "source = " + source);

		displayTimes = new ArrayMap<Moment, Long>();
	}

	/**
	 * Sends one report per entry. A missing video or reason leaves the matching fields as empty
	 * strings, and seconds are passed as text.
	 */
	private void reportClientShow(ArrayMap<Moment, Long> tempDisplayTimesMap)
	{
		if (Logger2.isEnabled()) Logger2.debugTagged("ClientShowHelper", "clientShow", getHelperName() + " execute cacheClientShowResult isDirtyData = " + (tempDisplayTimesMap == null || tempDisplayTimesMap.isEmpty()));

		if (tempDisplayTimesMap != null && !tempDisplayTimesMap.isEmpty())
		{
			Set<Entry<Moment, Long>> entries = tempDisplayTimesMap.entrySet();
			for (Entry<Moment, Long> entry : entries)
			{
				Moment key = (Moment) entry.getKey();
				long time = (long) entry.getValue();

				if (Logger2.isEnabled()) Logger2.debugTagged("ClientShowHelper", "clientShow", "calculate: " + (key.getVideo() == null ? null : key.getVideo().getTitle()) + " time = " + time + " ,source = " + source + ",channelId = " + channelId);

				String videoId = "", contentId = "", reportId = "", reasonScore = "";
				VideoInfo videoInfo = key.getVideo();
				Reason reason = key.getReason();
				if (videoInfo != null)
				{
					videoId = videoInfo.getVideoId();
					contentId = videoInfo.getContentId();
					reportId = videoInfo.getExtraA();
				}
				if (reason != null)
				{
					reasonScore = reason.getScore();
				}
				StatisticsManager.getInstance().reportClientShow(videoId, channelId, contentId, source, reportId, time + "", reasonScore);
			}
		}
	}

	private String getHelperName()
	{
		return helperName;
	}

	/**
	 * Takes the Moment behind each card view and skips nulls. The result may be empty, and in that
	 * case startShowing does nothing.
	 */
	private List<Moment> toCardItems(List<PositionedCardView> positionedCardViews)
	{
		if (positionedCardViews == null || positionedCardViews.isEmpty())
			return null;

		List<Moment> cardDataItems = new ArrayList<Moment>(positionedCardViews.size());
		for (PositionedCardView cardView : positionedCardViews)
		{
			Moment cardDataItem = cardView.getCardDataItem().getVideo();
			if (cardDataItem != null)
				cardDataItems.add(cardDataItem);
		}
		return cardDataItems;
	}

	/**
	 * 客户端曝光,结束曝光统计
	 */
	public void stopShowing()
	{
		// Every tracked card is timed against the same clock reading per entry and then dropped
		// from the map, so the map is empty afterwards.
		ArrayMap<Moment, Long> tempDisplayTimesMap = displayTimes;

		if (tempDisplayTimesMap.isEmpty())
		{
			if (Logger2.isEnabled()) Logger2.infoTagged("ClientShowHelper", "clientShow", getHelperName() + " current show nothing, so ignore");
			return;
		}

		ArrayMap<Moment, Long> tempcalculateResultMap = new ArrayMap<Moment, Long>();
		Iterator<Entry<Moment, Long>> iterator = tempDisplayTimesMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Moment, Long> entry = iterator.next();
			long displayTimeTemp = System.currentTimeMillis() - (long) entry.getValue();

			// Durations under 500 ms or over a day are dropped; the rest round to the nearest
			// second, e.g. 1499 ms gives 1, 1500 ms gives 2, and 400 ms is not reported.
			if (displayTimeTemp >= 500 && displayTimeTemp <= 24 * 60 * 60 * 1000)
			{
				long time;
				if (displayTimeTemp % 1000 >= 500)
				{
					time = (long) (displayTimeTemp / 1000) + 1;
				}
				else
				{
					time = (long) (displayTimeTemp / 1000);
				}

				if (Logger2.isEnabled()) Logger2.verbose("ClientShowHelper", "stopCalculateClientShowImpl displayTimeMs = " + displayTimeTemp + " ,% = " + (displayTimeTemp % 1000) + " ,time =" + time);
				tempcalculateResultMap.put(entry.getKey(), time);
			}
			// Removed even when not reported, so a card shown again starts a fresh timer.
			iterator.remove();
		}

		reportClientShow(tempcalculateResultMap);
	}

	/**
	 * 客户端曝光，开始曝光
	 */
	public void startShowing(List<PositionedCardView> positionedCardViews)
	{
		List<Moment> currentShowItems = toCardItems(positionedCardViews);
		if (currentShowItems == null || currentShowItems.isEmpty())
			return;

		ArrayMap<Moment, Long> tempcalculateResultMap = new ArrayMap<Moment, Long>();
		Iterator<Entry<Moment, Long>> iterator = displayTimes.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Moment, Long> entry = iterator.next();
			boolean somethingInstead = false;
			for (Moment currentItem : currentShowItems)
			{
				// Cards are matched by reference here, not by equals.
				if (currentItem == (Moment) entry.getKey())
				{
					somethingInstead = true;
					break;
				}
			}
			// A card missing from the current list has left the screen, so its time is closed out
			// with the same rounding as in stopShowing.
			if (!somethingInstead)
			{
				long displayTimeTemp = System.currentTimeMillis() - (long) entry.getValue();
				if (displayTimeTemp >= 500 && displayTimeTemp <= 24 * 60 * 60 * 1000)
				{
					long time;
					if (displayTimeTemp % 1000 >= 500)
					{
						time = (long) (displayTimeTemp / 1000) + 1;
					}
					else
					{
						time = (long) (displayTimeTemp / 1000);
					}
					if (Logger2.isEnabled()) Logger2.verbose("ClientShowHelper", "startCalculateClientShowImpl displayTimeMs = " + displayTimeTemp + " ,% = " + (displayTimeTemp % 1000) + " ,time =" + time);
					tempcalculateResultMap.put(entry.getKey(), time);
				}
				iterator.remove();
			}
		}

		// Cards still visible keep their original start time; only new cards get stamped.
		for (Moment currentItem : currentShowItems)
		{
			if (!displayTimes.containsKey(currentItem))
			{
				displayTimes.put(currentItem, System.currentTimeMillis());
			}
		}

		reportClientShow(tempcalculateResultMap);
	}

	public void setHelperName(String helperName)
	{
		this.helperName = helperName;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}
}
