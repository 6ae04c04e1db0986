/*
 * Wraps one URL and offers four ways to call it: read the reply as a stream, read it whole as a
 * String, POST a URL-encoded name field before reading, or send the request and discard the reply.
 * Each instance call opens a new connection, so one instance can be used more than once.
 */
package com.jalvorio.android.scoreboard;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.SAXException;

public class ConnectURL {
	private URL url;
	
	public ConnectURL(String urlString) throws MalformedURLException
	{
		url = new URL(urlString);
	}
	
	public String getResponseString() throws Exception
	{
		InputStream is = getResponseInputStream();
        
        BufferedInputStream bis = new BufferedInputStream(is);
        // The buffer starts at 255 bytes and grows as bytes are appended one at a time; at the end
        // the bytes are decoded with the platform default charset.
        ByteArrayBuffer baf = new ByteArrayBuffer(255);
        int current = 0;
        try {
        while(true)
        {
        	current = bis.read();
            if (current == -1) {
                    break;
            }
            baf.append((byte) current);
        }
        } finally {
        	bis.close();
        }

        return new String(baf.toByteArray());
	}
	
	public InputStream getResponseInputStream() throws IOException, SAXException, ParserConfigurationException
	{
		URLConnection urlConn = url.openConnection();
		return urlConn.getInputStream();
	}
	
	public InputStream getResponseInputStream(String name) throws IOException, SAXException, ParserConfigurationException
	{
		URLConnection urlConn = url.openConnection();
		String data = "name=" + URLEncoder.encode(name, "UTF-8");
		// Turning on output makes an HTTP request go out as POST. The body must be written and
		// closed before getInputStream sends the request and reads the reply.
		urlConn.setDoOutput(true);
		OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
		wr.write(data);
		wr.close();
		return urlConn.getInputStream();
	}
	
	public static void submitURL(String url)
	{
		try {
			URL url2 = new URL(url);
			URLConnection urlConn = url2.openConnection();
			// Opening and closing the stream sends the request. The reply body is ignored, and
			// failures are only logged, never thrown.
			urlConn.getInputStream().close();
			
		} catch (MalformedURLException e) {
			Log.e("submitURL", "MalformedURLException", e);
		} catch (IOException e) {
			Log.e("submitURL", "IOException", e);
		}
	}
}
