/*
 * Stand-in for the AAC decoder library's IcyURLStreamHandler (the library is not served by a registry):
 * it opens icy:// URLs as HTTP.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
	}
}
