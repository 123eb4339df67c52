/*
 * Sends blocking HTTP GET and POST requests with HttpURLConnection and returns the response body
 * as a string, or null on failure. sendGet URL-encodes a parameter map into the query string and
 * decodes the body with the charset named in the Content-Type header. It then round-trips the body
 * through fastjson, so only a JSON object body produces a result. The sentPost overloads all
 * delegate to the four-argument form, which adds optional headers, writes the data in the given
 * charset and decodes the reply with that same charset. Both use a 5-second connect and read
 * timeout and run on the calling thread.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HttpUtils
 * 第三方http的工具类
 */
public class HttpUtils {
    /**
     * Timeout in seconds; it is multiplied by 1000 below because setConnectTimeout and
     * setReadTimeout take milliseconds.
     */
    private static final int TIME_OUT = 5;

    // get请求，返回响应的JSON
    public static String sendGet(String path, Map<String, String> params) {
        // Either argument being null gives null without touching the network. An empty map still
        // sends, and the URL then ends in a bare '?' or '&'.
        if (params == null || path == null) return null;
        String result = null;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                // Only the value is URL-encoded; keys go in as given, so they must already be
                // URL-safe.
                query.append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available on Java, so this fallback of sending the key with an
                // empty value is not expected to run.
                query.append(param.getKey()).append('=')
                        .append("");
            }
        }
        String strUrl;
        if(path.lastIndexOf('?') != -1) {
            strUrl = path + "&" + query.toString();
        }else{
            strUrl = path + "?" + query.toString();
        }

        HttpURLConnection urlConnection = null;
        URL url;
        try {
            url = new URL(strUrl);
            // 只记录路径，查询参数中含有个人信息
            Log.d("jswrapper", "showInterstitialAD url" + path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIME_OUT * 1000);
            urlConnection.setReadTimeout(TIME_OUT * 1000);
            InputStream inputStream = urlConnection.getInputStream();
            int length = -1;
            String type = urlConnection.getContentType();
            System.out.println(type);
            String encoding = null;
            // Everything after "charset=" is taken as the encoding, so "application/json;
            // charset=utf-8" gives "utf-8". Without a charset the body is decoded as UTF-8 below.
            if(null != type && type.contains("charset=")) {
                encoding = type.substring(type.indexOf("charset=") + 8);
            }
            byte[] bytes = new byte[1024];
            length = inputStream.read(bytes, 0, bytes.length);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Copies the body in 1 KB chunks until read returns -1 at end of stream.
            while (length != -1) {
                bao.write(bytes, 0, length);
                length = inputStream.read(bytes, 0, bytes.length);
            }

            // 返回服务器返回的数据
            String responseText = new String(bao.toByteArray(),
                    encoding == null ? "UTF-8" : encoding);

            // A body that is not a JSON object makes this throw into the catch, leaving result
            // null.
            result = JSONObject.parseObject(responseText).toJSONString();
            bao.close();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on both success and failure so the connection is released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Shortcut overloads: a missing charset defaults to UTF-8 and missing headers to none.
     */
    public static String sentPost(String path, String data) {
        return sentPost(path, data, "UTF-8", null);
    }

    public static String sentPost(String path, String data, String charset) {
        return sentPost(path, data, charset, null);
    }

    public static String sentPost(String path, String data, Map<String, String> headers) {
        return sentPost(path, data, "UTF-8", headers);
    }

    //发送post请求
    public static String sentPost(String path, String data, String charset,
                               Map<String, String> headers) {
        // Each step that can fail prints the stack trace and returns null instead of throwing, so
        // null is the caller's only failure signal.
        URL url = null;
        HttpURLConnection con;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (con == null) {
            return null;
        }
        con.setDoOutput(true);
        con.setConnectTimeout(TIME_OUT * 1000);
        con.setReadTimeout(TIME_OUT * 1000);
        con.setUseCaches(false);
        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        }

        // addRequestProperty appends a value rather than replacing any existing value for the same
        // key.
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> head = iterator.next();
                con.addRequestProperty(head.getKey(), head.getValue());
            }
        }
        OutputStream out;
        try {
            // Opening the output stream connects and sends the headers, so every header must be
            // added before this point.
            out = con.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // The body is encoded with charset; data must be non-null.
            out.write(data.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        InputStream in;
        try {
            in = con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        int size;
        try {
            // available() only estimates the bytes ready to read and is used just to size the
            // buffer. A result of 0 falls back to 1024 bytes, and the loop below reads to end of
            // stream either way.
            size = in.available();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (size == 0) {
            size = 1024;
        }

        byte[] responseByte = new byte[size];

        int length;
        try {
            length = in.read(responseByte, 0, responseByte.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        while (length != -1) {
            bao.write(responseByte, 0, length);
            try {
                length = in.read(responseByte, 0, responseByte.length);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            // The response is decoded with the same charset used for the request body, not one
            // taken from the Content-Type header.
            return new String(bao.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releases the connection and the buffer whether decoding succeeded or not.
            if (con != null) {
                con.disconnect();
            }

            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
