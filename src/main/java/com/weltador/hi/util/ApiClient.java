/*
 * Wraps one shared OkHttpClient for blocking HTTP calls to a fixed API host: two GET variants and
 * a JSON POST that carries a token header computed from the body. Each call runs synchronously on
 * the calling thread and reads the whole response body into a String. Any unsuccessful status or
 * exception is printed and turned into a null return, so callers must treat null as failure.
 */
package com.weltador.hi.util;

import android.app.Activity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

	public static final MediaType jsonType = MediaType
			.parse("application/json; charset=utf-8");
	/**
	 * Created once per ApiClient and reused by every call, so OkHttp can pool connections across
	 * requests.
	 */
	private final OkHttpClient httpClient;

	public ApiClient() {
		httpClient = new OkHttpClient();
	}

	public String fetch(String url) {
		// Relative paths get the fixed host prefixed, so "/list" becomes the host plus "/list".
		// Anything starting with "http", https included, is used as is.
		if (!url.startsWith("http"))
			url = "http://api.service.example" + url;
		Request request = new Request.Builder().url(url).build();
		try {
			// execute() blocks until the response arrives, so this must not run on Android's main
			// thread.
			Response response = httpClient.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				// Thrown only to reach the catch below, which prints it and falls through to
				// return null.
				throw new IOException("Unexpected code " + response);
			}
			String responseString = response.body().string();
			response.body().close();
			return responseString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public String fetchWithUserAgent(String url,boolean isWord) {
		if (!url.startsWith("http"))
			url = "http://api.service.example" + url;
		// Same flow as fetch, but it sends a fixed browser-style User-Agent header.
		Request request = new Request.Builder().header("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; .NET CLR 1.1.4322; .NET CLR 2.0.50215;)").url(url).build();
		try {
			Response response = httpClient.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				throw new IOException("Unexpected code " + response);
			}
			String responseString = response.body().string();
			response.body().close();
			return responseString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String postJson(String url, String jsonBody,Activity context) {
		RequestBody body = RequestBody.create(jsonType, jsonBody);

		//calculate signature		
		String pass = AppUtils.getSignatureKeyPart(context);
		// The token is derived from the exact JSON text being sent, so the body must not change
		// after this point.
		String token = AppUtils.encrypt(jsonBody, pass);
		Logger.log("apilog", "jsonBody="+jsonBody);
		// Unlike fetch, url is always treated as a path and appended to the host.
		Request request = new Request.Builder().url("http://api.service.example"+url)
				.post(body).header("token", token)
				.build();

		try {
			Response response = httpClient.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				throw new IOException("Unexpected code " + response);
			}
			
			String responseString = response.body().string();
			response.body().close();
			return responseString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

}
