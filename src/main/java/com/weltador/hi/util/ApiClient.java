package com.weltador.hi.util;

import android.app.Activity;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.u;
import okhttp3.v;
import okhttp3.y;
import okhttp3.z;

public class ApiClient {

	public static final u jsonType = u
			.a("application/json; charset=utf-8");
	private final v httpClient;

	public ApiClient() {
		httpClient = new v();
	}

	public String fetch(String url) {
		if (!url.startsWith("http"))
			url = "http://api.service.example" + url;
		y request = new y.a_2().a(url).a();
		try {
			aa response = httpClient.a(request).a();
			if (!response.c()) {
				throw new IOException("Unexpected code " + response);
			}
			String responseString = response.f().e();
			response.f().close();
			return responseString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public String fetchWithUserAgent(String url,boolean isWord) {
		if (!url.startsWith("http"))
			url = "http://api.service.example" + url;
		y request = new y.a_2().b("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; .NET CLR 1.1.4322; .NET CLR 2.0.50215;)").a(url).a();
		try {
			aa response = httpClient.a(request).a();
			if (!response.c()) {
				throw new IOException("Unexpected code " + response);
			}
			String responseString = response.f().e();
			response.f().close();
			return responseString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String postJson(String url, String jsonBody,Activity context) {
		z body = z.a(jsonType, jsonBody);

		//calculate signature		
		String pass = AppUtils.getSignatureKeyPart(context);
		String token = AppUtils.encrypt(jsonBody, pass);
		Logger.log("apilog", "jsonBody="+jsonBody);
		y request = new y.a_2().a("http://api.service.example"+url)
				.a(body).b("token", token)
				.a();

		try {
			aa response = httpClient.a(request).a();
			if (!response.c()) {
				throw new IOException("Unexpected code " + response);
			}
			
			String responseString = response.f().e();
			response.f().close();
			return responseString;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

}
