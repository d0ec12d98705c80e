/*
 * Performs an HTTP GET and returns the body as text, wrapping the stream in GZIPInputStream when
 * Content-Encoding is gzip or the type is application/octet-stream. It follows the same steps as
 * ConnectClient.GetJasonData but sets no timeouts. Its readStream also returns whatever was read
 * before an error instead of null.
 */
package com.belbelor.webservices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ConnectClientGzip {
    public static String getgzip(String url) {

        InputStream ips = null;
        String strjson = null;
        URL myurl = null;
        try {
            myurl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)myurl.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must come before getContentType, which sends the request; request headers cannot be
        // added after that.
        connection.setRequestProperty ("Accept-Encoding", "gzip");
        String contentType = connection.getContentType();
        int length = connection.getContentLength();
        if ("application/octet-stream".equals(contentType) || "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            try {

                ips = new GZIPInputStream(connection.getInputStream());
                strjson = readStream(ips);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else
        {
            try {
                ips = connection.getInputStream();
                strjson = readStream(ips);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            // The stream is closed only if one was opened; if both reads failed early, strjson is
            // still null and is returned as is.
            if (ips != null) ips.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strjson;



    }

    /**
     * Reads every line with the platform default charset and adds "\n" after each one. On an
     * IOException it returns the lines read so far, and the stream is closed in every case.
     */
    private static String readStream(InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
