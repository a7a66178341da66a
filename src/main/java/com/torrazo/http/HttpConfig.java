/*
 * Holds the HTTP layer's hooks as public static fields that other code assigns and reads. Each
 * field stays null until it is set.
 */
package com.torrazo.http;

import com.torrazo.richclient.AfterHttpReceiveHandler;
import com.torrazo.richclient.BeforeHttpSubmitHandler;
import com.torrazo.richclient.GetTimeStampHandler;
import com.torrazo.richclient.HttpRequestHandler;
import com.torrazo.richclient.MarkObsoleteHandler;
import com.torrazo.richclient.SetTimeStampHandler;
import com.torrazo.richclient.remote.HttpErrorHandler;
import com.torrazo.richclient.remote.HttpResponseHandler;

/**
 * The hooks that the client installs into the HTTP layer (the client manager's and the remote session's).
 */
public class HttpConfig {
	public static BeforeHttpSubmitHandler beforeHttpSubmitHandler;
	public static AfterHttpReceiveHandler afterHttpReceiveHandler;
	public static GetTimeStampHandler getTimeStampHandler;
	public static SetTimeStampHandler setTimeStampHandler;
	public static MarkObsoleteHandler markObsoleteHandler;
	/**
	 * Each field is shared by every caller in the process, so assigning a handler replaces it for
	 * everyone.
	 */
	public static HttpRequestHandler requestHandler;
	public static HttpErrorHandler errorHandler;
	public static HttpResponseHandler responseHandler;
}
