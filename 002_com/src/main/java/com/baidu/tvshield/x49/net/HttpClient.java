/*
 * Wraps an HttpRequester built from the given context and handler, checks the arguments, and
 * forwards post and download to it. If building the requester throws, the error is only logged,
 * requester stays null, and later calls fail with a NullPointerException.
 */
package com.baidu.tvshield.x49.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.engine.util.CommonUtils;

import java.io.File;

public class HttpClient {
	protected Context context;
	private Handler handler;
	protected HttpRequester requester;

	public HttpClient(Context context,Handler handler){
		try {
			requester = new HttpRequester(context, handler);
			this.context = context;
			this.handler = handler;
		} catch (Throwable e) {
			CommonUtils.logError(e);
		}
	}

	/**
	 * Rejects only a null URL, so an empty one reaches the requester. download also rejects an
	 * empty URL, and it does so with a NetworkErrorException.
	 */
	protected String post(final String url, final byte[] data) throws Throwable {
		if (url == null) {
			throw new IllegalArgumentException("postToServerForm request null");
		}
		return requester.post(url, data);
	}

	public boolean download(String url, File toFile) throws Throwable {
		if (TextUtils.isEmpty(url)) {
			throw new NetworkErrorException("getToServerForm url null");
		}
		return requester.download(url, toFile);
	}

}
