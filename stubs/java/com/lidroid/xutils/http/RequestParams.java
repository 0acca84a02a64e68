// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils, not served by any registry): holds
// the form body parameters that util.HttpUtilHelper sends.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Form body parameters of one request, in the order they were added, and their charset.
 */
public class RequestParams {
    private final String charset;
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public String getCharset() {
        return charset;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }
}
