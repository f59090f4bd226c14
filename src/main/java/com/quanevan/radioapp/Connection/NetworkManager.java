package com.quanevan.radioapp.Connection;

import com.quanevan.radioapp.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkManager {

	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null)
			instance = new NetworkManager();
		return instance;
	}

	/**
	 * Method to make an HTTP request
	 * @param url address to ask
	 * @param params url-encoded parameters (a=1&amp;b=2), or null; in the query for GET, else in the body
	 * @param method HTTP method
	 * @return the answer; its string is null when the request failed or the server answered an error
	 */
	public ResponseObject getResponse(String url, String params, String method) {
		boolean inBody = params != null && !"GET".equals(method);
		if (params != null && !inBody)
			url += (url.contains("?") ? "&" : "?") + params;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (inBody) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
				return new ResponseObject(null);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				body.append(line).append('\n');
			reader.close();
			return new ResponseObject(body.toString());
		} catch (IOException e) {
			Utils.logging(NetworkManager.class.getSimpleName(), "Request failed: " + e);
			return new ResponseObject(null);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
