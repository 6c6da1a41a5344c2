/*
 * Loads a paged list from the URL and parameters that a RequestCooperation supplies. Failed pages
 * are retried with a growing delay, and each final body, or null, goes to the cooperation, which
 * answers whether more pages remain. loadFirstPage resets the retry state and calls requestPage,
 * which adds the page and country parameters and queues one tagged request. DataResponseListener
 * counts Volley errors, and bodies whose code is not "A0000", as failures. handleData moves page
 * or endReached on from the cooperation's answer. loadState blocks a second request while one is
 * out; reset, cancelRequests and the retry runnable set it back to idle.
 */
package com.kg.v1.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.mirovex.analytics.Analytics;
import com.briledex.v1.utils.CountryUtils;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.NetWorkTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequest
{
	public interface RequestCooperation
	{
		/**
		 * 交给对方处理后续数据
		 * @param result response body, or null when the request failed
		 * @return 1 when another page can be loaded, 2 when all data is loaded
		 */
		public int dealWithData(String result);

		public abstract String getRequestUri();
		public abstract Map<String, String> getRequestParams();
		/**
		 * An empty cid turns off error reporting.
		 */
		public abstract String getRequestCid();
	}
	
	private class DataResponseListener implements Response.ErrorListener, Response.Listener<String>
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			if (Logger2.isEnabled()) Logger2.debug(logTag, "onErrorResponse, " + (error == null ? "null" : error.getMessage()));
			lastError = error;
			// Keeps the error body, if any, so reportErrors can attach it.
			responseData = error == null || error.networkResponse == null ? null : new String(error.networkResponse.data);
			// A null error comes from requestPage's offline path and is handed over at once, with
			// no retry.
			if (null == lastError)
			{
				handleData(null);
			}
			else
			{
				String errorMsg = buildErrorMessage(lastError);
				Logger2.debug(logTag, errorMessages.size() + "onErrorResponse, errorMsg = " + errorMsg);
				// Allows four retries; the fifth failure reports the collected messages and hands
				// null over. errorMessages is cleared only by loadFirstPage, so the pages loaded
				// after it share this budget.
				if (errorMessages.size() < 4)
				{
					retryWithBackoff();
					errorMessages.add(errorMsg);
				}
				else
				{
					if (!TextUtils.isEmpty(fetchCid()))
					{
						reportErrors();
					}
					handleData(null);
				}
			}
		}

		@Override
		public void onResponse(String response)
		{
			if (Logger2.isEnabled()) Logger2.debug(logTag, "onResponse, result = " + response);
			responseData = response;

			String errorMsg = parseResponseError(response);
			Logger2.debug(logTag, errorMessages.size() + "onResponse, errorMsg = " + errorMsg);
			// At the retry limit a body carrying an error code is still handed over as-is, after
			// reporting.
			if (TextUtils.isEmpty(errorMsg) || errorMessages.size() >= 4)
			{
				if (!TextUtils.isEmpty(fetchCid()) && !TextUtils.isEmpty(errorMsg))
				{
					reportErrors();
				}
				handleData(response);
			}
			else
			{
				retryWithBackoff();
				errorMessages.add(errorMsg);
			}
		}
	}
	
	private final String logTag = "DataRequest";
	private RequestCooperation mCooperation;
	private int page = 1;
	private boolean endReached = false;
	private boolean needLoadMore = true;

	/**
	 * Idle allows a request; stateRecommend means one is in flight.
	 */
	private final int stateIdle = 256;
	private final int stateRecommend = 257;
	private int loadState = stateIdle;

	/**
	 * Waits 500 ms before the first retry and doubles on each retry that runs, so the waits are
	 * 500, 1000, 2000 and 4000 ms.
	 */
	private int retryDelayMs = 500;
	private VolleyError lastError;
	private String responseData;
	private Request<?> request;
	private ArrayList<String> errorMessages = new ArrayList<String>();
	/**
	 * Bound to the looper of the thread that builds this object; retries run there.
	 */
	private Handler handler = new Handler();
	private boolean networkAvailable = true;
	private final String requestTag;
	
	/**
	 * Produces "Type_status_message", with the status left out when there is no response. Any
	 * other VolleyError type gives an empty string.
	 */
	private String buildErrorMessage(VolleyError volleyError)
	{
		if (volleyError == null)
			return "VolleyErrorNull";
		
		StringBuilder sb = new StringBuilder();
		if (volleyError instanceof ServerError)
		{
			sb.append("ServerError");
			sb.append("_");
			if (volleyError.networkResponse != null)
			{
				sb.append(volleyError.networkResponse.statusCode);
				sb.append("_");
			}
			sb.append(volleyError.getMessage());
		}
		else if (volleyError instanceof AuthFailureError)
		{
			sb.append("AuthFailureError");
			sb.append("_");
			if (volleyError.networkResponse != null)
			{
				sb.append(volleyError.networkResponse.statusCode);
				sb.append("_");
			}
			sb.append(volleyError.getMessage());
		}
		else if (volleyError instanceof NetworkError)
		{
			sb.append("NetworkError");
			sb.append("_");
			if (volleyError.networkResponse != null)
			{
				sb.append(volleyError.networkResponse.statusCode);
				sb.append("_");
			}
			sb.append(volleyError.getMessage());
		}
		else if (volleyError instanceof ParseError)
		{
			sb.append("ParseError");
			sb.append("_");
			if (volleyError.networkResponse != null)
			{
				sb.append(volleyError.networkResponse.statusCode);
				sb.append("_");
			}
			sb.append(volleyError.getMessage());
		}
		else if (volleyError instanceof TimeoutError)
		{
			sb.append("TimeoutError");
			sb.append("_");
			if (volleyError.networkResponse != null)
			{
				sb.append(volleyError.networkResponse.statusCode);
				sb.append("_");
			}
			sb.append(volleyError.getMessage());
		}
		
		return sb.toString();
	}
	
	/**
	 * 2 ends loading. 1 moves to the next page, and ends loading if needLoadMore is false. Any
	 * other value leaves page and endReached unchanged. The state returns to idle in every case.
	 */
	private void handleData(String result)
	{
		switch (mCooperation.dealWithData(result))
		{
			case 2:
				endReached = true;
				break;
			case 1:
				page++;
				endReached = !needLoadMore;
				break;
		}
		this.loadState = this.stateIdle;
	}

	/**
	 * false: one page is loaded, and no more until reset().
	 */
	public void setNeedLoadMore(boolean needLoadMore)
	{
		this.needLoadMore = needLoadMore;
	}

	/**
	 * Returns null only for code "A0000". Otherwise it returns "result_null" for an empty body,
	 * "KgData_" + code + "-" + msg for another code (e.g. code B1 and msg x give "KgData_B1-x"),
	 * or the JSON parse error message.
	 */
	private String parseResponseError(String response)
	{
		if (TextUtils.isEmpty(response))
			return "result_null";

		try
		{
			JSONObject responseObject = new JSONObject(response);
			String code = responseObject.optString("code");
			String msg = responseObject.optString("msg");
			if (!"A0000".equals(code))
				return "KgData_" + code + "-" + msg;

			return null;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public DataRequest(RequestCooperation cooperation)
	{
		// Built from hashCode so that cancelAll targets this instance's requests.
		requestTag = "DataRequest_" + hashCode();
		if (cooperation == null)
		{
			throw new IllegalArgumentException("param RequestCooperation can't be null");
		}
		Logger2.info(logTag, " DataRequest : " + hashCode());
		this.mCooperation = cooperation;
	}
	
	private void requestPage(boolean isCache)
	{
		// Ignored after the last page or while a request is in flight.
		if (endReached || loadState == stateRecommend)
		{
			Logger2.debug(logTag, "execute request recommend video, need ignore");
			return;
		}

		if (Logger2.isEnabled()) Logger2.debug(logTag, "execute request recommend video, page = " + page);
		loadState = stateRecommend;
		Map<String, String> params = fetchParams();
		if (params == null)
			params = new HashMap<String, String>();
		// Overrides any "page" entry the cooperation supplied.
		params.put("page", String.valueOf(page));
		params.put("country", CountryUtils.getCountry());
		String url = fetchUri();
		RequestQueue mVolleyRequestQueue = RequestManager.getInstance().getDataRequestQueue();
		// Drops any earlier request from this instance before queuing the new one.
		mVolleyRequestQueue.cancelAll(requestTag);
		DataResponseListener responseListener = new DataResponseListener();
		if (!NetWorkTypeUtils.isNetworkAvailable(networkAvailable))
		{
			responseListener.onErrorResponse(null);
			return;
		}
		request = new ParamsStringRequest(url, params, responseListener, responseListener);
		request.setShouldCache(isCache);
		request.setTag(requestTag);
		mVolleyRequestQueue.add(request);
	}

	private Map<String, String> fetchParams()
	{
		return mCooperation.getRequestParams();
	}

	private String fetchUri()
	{
		return mCooperation.getRequestUri();
	}

	private String fetchCid()
	{
		return mCooperation.getRequestCid();
	}
	
	/**
	 * Lists messages newest first, e.g. two give "Failed_1__b" followed by "Failed_0__a", and
	 * sends them under the cid with the last body.
	 */
	private void reportErrors()
	{
		if (errorMessages.size() > 0)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = errorMessages.size() - 1; i >= 0; i--)
			{
				sb.append("Failed_" + i);
				sb.append("__" + errorMessages.get(i));
			}
			Analytics.onEventWithParams(fetchCid(), sb.toString(), getResponseData());
		}
	}

	/**
	 * Drops pending retries and starts again from page 1. errorMessages and retryDelayMs are left
	 * as they are.
	 */
	public void reset()
	{
		handler.removeCallbacksAndMessages(null);
		page = 1;
		endReached = false;
		loadState = stateIdle;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public void setNetworkAvailable(boolean networkAvailable)
	{
		this.networkAvailable = networkAvailable;
	}

	public int getPage()
	{
		return page;
	}

	public void cancelRequests()
	{
		RequestManager.getInstance().getDataRequestQueue().cancelAll(requestTag);
		handler.removeCallbacksAndMessages(null);
		loadState = stateIdle;
	}
	
	/**
	 * The runnable clears endReached and loadState because the failed request left loadState at
	 * stateRecommend, and requestPage would otherwise ignore the retry.
	 */
	public void retryWithBackoff()
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				endReached = false;
				loadState = stateIdle;
				retryDelayMs *= 2;
				requestPage(false);
			}
		}, retryDelayMs);
	}

	/**
	 * Requests whatever page holds, so call reset first to start at 1.
	 */
	public void loadFirstPage()
	{
		retryDelayMs = 500;
		errorMessages.clear();
		requestPage(false);
	}

	public VolleyError getLastError()
	{
		return lastError;
	}

	public String getResponseData()
	{
		return responseData;
	}

	/**
	 * The address the last page was asked from, after the host list has chosen its host.
	 */
	public String getRequestUrl()
	{
		return request == null ? null : request.getUrl();
	}
}
