/*
 * Fetches text over HTTP for the web service layer: GetJasonData sends a GET and returns the body
 * as a string, and PostData sends an XML string as a UTF-8 POST body through Apache HttpClient.
 * Both hand the response stream to readStream, which buffers the whole body line by line and
 * closes the stream. Caught I/O failures are printed and become the return value: GetJasonData
 * then gives null and PostData gives an empty string.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectClient {

    /***
     * Obtiene los datos json de la url especificada
     * @param url
     * @return
     */
    public static String GetJasonData(String url) {
        InputStream ips = null;
        String jsonData = null;
        String result = null;
        URL myurl = null;

        try {
            myurl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A URL that cannot be parsed ends the call here with null, before any connection is
            // opened.
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) myurl.openConnection();
            // Timeouts are in milliseconds, so connecting may take at most 5 s and each read may
            // wait at most 10 s.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(10 * 1000);
        } catch (IOException e) {
            e.printStackTrace();

        }
        //agrega la propiedad gzip al request
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // Asking for the content type sends the request, so the Accept-Encoding header above must
        // be set before this call; request properties cannot be changed once the connection is
        // made.
        String contentType = connection.getContentType();
        int length = connection.getContentLength();
        // The body counts as compressed when Content-Encoding is gzip or the type is
        // application/octet-stream. Because Accept-Encoding was set by hand, a gzip body reaches
        // this code still compressed, so it is unwrapped here with GZIPInputStream.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())
                || "application/octet-stream".equals(contentType)) {
            try {

                ips = new GZIPInputStream(connection.getInputStream());
                jsonData = readStream(ips);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {


                ips = connection.getInputStream();
                jsonData = readStream(ips);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {

            // If both reads failed before a stream was assigned, ips is null; the
            // NullPointerException is caught below and result stays null.
            ips.close();
            result = jsonData;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException nex) {
            nex.printStackTrace();

        }
        return result;
    }

    /***
     * Devuelve el contenido de la respuesta get hacia un string
     * @param is
     * @return
     */

    private static String readStream(InputStream is) {
        // The reader uses the platform default charset. Each line is appended with a trailing
        // "\n", so "a\r\nb" comes back as "a\nb\n".
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null rather than a partial body; the finally block still closes
            // the stream.
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Reliza un Post request hacia la url y agrega el contenido al webservices
     *
     * @param url:  Url del webservice
     * @param data: Informacion que se va agregar al post
     * @return String: Informacion del webservice
     */
    public static String PostData(String url, String data) {
        // Starting from an empty string means a response with no entity, or an I/O failure,
        // returns "" instead of null.
        String result = "";
        InputStream is = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();


        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("Accept", "text/xml");
        httppost.addHeader("Content-Type", "text/xml");

        try {
            StringEntity se = new StringEntity(data, "UTF-8");
            se.setContentType("text/xml");
            httppost.setEntity(se);

            HttpResponse responseBody = httpclient.execute(httppost);
            HttpEntity responseEntity = responseBody.getEntity();
            if (responseEntity != null) {

                is = responseEntity.getContent();

                responseBody.getFirstHeader("Content-Encoding");

                result = readStream(is);
                is.close();
            }
            // readStream returns null when reading fails; this turns that case into "" as well.
            if (result == null) {
                result = "";
            }

        } catch (IOException ie) {
            ie.printStackTrace();
        }
        return result;
    }


}
