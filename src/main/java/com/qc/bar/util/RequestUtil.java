/*
 * Sends HTTP requests to the app server in two ways: blocking GETs through one shared Apache
 * HttpClient, and callback requests through one shared AQuery instance. The static block builds
 * the client with a 5 s connect timeout, an 8 s read timeout, HTTP/1.1 and UTF-8. The constructor
 * creates only what is still null, so AQuery is bound to the Context of the first RequestUtil
 * created. The get helpers build server URLs from ClientUtil.BASE_PATH and return the raw response
 * body, or null on any failure.
 */
package com.qc.bar.util;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class RequestUtil
{
	/**
	 * Public and static, so all instances and outside callers share this one client.
	 */
	public static HttpClient httpclient;
	private static AQuery aq;
	/**
	 * Milliseconds: 5000 to connect and 8000 to wait for data.
	 */
	private static int timeoutConnection = 5000;
	private static int timeoutSocket = 8000;

	static
	{
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);

		httpclient = new DefaultHttpClient(httpParameters);
	}

	/**
	 * The static block has already created httpclient, so the first check matters only if the
	 * field is set to null elsewhere.
	 */
	public RequestUtil(Context context)
	{
		if (httpclient == null)
		{
			httpclient = new DefaultHttpClient();
		}
		if (aq == null)
		{
			aq = new AQuery(context);
		}
	}

	/**
	 * Blocking call, which Android rejects on the main thread. It returns the body as text
	 * whatever the HTTP status, and null when there is no entity or an exception occurs.
	 */
	public String doGet(String url)
	{
		try
		{
			HttpGet httpGet = new HttpGet(url);
			// Requests run one at a time because they lock the shared client, so a slow request
			// holds up all the others.
			synchronized (httpclient)
			{
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null)
				{
					try
					{
						return EntityUtils.toString(resEntity);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The callback fires only when the body parsed as a JSON array; failures are not reported, and
	 * nothing at all happens while aq is null.
	 */
	public void doAjax(String url, Map<String, Object> params, final int type, final JsonCallback callback)
	{
		if (aq != null)
		{
			aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>()
			{
				@Override
				public void callback(String url, JSONArray json, AjaxStatus status)
				{
					if (json != null)
					{
						callback.getJson(json);
					}
				}
			});
		}
	}

	/**
	 * Same pattern as the JSON variant, but the raw body is delivered as a string and only when it
	 * is non-null.
	 */
	public void doAjax(String url, Map<String, Object> params, final HtmlCallback callback)
	{
		if (aq != null)
		{
			aq.ajax(url, params, String.class, new AjaxCallback<String>()
			{
				@Override
				public void callback(String url, String html, AjaxStatus status)
				{
					if (html != null)
					{
						callback.getHtml(html);
					}
				}
			});
		}
	}

	public String getColumns(String systemId, String columnLevel)
	{
		// Parameters are concatenated without URL encoding, so callers must pass URL-safe values;
		// this request always asks for the first page of 10.
		String url = ClientUtil.BASE_PATH + "/client/getColoumns.qc?" + "systemId=" + systemId + "&columnLevel=" + columnLevel + "&currnetPage=1&pageSize=10";
		return doGet(url);
	}

	public String getChildColumns(String parentColumnId)
	{
		String url = ClientUtil.BASE_PATH + "/client/getChildColoumns.qc?" + "parentColumnId=" + parentColumnId;
		return doGet(url);
	}

	public String getChildColumnsBySystem(String parentColumnId, String systemId)
	{
		String url = ClientUtil.BASE_PATH + "/client/getChildColoumnsBySystem.qc?" + "parentColumnId=" + parentColumnId + "&systemId=" + systemId;
		return doGet(url);
	}

	public String getContentMainById(String contentId)
	{
		String url = ClientUtil.BASE_PATH + "/client/getContentMainById.qc?" + "contentId=" + contentId;
		return doGet(url);
	}

	/**
	 * currentPage is passed as text and inserted into the query unencoded.
	 */
	public String getContentsOfColumn(String columnId, String currentPage)
	{
		String url = ClientUtil.BASE_PATH + "/client/getContentsOfColumn.qc?" + "columnId=" + columnId + "&currentPage=" + currentPage;
		return doGet(url);
	}

	/**
	 * 请求响应后得到Json的回调实例
	 * 
	 */
	public interface JsonCallback
	{
		/**
		 * 请求响应后得到Json的回调<br>
		 * 仅在json不为null时调用
		 * 
		 * @param json
		 */
		public void getJson(JSONArray json);
	}

	/**
	 * 请求响应后得到Html的回调实例
	 * 
	 */
	public interface HtmlCallback
	{
		/**
		 * 请求响应后得到HTML文本的回调<br>
		 * 仅在html不为null时调用
		 * 
		 * @param html
		 */
		public void getHtml(String html);
	}
}
