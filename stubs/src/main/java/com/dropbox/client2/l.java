package com.dropbox.client2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Stand-in for the SDK's RESTUtility (obfuscated l): a(host, target, params) builds an https URL of API version 1. */
public class l
{
  public static String a(String host, String target, String[] params) throws UnsupportedEncodingException
  {
    StringBuilder url = new StringBuilder("https://" + host + ":443/1" + target);
    for (int k = 0; k + 1 < params.length; k += 2)
      url.append(k == 0 ? '?' : '&').append(URLEncoder.encode(params[k], "UTF-8")).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
    return url.toString();
  }
}
