/*
 * Keeps one client session with a remote application server and carries every client request to it
 * over HTTP. The constructor derives serverUrl from the application URI and requester, and
 * handshake() runs two handshake requests, stores the context group id, server key, timeout and
 * cache settings, then sends the initial request. sendRequest builds a body from pending data,
 * offline logs and changes and hands it to sendMessageToServer. That call passes through
 * fetchString, requestBytes and requestBytesWithClient, which normalizes the URL and calls
 * HttpManager.execute. Failures come back as RemoteException and go to handleRequestError, which
 * sets connectionStatus and decides whether the request is retried, aborted or rethrown. The
 * session counter, context group id, cachedResults and offlineBuffer are shared by all of these
 * paths.
 */
package com.torrazo.richclient.remote;

import android.net.Uri;
import android.util.Xml;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.http.HttpConfig;
import com.torrazo.http.HttpException;
import com.torrazo.http.HttpFetcher;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.ClientSource;
import com.torrazo.richclient.OfflineBuffer;
import com.torrazo.richclient.RequestScope;
import com.torrazo.richclient.RequestType;
import com.torrazo.richclient.ServerConnectionBase;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.richclient.cache.CacheSettings;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.commands.ClientToServer.CommandBatch;
import com.torrazo.richclient.commands.ClientToServer.CommandItem;
import com.torrazo.richclient.communications.CommunicationsMonitor;
import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.HttpRequestOptions;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.local.application.DataSources.Converter.ConvertException;
import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.richclient.serverinnerclasses.HandshakeResponse;
import com.torrazo.richclient.serverinnerclasses.XmlErrorParser;
import com.torrazo.richclient.sources.SourceException;
import com.torrazo.richclient.sources.SourceManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.richclient.tasks.TaskResultHandler;
import com.torrazo.richclient.util.Base64;
import com.torrazo.richclient.util.Cryptor;
import com.torrazo.richclient.util.Dispatcher;
import com.torrazo.richclient.util.FileUtils;
import com.torrazo.richclient.util.RequestParams;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.util.ServerCredentials;
import com.torrazo.util.Assert;
import com.torrazo.util.ClientState;
import com.torrazo.util.ConnectionStatus;
import com.torrazo.util.DeviceInfo;
import com.torrazo.util.LogLevel;
import com.torrazo.util.Logger;
import com.torrazo.util.MessageKeys;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

import junit.framework.AssertionFailedError;
import lombok.SneakyThrows;

/**
 * Lazily created singleton; serverUrl and sessionCounter are fields of ServerConnectionBase that
 * this class assigns and reads.
 */
public class RemoteServerSession extends ServerConnectionBase {
  /**
   * Entered and exited around every HTTP call in requestBytesWithClient; the exit sits in a
   * finally block, so each call pairs them even when the request fails.
   */
  private final RequestGuard requestGuard = new RequestGuard(this);
  /**
   * Built by the first getInstance call and cleared by resetInstance, after which the next
   * getInstance builds a new session and reads the application URI again.
   */
  private static RemoteServerSession instance = null;
  private RemoteListener listener;
  /**
   * Maps a fetched name to its resolved value for resolveCommandValue; this class only reads and
   * removes entries and hands the table out through getCachedResults.
   */
  private Hashtable cachedResults;
  /**
   * Set to SUCCESS after each handled response and to an error status by updateStatusFromError;
   * sendRequest sends nothing while it is UNSYNCHRONIZED_META_DATA.
   */
  private ConnectionStatus connectionStatus;
  /**
   * Created in flushPendingLogs when activity-monitor logging is on; sendRequest appends its
   * content to the next non-initial request and clears it once a response arrives.
   */
  private OfflineBuffer offlineBuffer;
  /**
   * Taken from the handshake response; checkLocalMetaData compares it with the local database
   * file's modified-date text, and writeSessionFile stamps that file's time from it.
   */
  private String serverKey;
  /**
   * Updated with Assert.now() after each successfully decoded response; isSessionTimedOut measures
   * elapsed time from it.
   */
  private long lastResponseTime;

  private RemoteServerSession() {
    String port;
    serverUrl = null;

    Uri appUri = ClientManager.getInstance().getApplicationUri();
    // Uri.getPort returns -1 when the URI has no port, which yields an empty port text; otherwise
    // the port becomes a ":<port>" suffix.
    port = appUri.getPort() == -1 ? "" : ":" + appUri.getPort();

    String requester = ClientManager.getInstance().getRequester();

    // An application URI with an empty host leaves serverUrl null, which sendMessageToServer
    // reports as an unknown server and answers with ABORT.
    if (appUri.getHost().length() > 0) {
      // A requester that already is a full URL is used as is.
      if (requester != null && StringHelper.startsWith(requester, "http"))
        serverUrl = requester;
      else {
        serverUrl = appUri.getScheme() + "://" + appUri.getHost() + port;
        if (!serverUrl.endsWith("/") && requester != null && !requester.startsWith("/")) {
          serverUrl += "/";
        }
        serverUrl += requester;
      }
    }
    // The cache starts empty for each new instance, so resetInstance also discards every resolved
    // value.
    cachedResults = new Hashtable();
    HttpManager.getInstance();
    // Replaces the global HttpConfig handlers with ones bound to this instance; the returned
    // HttpManager on the line before is not kept.
    installHttpHandlers();
  }

  /**
   * Handles an error of a request and returns how the request should go on.
   *
   * @param e error object
   * @return the result of the error
   * @throws RemoteException when the client is not executing
   */
  @SneakyThrows
  private RequestResult handleRequestError(RemoteException e) {
    // Every normal return except the RETRY return below yields ABORT.
    RequestResult rc = RequestResult.ABORT;
    // Callers must be in the remote-busy state; sendMessageToServer and recoverFromConverterError
    // both check isRemoteBusy before calling.
    Assert.assertTrue(ClientManager.getInstance().isRemoteBusy());

    // While client logs are being sent the error is dropped: no status change, no dialog, no
    // rethrow, and ABORT is returned, so a failed log upload leaves the running program untouched.
    if (ClientManager.getInstance().getState() != ClientState.HANDELING_LOGS)
    {
      // Code -197 maps to UNAVAILABLE_CONTEXT: the context group id becomes -1 and the counter 0,
      // so buildTasksPayload sends the task tree again. Code -271 maps to UNSYNCHRONIZED_META_DATA
      // and clears the local metadata.
      if (e.getErrorCode() == -197) {
        ClientManager.getInstance().setContextGroupId(-1L);
        resetSessionCounter();
      } else if (e.getErrorCode() == -271)
        LocalDatabase.getInstance().resetMetaData();

      // The status is set before the monitor is notified; from now on sendRequest aborts all tasks
      // instead of sending when the status is UNSYNCHRONIZED_META_DATA.
      updateStatusFromError(e);
      ((CommunicationsMonitor)ClientManager.getInstance().getService(CommunicationsMonitor.class)).onRequestStart();

      // Only an executing client retries or reports. A lost context while tasks are still active
      // yields RETRY, and sendRequest then resends with the context and counter reset above.
      if (ClientManager.getInstance().getState() == ClientState.EXECUTING) {
        if (e.getErrorCode() == -197 && !TaskManager.getInstance().isIdle())
          return RequestResult.RETRY;
        else {
          // The error is shown only when HTTP logging is enabled in the settings: a message
          // starting with "<HTML" is shown as a page, anything else in an error dialog.
          if (HttpManager.getInstance().getSettings().isLogEnabled()) {
            String title = ClientManager.getInstance().translate(MessageKeys.TITLE);
            if (e.getMessage().startsWith("<HTML"))
              ClientManager.getInstance().showHtmlMessage(e.getMessage());
            else
              FormBridge.showError(null, title, e.getMessage(), 16);
          }
          TaskManager.getInstance().finishExecution();
        }
      }
      // Sends the synchronization event to the main program unless the client is still
      // initializing.
      postSynchronizationEvent();

      // The state is read again here, after the calls above. Outside EXECUTING, for example during
      // the handshake, the exception reaches the caller; @SneakyThrows lets the checked
      // RemoteException pass without a throws clause.
      if (ClientManager.getInstance().getState() != ClientState.EXECUTING)
        throw e;

    }
    return rc;
  }

  public static String normalizeUrl(String url, long sessionCount) {
    Uri uri = Uri.parse(url);
    try {
      // The scheme check only logs: the AssertionFailedError is caught and printed, so a URL with
      // any other scheme is still rebuilt and returned.
      Assert.assertTrue(uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("file"));
    } catch (AssertionFailedError e) {
      e.printStackTrace();
    }
    StringBuilder buffer = new StringBuilder(uri.getScheme() + "://");
    // encode host part
    buffer.append(HttpFetcher.encode(uri.getHost(), Xml.Encoding.UTF_8));
    // add port if needed
    int port = uri.getPort();
    if (port != -1)
      buffer.append(":" + String.valueOf(port));
    // rebuild the path part
    String path = uri.getPath();
    if (!path.startsWith("/")) {
      buffer.append("/");
    }
    String segments[] = path.split(Pattern.quote("/"), -1);
    for (int i = 0; i < segments.length; i++) {
      buffer.append(segments[i] + "/");
    }
    path = buffer.toString();
    path = path.substring(0, path.length() - 1);
    if(path.endsWith("/")){
      path = path.substring(0, path.length() - 1);
    }
    path = path.replace("\\+", "%20");
    String query = "";
    if (uri.getQuery() != null) {
     // The already encoded query is used, so escaped characters are not encoded a second time.
     query = "?"+ uri.getEncodedQuery();
     int ctxPosition = uri.getEncodedQuery().indexOf("CTX=&");
     if ( ctxPosition > -1) {
        // fill in the context group and the session counter after an empty CTX
        int index = ctxPosition + "CTX=&".length()-1;
        query = "?" + StringHelper.replaceFrom(uri.getEncodedQuery(), index, String
          .format("%s&%s%d", String.valueOf(ClientManager.getInstance().getContextGroupId()), "SESSION=", sessionCount));
      }
    }
    return (path + query);
  }

  /**
   * Values are appended without encoding. Example: session "12", group "12" and counter -1 give
   * serverUrl + "?RICHCLIENT=Y&UTF8TRANS=Y&CTX=12&SESSION=-1&CTXGROUP=12".
   */
  private String buildRequestUrl(String sessionInfo, String contextGroup, long sessionCounter) {
    StringBuilder sb = new StringBuilder();

    sb.append(serverUrl);
    sb.append("?RICHCLIENT=Y");
    sb.append("&UTF8TRANS=Y");
    sb.append("&CTX=" + sessionInfo);
    sb.append("&SESSION=" + sessionCounter);
    sb.append("&CTXGROUP=" + contextGroup);
    return sb.toString();
  }

  /**
   * Send a request message to the server. Server's response is expected to hold a xml list
   * representing MGData.
   *
   * @param url the server url
   * @param body request data to be sent to server
   * @param type the type of the request
   * @param outRequestResult receives the request result, used with the retry flag
   * @return the response text (only/if received from the server)
   * @throws RemoteException
   */
  @SneakyThrows
  private String sendMessageToServer(String url, String body, RequestType type, ValueHolder outRequestResult) {
    String response = null;
    String encodedData;

    // With no server URL, nothing is sent and null comes back with ABORT; sendRequest then skips
    // all response processing.
    if (null == url) {
      Logger.getInstance().info("in sendMsgToSrvr() unknown server");
      outRequestResult.value = RequestResult.ABORT;
    } else {
      // Other request types prefix the encoded body with session parameters; with a null body,
      // includeSessionHeader is false, so no "&SESSION=…&DATA=" tail is added. Handshake requests
      // carry everything in the URL.
      if (type != RequestType.HANDSHAKE) {
        // Encode request (not needed for handshake requests)
        encodedData = buildSessionParams(body != null, type == RequestType.INITIAL);
        encodedData += HttpFetcher.encode(body, Xml.Encoding.UTF_8);
      } else {
        encodedData = null;
      }

      try {
        if (Logger.getInstance().isDebugEnabled())
          Logger.getInstance().info("MESSAGE TO SERVER:\n URL: {0}\n BODY: {1}", url, encodedData);
        // fetchString goes through requestBytes and requestBytesWithClient, which normalizes the
        // URL and turns any failure into a RemoteException caught below.
        response = fetchString(url, encodedData);
        // A non-HTML reply is cut to start at the MGDATA root only when the marker comes after
        // position 0. Example: "x\n<xml id=…" keeps the text from index 2, and a reply without the
        // marker is kept whole.
        if (!StringHelper.startsWith(response, "<HTML")) {
            // keep only the xml part of the response
            int startIndex = response.indexOf("<xml id=\"MGDATA\">");
            if (startIndex > 0) {
                response = response.substring(startIndex);
            }
        }

        Logger.getInstance().info("MESSAGE FROM SERVER: " + response, new Object[0]);
        // Decode the response
        if (type == RequestType.HANDSHAKE || (response.length() > 0 && ClientManager.getInstance().shouldScrambleMessages()) && !response.equals("<xml id=\"MGDATA\">\n</xml>")) {
            // a handshake response is expected to be scrambled
            if (type == RequestType.HANDSHAKE) {
                // A handshake reply must be non-empty and must not start with '<', since it is
                // decoded right below.
                Assert.assertTrue(response.length() > 0 && response.charAt(0) != '<');
            }
            // By operator precedence, a handshake reply is always decoded. Other replies are
            // decoded only when scrambling is on, the reply is non-empty and it is not the empty
            // MGDATA envelope.
            response = decodeResponse(response);
        }

        Logger.getInstance().debug("MESSAGE FROM SERVER: (size = " + response.length() + ")" + DeviceInfo.LINE_SEPARATOR + response);
        // Success bookkeeping happens only after decoding succeeds: timestamp, monitor
        // notification, HANDLED and SUCCESS.
        lastResponseTime = Assert.now();
        ((CommunicationsMonitor)ClientManager.getInstance().getService(CommunicationsMonitor.class)).onResponseReceived();
        outRequestResult.value = RequestResult.HANDLED;
        setConnectionStatus(ConnectionStatus.SUCCESS);
      } catch (RemoteException e) {
        // On failure, response stays as it was and the result starts as ABORT. A busy client lets
        // handleRequestError pick ABORT or RETRY, or rethrow; otherwise the exception goes to the
        // caller, as during the handshake.
        outRequestResult.value = RequestResult.ABORT;

        if (ClientManager.getInstance().isRemoteBusy())
          outRequestResult.value = handleRequestError(e);
        else
          throw e;
      }
    }
    return response;
  }

  /**
   * Builds the form-encoded prefix that sendMessageToServer puts before the encoded body. Example:
   * context 42, counter 3, a non-initial request with a body gives
   * "RICHCLIENT=Y&CTX=42&SESSION=3&DATA=".
   */
  private String buildSessionParams(boolean includeSessionHeader, boolean isInitialRequest) {
    String strData = "RICHCLIENT=Y&CTX=" + ClientManager.getInstance().getContextGroupId();

    // add arguments and environment vars on initial request
    if (isInitialRequest) {
      String arguments = ClientManager.getInstance().getArguments();
      if (arguments != null) {
        strData += "&arguments=";
        // Splits on commas not preceded by a backslash. Example: "a\,b,-Cc" gives "a\,b", which
        // gets the -A prefix, and "-Cc", which keeps its own. Each part is URL-encoded, with the
        // prefix left outside the encoding, and the parts are joined by commas.
        String args[] = arguments.split("(?<!\\\\),");
        String encodedArgs = "";
        for (int i = 0; i < args.length; i++) {
          String arg = args[i];
          // arguments are values, client is responsible to encode them

          // Add the -A prefix only if one of the allowed prefixes is not already in place.
          String prefix = "";
          if (!arg.startsWith("-A") && !arg.startsWith("-C") && !arg.startsWith("-N") && !arg.startsWith("-D") && !arg.startsWith("-L") && !arg.startsWith("-U")) {
            prefix = "-A";
          }
          encodedArgs += prefix + HttpFetcher.encode(arg, Xml.Encoding.UTF_8);
          if (i + 1 < args.length) {
            encodedArgs += ",";
          }
        }
        strData += encodedArgs;
      }

      // environment vars
      String envVars = ClientManager.getInstance().getEnvVars();
      if (!StringHelper.isEmpty(envVars)) {
        // Each listed name becomes a parameter whose value is the matching device property;
        // neither the name nor the value is encoded here.
        String prms[] = envVars.split(Pattern.quote(","), -1);
        for (int i = 0; i < prms.length; i++) {
          strData += "&" + prms[i] + "=" + DeviceInfo.getDeviceProperty(prms[i]);
        }
      }

      // append any extra params set to the HTTP settings
      HttpManager httpManager = HttpManager.getInstance();
      Assert.assertTrue(httpManager != null);
      // Extra HTTP parameters are appended exactly as configured.
      if (!StringHelper.isEmpty(httpManager.getExtraParams()))
        strData += "&" + httpManager.getExtraParams();

      // send global parameters only on initial request
      String globalParams = ClientManager.getInstance().getGlobalParams();
      if (globalParams != null) {
          // Only '+' is escaped, as %2B; the rest of the global parameters are appended as they
          // are.
          strData += "&globalparams=" + globalParams.replace("+", "%2B");
      }
    } else if (getSessionCounter() == 0) {
      // A non-initial request sent while the counter is still 0 adds this flag and the encoded
      // application name.
      strData += "&OFFLINERCINITIALREQUEST=Y";

      strData += "&appname=" + HttpFetcher.encode(ClientManager.getInstance().getAppName(), Xml.Encoding.UTF_8);
    }

    // If we need to add the session header to the parameters string do it now.
    if (includeSessionHeader) {
      // DATA= must end the string, because sendMessageToServer appends the encoded body directly
      // after it.
      strData += "&SESSION=" + getSessionCounter() + "&DATA=";
    }

    return strData;
  }

  /**
   * Called by requestBytesWithClient only when HttpManager.execute set the unAuthorized flag. It
   * turns recognizable error bodies into RemoteException; any other content returns normally and
   * the raw bytes go back to the caller.
   */
  @SneakyThrows
  private void checkServerResponse(byte[] bytes) {
    String response = null;
    try {
      // try a decoded version
      response = new String(bytes, 0, bytes.length, HttpFetcher.charsetOf(Xml.Encoding.UTF_8));
      Logger.getInstance().info("MESSAGE FROM SERVER: " + response, new Object[0]);
      // If decodeResponse throws, response keeps the plain UTF-8 text read above, so unscrambled
      // error bodies are still checked.
      response = decodeResponse(response);
    } catch (Exception e) {
      // decoding is expected to be successful only if the content is really scrambled.
    }

    // A "<xmlerr" body yields the parsed message and code, which updateStatusFromError later maps;
    // an HTML body becomes the message itself; "EXCEPTION" becomes a translated text followed by
    // serverUrl.
    if (response.startsWith("<xmlerr")) {
      XmlErrorParser errorParser = new XmlErrorParser(this, response);
      throw new RemoteException(errorParser.getErrorMessage(), errorParser.getErrorCode());
    } else if (StringHelper.startsWith(response, "<HTML"))
      throw new RemoteException(response);
    
    else if (response.equals("EXCEPTION"))
      throw new RemoteException(ClientManager.getInstance().translate(MessageKeys.SERVER_EXCEPTION)
          + DeviceInfo.LINE_SEPARATOR + DeviceInfo.LINE_SEPARATOR + serverUrl + DeviceInfo.LINE_SEPARATOR);
  }


  /**
   * Resets the data store, sources and fallback in every case. Only a busy client shows the
   * details, clears the log buffer, and goes through handleRequestError with -271 so the status
   * becomes UNSYNCHRONIZED_META_DATA. It returns true then, so handshake ends normally;
   * handleRequestError can still throw when the client is not executing.
   */
  private boolean recoverFromConverterError(ConvertException ex) {
    boolean rc = false;

    Logger.getInstance().info(ex.getMessage());
    ClientManager.getInstance().getLocalStore().getDataStore().reset();
    SourceManager.getInstance().clear();
    ClientManager.getInstance().getLocalStore().setFallback(null);
    if (ClientManager.getInstance().isRemoteBusy()) {
      // Display the error to the user
      FormBridge.showError(null, ClientManager.getInstance().translate(MessageKeys.TITLE), ex.getDetails(), 16);
      // clean the logs buffer
      ClientManager.getInstance().getLocalStore().getBuffer().clear();
      handleRequestError(new RemoteException(ex.getMessage(), -271));
      rc = true;
    }
    return rc;
  }

  /**
   * Same parameters as buildRequestUrl plus RCAUTHENTICATIONREQUEST=Y; handshake appends USERNAME
   * to it when it has credentials.
   */
  private String buildAuthenticationUrl(String session, String contextGroup, long sessionCounter) {
    StringBuilder sb = new StringBuilder();

    sb.append(serverUrl);
    sb.append("?RICHCLIENT=Y");
    sb.append("&UTF8TRANS=Y");
    sb.append("&CTX=" + session);
    sb.append("&SESSION=" + sessionCounter);
    sb.append("&CTXGROUP=" + contextGroup);
    sb.append("&RCAUTHENTICATIONREQUEST=Y");

    return sb.toString();

  }

  /**
   * Sets the session counter
   *
   */
  private void setSessionCounter(long count) {
    // Performs no checks; updateSessionCounter keeps the rule that each new value follows the
    // current one.
    sessionCounter = count;
  }

  /**
   * set connection status based on the error code
   */
  private void updateStatusFromError(RemoteException e) {
    ConnectionStatus newStatus;

    // The default case separates transport failures from server refusals. requestBytesWithClient
    // wraps a non-RemoteException with its cause, or with itself when there is none, so a bare
    // HttpException ends up as INACCESSIBLE_WEB_SERVER.
    switch (e.getErrorCode()) {
      case -197:
        newStatus = ConnectionStatus.UNAVAILABLE_CONTEXT;
        break;

      case -271:
        newStatus = ConnectionStatus.UNSYNCHRONIZED_META_DATA;
        break;

      case -272:
        newStatus = ConnectionStatus.INVALID_DEPLOYMENT_MODE;
        break;

      default:
        // determine if problem is in the WEBSERVER or the MGRPC listener
        if (e.getCause() != null && e.getCause() instanceof HttpException) {
          newStatus = ConnectionStatus.INACCESSIBLE_WEB_SERVER;
        } else {
          newStatus = ConnectionStatus.REQUEST_NOT_SERVERD_BY_SERVER;
        }
        break;
    }

    setConnectionStatus(newStatus);
  }

  /**
   * This method sends notication to the server about the incompatibility situation. this situation
   * means that the local database table structures are not compatible with sources
   *
   * @param sessionInfo
   *          session information
   * @param contextGroup
   *          context group for which the issue has been deteceted
   * @throws SourceException
   *           exception that will be thrown.
   */
  private void reportIncompatibleTables(String sessionInfo, String contextGroup) throws SourceException {
    // The counter is set to -1 before the URL is built, so the request carries SESSION=-1, and it
    // stays -1 afterwards; updateSessionCounter accepts -1 only in that state.
    setSessionCounter(-1);
    String strUrl = buildRequestUrl(sessionInfo, contextGroup, getSessionCounter());
    Logger.getInstance().info("Local database table structures incompatible with sources. Close context %1$s", "request : " + strUrl);
    try {
      // Request the server to close the context. Ignore any result or error we get from the
      // server.
      ValueHolder response = new ValueHolder(null);
      // Sent as HANDSHAKE so no session-parameter prefix is added; a RemoteException is ignored
      // and the method goes on to throw.
      String serverMessageResponse = sendMessageToServer(strUrl, null, RequestType.HANDSHAKE, response);
      Logger.getInstance().info("Local database table structures incompatible with sources. Close context %1$s", "response : " + serverMessageResponse);
    } catch (RemoteException re) {
      // ignore
    }

    String errMsg = ClientManager.getInstance().translate(MessageKeys.SOURCES_INCOMPATIBLE);
    // The method ends with this exception on every path; handshake calls it whenever the source
    // configuration is enabled, and the SourceException ends the handshake unchanged.
    throw new SourceException(errMsg, null /* config */);
  }

  @SneakyThrows
  private void writeSessionFile(String response) {
    ClientTask rootTask = TaskManager.getInstance().getRootTask();
    // Only a refreshing root task gets the parameters built; otherwise nothing happens.
    if (rootTask != null && rootTask.isRefreshing()) {
      CacheSettings cacheSettings = CacheManager.getSettings();
      RequestParams params = new RequestParams();

      params.put("FileVersion", String.valueOf(1));

      // Is the encryption of response files disabled?
      if (cacheSettings.isEncryptionDisabled())
        params.put("DisableEncryption", "Y");

      // Is the encryption of response files enabled?
      else if (cacheSettings.isEncryptionEnabled()) {
        Assert.assertTrue(cacheSettings.getEncryptionKey() != null);
        // The key bytes are read as ISO-8859-1, so each byte maps to exactly one character before
        // Cryptor.encrypt.
        params.put("EncryptionKey", Cryptor.encrypt(new String(cacheSettings.getEncryptionKey(), 0, cacheSettings.getEncryptionKey().length, HttpFetcher.charsetOf(Xml.Encoding.ISO_8859_1))));
      }

      // SecureMessages
      params.put("SecureMessages", ClientManager.getInstance().shouldScrambleMessages() ? "Y" : "N");

      // Keeps only the part of the response that XmlReader.extractElement selects for "dataview"
      // and "eventsqueue".
      String initialResponse = com.torrazo.util.Xml.XmlReader.extractElement(response, "dataview", "eventsqueue");
      // Unless encryption is disabled, including when neither flag is set, the text is scrambled
      // with Cryptor, encrypted with the cache settings over its UTF-8 bytes, Base64-encoded and
      // read back as ASCII.
      if (cacheSettings.isEncryptionDisabled()) {
        initialResponse = "<![CDATA[\n" + initialResponse + "\n]]>";
      } else {
        // encrypt the initial response
        initialResponse = Cryptor.encrypt(initialResponse);
        byte[] encryptedInitialResponse = cacheSettings.encrypt(initialResponse.getBytes(HttpFetcher.charsetOf(Xml.Encoding.UTF_8)));
        encryptedInitialResponse = Base64.encodeBytes(encryptedInitialResponse);

        initialResponse = new String(encryptedInitialResponse, 0, encryptedInitialResponse.length, HttpFetcher.charsetOf(Xml.Encoding.US_ASCII));
      }
      params.put("InitialResponse", initialResponse);

      String filePath = LocalDatabase.getInstance().getFilePath();
      params.setFilePath(filePath);

      // Stamps the file time from serverKey, which is the text checkLocalMetaData compares on the
      // next handshake.
      if (serverKey != null) {
        FileUtils.setModifiedTimeFromString(filePath, serverKey);
      }
    }
  }

  public static RemoteServerSession getInstance() {
    // The first call builds the instance under the class lock; the second null check stops two
    // threads from each creating one.
    if (instance == null) {
      synchronized (RemoteServerSession.class) {
        if (instance == null)
          instance = new RemoteServerSession();
      }
    }
    return instance;
  }

  public static void resetInstance() {
    // The next getInstance builds a fresh session, which installs new HTTP handlers and starts
    // with an empty cache.
    if (instance != null)
      instance = null;
  }

  /**
   * @return true if protocol in URL is "HTTPS".
   */
  private boolean isHttps() {
    // Feeds the EncryptionKey flag in the handshake arguments and the Aq command built in
    // buildMetaDataPayload.
    return StringHelper.startsWith(serverUrl, "https");
  }

  private void sendInitialRequest() throws ConvertException {
    // INITIAL makes buildSessionParams add arguments, environment variables, extra parameters and
    // global parameters.
    sendRequest(RequestScope.TASKS_AND_COMMANDS, RequestType.INITIAL, null);
  }

  /**
   * Builds the xml of the tasks tree, sent only while the context is unknown.
   */
  private String buildTasksPayload() {
    StringBuilder strbData = new StringBuilder();

    // Returns an empty string while the context group is known, so the concatenation in
    // sendRequest adds nothing; otherwise the tasks of cancel state 0 are walked through
    // getNextTask until it returns null.
    if (ClientManager.getInstance().getContextGroupId() == -1L) {
      TaskCancelState taskCancelState = TaskManager.getInstance().getTaskCancelState(0);
      ClientTask task = taskCancelState.getTaskAt(0);

      while (task != null) {
        task.appendXml(strbData);
        task = taskCancelState.getNextTask(task.getFromStartValue());
      }

      if (ClientManager.getInstance().shouldScrambleMessages()) {
        String encodedPayload = Cryptor.encrypt(strbData.toString());
        strbData = new StringBuilder(encodedPayload);
      }

      // The envelope tags go around the scrambled text, so they stay readable when scrambling is
      // on.
      strbData.insert(0, "<xml id=\"MGDATA\">");
      strbData.append("</xml>");
    }

    return strbData.toString();
  }

  /**
   * Builds and returns the offline local MetaData request to be sent to the Magic xpa server.
   */
  private String buildMetaDataPayload() {
    CommandBatch cmdBatch;

    // Only valid in LOCAL mode; a known context sends an A command, and an unknown one (id -1)
    // sends an Aq command built from the non-empty source cache entries.
    Assert.assertTrue(ClientMode.getMode() == ClientSource.LOCAL);
    if (ClientManager.getInstance().getContextGroupId() != -1L) {
      // the context is known
      cmdBatch = ClientToServerCommandFactory.createACommand();
    } else {
      Hashtable mdTblOutputEntries = SourceManager.getInstance().getCache().getEntries();

      Assert.assertTrue(mdTblOutputEntries != null && mdTblOutputEntries.size() > 0);

      cmdBatch = ClientToServerCommandFactory.createAqCommand(mdTblOutputEntries, isHttps());
    }

    StringBuilder strbData = new StringBuilder(cmdBatch.toXml());

    if (ClientManager.getInstance().shouldScrambleMessages()) {
      String encodedPayload = Cryptor.encrypt(strbData.toString());
      strbData = new StringBuilder(encodedPayload);
    }

    strbData.insert(0, "<xml id=\"MGDATA\">");
    strbData.append("</xml>");

    return strbData.toString();
  }

  private void postSynchronizationEvent() {
    ClientTask currentTask;
    // Climbs parents from the event manager's root task until reaching the main program and
    // dispatches event code 569 to it; nothing is sent while initializing.
    if (ClientManager.getInstance().getState() != ClientState.INITIALIZING) {
      currentTask = ClientManager.getInstance().getEventManager().getTaskHolder().getRootTask();
      while (!currentTask.isMainProgramValue())
        currentTask = currentTask.getParentTaskOf();

      EventHandler2 e = new EventHandler2(currentTask, false);
      e.setCode(569);
      ClientManager.getInstance().getEventManager().dispatch(e, false);
    }
  }

  /**
   * Make sure that the local data (meta data & version of the application) matches those of the
   * application.
   *
   * @throws UnsupportedEncodingException
   */
  private void checkLocalMetaData() throws UnsupportedEncodingException {
    Assert.assertTrue(LocalDatabase.getInstance().isOpen());
    LocalDatabase.getInstance().load();

    String version = LocalDatabase.getInstance().getVersion();
    String filePath = LocalDatabase.getInstance().getFilePath();

    // By precedence, the file is deleted when its stored version differs from the program name, or
    // when a non-null serverKey differs from the file's modified-date text.
    if (!ClientManager.getInstance().getPrgName().equals(version) || serverKey != null && !serverKey.equals(FileUtils.getModifiedDateText(filePath))) {
      FileUtils.deleteFile(filePath);
    }
  }

  /**
   * Sends all pending client logs to the server
   *
   * @return Whether the operation was successful
   */
  private boolean sendClientLogs() {
    StringBuilder clientLogBuffer = new StringBuilder(1000);
    Dispatcher dis = Dispatcher.getInstance();

    // For each offline log file, the stored buffer is loaded into the dispatcher, wrapped by
    // buildClientLogXml, and the file's text is appended after that envelope.
    for (Iterator<String> offlineFileIter = OfflineBuffer.keys(); offlineFileIter.hasNext();) {
      String offlineFile = offlineFileIter.next();
      dis.setCurrent(OfflineBuffer.load(offlineFile));
      clientLogBuffer.append(buildClientLogXml().append(FileUtils.readFile(offlineFile)));
    }
    String rc;
    ClientState savedState = ClientManager.getInstance().getState();

    try {
      // HANDELING_LOGS makes handleRequestError drop any failure; the saved state is restored in
      // finally even on exceptions.
      ClientManager.getInstance().setState(ClientState.HANDELING_LOGS);
      ValueHolder requestResult = new ValueHolder(null);
      rc = sendMessageToServer(serverUrl, clientLogBuffer.toString(), RequestType.NORMAL, requestResult);
    } catch (Exception ce) {
      rc = null;
    } finally {
      ClientManager.getInstance().setState(savedState);
    }
    // True only when some response came back; a null from an unknown server or any exception gives
    // false, and sendRequest then keeps the log files.
    return rc != null;
  }

  /**
   * Delete all pending client log files
   */
  private static void deleteLogFiles() {
    String offlineFile;

    // Deletes every file OfflineBuffer.keys lists; no other buffers are cleared.
    for (Iterator<String> iter = OfflineBuffer.keys(); iter.hasNext();) {
      offlineFile = iter.next();
      FileUtils.deleteFile(offlineFile);
    }
  }

  /**
   * Builds the xml tag codes and settings for client logs based on the encryption settings
   *
   * @return The tag wrapped uncompressed client logs
   */
  private static StringBuilder buildClientLogXml() {
    StringBuilder clientLogBuffer = new StringBuilder(1000);
    Dispatcher dis = Dispatcher.getInstance();

    // Unscrambled logs sit directly inside the MGDATA envelope; scrambled ones are encrypted first
    // and then wrapped, so the tags stay readable.
    if (!ClientManager.getInstance().shouldScrambleMessages()) {
      clientLogBuffer.append("<xml id=\"MGDATA\">");
      dis.appendTo(clientLogBuffer);
    } else {
      dis.appendTo(clientLogBuffer);
      String encodedPayload = Cryptor.encrypt(clientLogBuffer.toString());
      clientLogBuffer = new StringBuilder(1000);
      clientLogBuffer.append("<xml id=\"MGDATA\">" + encodedPayload);
    }

    return clientLogBuffer.append("</xml>");
  }

  /**
   * Resolves the value of a command, asking the server for values that are not cached yet.
   *
   * @param command
   * @return the resolved value, or an empty string if the server did not resolve it
   */
  public String resolveCommandValue(String command, ClientTask task, Boolean flushBeforeGet) {
    // look for the value of the command in the 'environment' variables
    String fetchedValue = ClientManager.getInstance().getEnvBuffer().lookupValue(command);

    // An empty lookup result is returned unchanged without touching the server.
    if (!StringHelper.isEmpty(fetchedValue)) {
      // Values matching the environment dictionary name, or accepted by isValidName, are returned
      // as they are; any other value is resolved through the cache.
      if (!Assert.matches(fetchedValue, ClientManager.getInstance().getEnvDictionary().getDictionaryName()) && !UniPaasBridge.isValidName(fetchedValue)) {
        // Dropping the cached entry forces the server round trip below.
        if (flushBeforeGet) {
          // If flushBeforeGet is true we want to re-get this value, so remove it from cache, so we
          // will get it again
          if (cachedResults.containsKey(fetchedValue))
            cachedResults.remove(fetchedValue);
        }

        // A missing value queues an F command on the task's command queue and sends a
        // commands-only request; the cache is then checked again.
        if (!cachedResults.containsKey(fetchedValue)) {
          // value has not been resolved, yet. Generate 'F' command and send it for resolving
          CommandItem data = ClientToServerCommandFactory.createFCommand(fetchedValue);
          task.getTaskHolder().getCommandQueue().enqueue(data);
          sendRequest(RequestScope.ONLY_COMMANDS);
        }
        // Example: "X" cached as "Y" after the request returns "Y"; if the request leaves no
        // entry, the result is an empty string.
        if (cachedResults.containsKey(fetchedValue)) {
          fetchedValue = (String)cachedResults.get(fetchedValue);
        } else {
          fetchedValue = "";
        }
      }
    }
    return fetchedValue;
  }

  @Override
  public String getValue(String command, ClientTask task, boolean flushBeforeGet) {
    String value = "";
    // The resolved value replaces command and serves both as the notification URL and as the key
    // for CacheReader.read; any failure is logged and "" is returned.
    command = resolveCommandValue(command, task, Boolean.valueOf(flushBeforeGet));
    if (!StringHelper.isEmpty(command))
    	try {
	        sendNotification(command);
	        value = CacheReader.read(command);
    	} catch (Exception e) {
    		Logger.getInstance().logException(e);
    	}
    return value;
  }

  @SneakyThrows
  public String fetchString(String url, String body) {
    // Default options from requestBytes apply; null bytes give a null string, and other bytes are
    // decoded as UTF-8.
    byte[] response = requestBytes(url, body, null, false);
    return response != null ? new String(response, 0, response.length, HttpFetcher.charsetOf(Xml.Encoding.UTF_8)) : null;
  }
  
  public void updateSessionCounter(long newSessionCount) {
    // -1 is accepted only when the counter is already -1 and changes nothing; any other value must
    // be exactly current + 1, e.g. 3 to 4, or the Assert check fails.
    if (newSessionCount == -1)
      Assert.assertTrue(getSessionCounter() == -1);
    else {
      // The new session value must follow the current one.
      Assert.assertTrue(newSessionCount == getSessionCounter() + 1);
      setSessionCounter(newSessionCount);
      Logger.getInstance().trace(String.format("Session Counter --> %d", sessionCounter), new Object[0]);
    }
  }

  @Override
  @SneakyThrows
  public void sendRequest(RequestScope scope, RequestType type, ChangeListener changeListener) {
    boolean isInitialRequest = type == RequestType.INITIAL;

    // With unsynchronized metadata nothing is sent and all tasks are aborted.
    if (getConnectionStatus() == ConnectionStatus.UNSYNCHRONIZED_META_DATA) {
      TaskManager.getInstance().abortAll();
    } else {
      String requestData;
      // A null body makes sendMessageToServer omit the SESSION and DATA tail.
      if (scope == RequestScope.NO_TASKS_OR_COMMANDS) {
        requestData = null;
      } else {
        requestData = ClientManager.getInstance().getRequestData(scope == RequestScope.TASKS_AND_COMMANDS);
        // Non-initial requests add buffered offline logs and, only when the parameter store or
        // environment buffer reports changes, a separate MGDATA envelope holding a <changes>
        // block.
        if (!isInitialRequest) {
          StringBuilder changes = new StringBuilder();
          StringBuilder data = new StringBuilder(requestData);
          // add the buffered offline logs
          if (offlineBuffer != null && !offlineBuffer.isEmpty()) {
            data.append(offlineBuffer.getContent());
          }
          changes.append(ClientManager.getInstance().getParameterStore().getChanges());
          changes.append(ClientManager.getInstance().getEnvBuffer().getChanges());
          if (changes.length() > 0) {
            changes.insert(0, "<changes>");
            StringBuilder changesXml = changes.append("</changes>");
            if (ClientManager.getInstance().shouldScrambleMessages()) {
              String encodedPayload = Cryptor.encrypt(changesXml.toString());
              changesXml = new StringBuilder(encodedPayload);
            }
            changesXml.insert(0, "<xml id=\"MGDATA\">");
            data.append(changesXml.append("</xml>"));
          }
          requestData = data.toString();
        }
      }

      String response;
      RequestResult requestResult;
      // Repeats while handleRequestError answers RETRY; the body is rebuilt on each pass, so in
      // LOCAL mode the reset context id (-1) brings back the task tree and the Aq command.
      do {
        String body = ClientMode.getMode() == ClientSource.LOCAL ? buildMetaDataPayload() + requestData + buildTasksPayload() : requestData;
        ValueHolder result = new ValueHolder(null);
        response = sendMessageToServer(serverUrl, body, type, result);
        requestResult = (RequestResult) result.value;
      } while (requestResult == RequestResult.RETRY);

      // A null response, from ABORT, skips all processing below.
      if (response != null) {
        Dispatcher.getInstance().setActive(false);
        ClientManager.getInstance().processResponse(response, TaskManager.getInstance().getCurrentData(), new TaskResultHandler(), changeListener);
        // After the initial request, pending log files are sent and deleted only if the send
        // succeeded; then cookies are persisted, and an existing data store is opened with sources
        // refreshed and saved.
        if (isInitialRequest) {
          if (ClientManager.getInstance().isActivityMonitorLogging() && OfflineBuffer.hasPendingLogs() && sendClientLogs()) {
            deleteLogFiles();
          }
          HttpManager.getInstance().getCookieManager().persist();
          if (ClientManager.getInstance().getLocalStore().getDataStore() != null) {
            ClientManager.getInstance().getLocalStore().getDataStore().open();
            SourceManager.getInstance().refresh();
            SourceManager.getInstance().save();
          }
        } else if (offlineBuffer != null && !offlineBuffer.isEmpty()) {
          offlineBuffer.clear();
        }

        // After a full request, each task with a pending start is started in iteration order.
        if (scope == RequestScope.TASKS_AND_COMMANDS) {
          TaskManager taskManager = TaskManager.getInstance();
          taskManager.startTaskIteration();
          while (true) {
            ClientTask task = taskManager.nextTask();
            if (task == null) {
              break;
            }
            if (task.hasPendingStart()) {
              task.startPending();
            }
          }
        }

        // Startup data is dropped and the initial response is offered to writeSessionFile.
        if (isInitialRequest) {
          ClientManager.getInstance().setStartupData(null);
          writeSessionFile(response);
        }
      }
    }
  }

  public void setListener(RemoteListener listener) {
    this.listener = listener;
  }

  public void setConnectionStatus(ConnectionStatus connectionStatus) {
    this.connectionStatus = connectionStatus;
  }

  public byte[] requestBytes(String requestedUrl, Object body, String cookieName, boolean setSessionCookieIfReceived) {
    // requireNonNull throws NullPointerException at once if HttpManager has no instance.
    HttpRequestOptions httpRequestOptions = new HttpRequestOptions(Objects.requireNonNull(HttpManager.getInstance()));
    // Default options use the cache and retry on error; sendNotification uses the same options
    // without retry.
    httpRequestOptions.setUseCache(true);
    httpRequestOptions.setRetryOnError(true);

    return requestBytesWithClient(requestedUrl, body, cookieName, setSessionCookieIfReceived, httpRequestOptions);
  }

  @SneakyThrows
  public byte[] requestBytesWithClient(String requestedUrl, Object body, String cookieName, boolean setSessionCookieIfReceived, HttpRequestOptions httpRequestOptions) {
    try {
      try {
        // The exit is in the outer finally, so it runs along with onRequestComplete even when
        // enter throws.
        requestGuard.enter();

        // complete relative urls
        if (requestedUrl.startsWith("/"))
          requestedUrl = ClientManager.getInstance().getProtocol() + "://" + ClientManager.getInstance().getServer() + requestedUrl;
        else if (requestedUrl.startsWith("?"))
          requestedUrl = ClientManager.getInstance().getApplicationUri() + requestedUrl;

        // Relative URLs are completed first: "/x" gets protocol and server, "?a=b" gets the
        // application URI. The result is normalized with the current counter, which fills an empty
        // CTX.
        requestedUrl = normalizeUrl(requestedUrl, getSessionCounter());
        ValueHolder unAuthorized = new ValueHolder(false);

        // execute sets unAuthorized; only then is the body inspected for error content.
        byte[] response = HttpManager.getInstance().execute(requestedUrl, body, cookieName, setSessionCookieIfReceived, true, httpRequestOptions, unAuthorized);
        // validate the response and get the error code when the request was flagged
        if ((Boolean) unAuthorized.value)
          checkServerResponse(response);
        return response;

      } catch (Exception e) {
        // RemoteExceptions are not logged at BASIC level; all other exceptions are logged with the
        // URL.
        if (!(e instanceof RemoteException) || Logger.getInstance().getLevel() != LogLevel.BASIC) {
          Logger.getInstance().logException(e, String.format("requested URL = \"%s\"", requestedUrl));
        }

        // Other exceptions are wrapped with their cause, or with themselves when there is none,
        // which updateStatusFromError inspects for HttpException.
        throw !(e instanceof RemoteException) ? new RemoteException(e.getMessage(), e.getCause() != null ? e.getCause() : e) : (RemoteException)e;
      }
    } finally {
      requestGuard.exit();
      onRequestComplete();
    }
  }

  @Override
  public byte[] fetchBytes(String command, boolean isExpression) {
    // set cookieName to null explicitly
    return requestBytes(command, null, null, isExpression);
  }

  public byte[] uploadFile(String targetName, byte[] fileData, String cookieName) {
    String encodedName, url;
    byte[] response = null;

    try {
      encodedName = HttpFetcher.encode(targetName, Xml.Encoding.UTF_8);
      // The target name is URL-encoded; context group and counter come from the current session,
      // and the URL is absolute, so requestBytesWithClient does not complete it.
      url = "?RICHCLIENT=Y&CTX=" + ClientManager.getInstance().getContextGroupId() + "&SESSION=" + getSessionCounter() + "&TARGETFILE=" + encodedName;
      url = serverUrl + url;

      response = requestBytes(url, fileData, cookieName, false);
    } catch (Exception ce) {
      Logger.getInstance().logException(ce);
    }
    return response;
  }

  /**
   * Sends the pending client logs to the server, or writes them to the offline buffer.
   */
  @Override
  public void flushPendingLogs() {
    TaskManager taskManager = TaskManager.getInstance();
    Dispatcher d = Dispatcher.getInstance();

    // Acts only with a task manager whose cancel state 0 exists and is not starting, and with a
    // non-empty dispatcher.
    if (taskManager != null && taskManager.getTaskCancelState(0) != null && !taskManager.getTaskCancelState(0).isStarting() && !d.isEmpty()) {
      StringBuilder clientLogData = buildClientLogXml();
      boolean activityMonitorLogging = ClientManager.getInstance().isActivityMonitorLogging();
      boolean offlineActivityMonitor = false;

      // Are we in offline activity monitor mode
      if (activityMonitorLogging) {
        // Create the offline buffer
        if (offlineBuffer == null) {
          // The buffer keeps the context group id that was current when it was created.
          offlineBuffer = new OfflineBuffer(ClientManager.getInstance().getContextGroupId());
        }
        // Logs go to the buffer only while activity-monitor logging is on and the buffer is not
        // ready; otherwise they are sent at once.
        if (!offlineBuffer.isReady())
          offlineActivityMonitor = activityMonitorLogging;
      }

      // Are we writing the logs to the buffer, or sending them to the server?
      if (offlineActivityMonitor)
        offlineBuffer.write(clientLogData.toString());
      else {
        // Send the logs to the server and wait for confirmation
        ClientState savedState = ClientManager.getInstance().getState();
        try {
          // As in sendClientLogs, HANDELING_LOGS makes send failures silent, and the caught
          // exception is dropped.
          ClientManager.getInstance().setState(ClientState.HANDELING_LOGS);
          ValueHolder requestResult = new ValueHolder(null);
          sendMessageToServer(serverUrl, clientLogData.toString(), RequestType.NORMAL, requestResult);
        } catch (Exception e) {
        } finally {
          ClientManager.getInstance().setState(savedState);
        }
      }
    }
  }

  public void sendNotification(String url) {
    // No retry, and responses are not logged; the bytes are discarded, while failures still come
    // back as RemoteException.
    HttpRequestOptions httpRequestOptions = new HttpRequestOptions(Objects.requireNonNull(HttpManager.getInstance()));
    httpRequestOptions.setUseCache(true);
    httpRequestOptions.setRetryOnError(false);
    httpRequestOptions.setLogResponses(false);

    requestBytesWithClient(url, null, null, false, httpRequestOptions);
  }

  public ConnectionStatus getConnectionStatus() {
    return connectionStatus;
  }

  public Hashtable getCachedResults() {
    return cachedResults;
  }

  public RemoteListener getListener() {
    return listener;
  }

  public void resetSessionCounter() {
    // Called when code -197 drops the context, so the next request starts counting from 0.
    sessionCounter = 0;
    Logger.getInstance().trace(String.format("Session Counter --> %d", sessionCounter), new Object[0]);
  }

  public boolean handshake() throws Exception {
    // Add the build number header when only LogLevel.BASIC is defined.
    if (Logger.getInstance().getLevel().ordinal() == LogLevel.BASIC.ordinal())
      HttpManager.getInstance().setHeader("MgxpaRIABuildNumber", "3.2.0.702");

    try {
      ClientManager.getInstance().logExecutionProperties();
      boolean useSsl = isHttps();

      // construct handshake request
      StringBuilder strData = new StringBuilder();
      String strData2;
      String url1, url2;

      // encode appname and prgname
      strData.append("UTF8TRANS=Y&appname=" + HttpFetcher.encode(ClientManager.getInstance().getAppName(), Xml.Encoding.UTF_8) +
              "&prgname=" + HttpFetcher.encode(ClientManager.getInstance().getPrgName(), Xml.Encoding.UTF_8));

      // The local id follows the program name after '|' without encoding; the debug parameter is
      // added only together with a local id.
      if (ClientManager.getInstance().getLocalId() != null) {
        strData.append("|" + ClientManager.getInstance().getLocalId());
        if(ClientManager.getInstance().getDebugClientParam() != null){
          strData.append("&" + ClientManager.getInstance().getDebugClientParam());
        }
      }

      // arguments
      strData.append("&arguments=-A<Richclient><Requires EncryptionKey=\"" + useSsl + "\"/><ClientOS=\"Android\"/><DeviceConfiguration=\""
              + FormBridge.getDeviceConfiguration().toString() + "\"/><RIAProtocolVersion=\"13000\"/></Richclient>");

      // url1 is only logged; url2 carries the same text scrambled and encoded in DATA and is what
      // gets sent.
      url1 = serverUrl + "?RICHCLIENT=INITIAL&" + strData;
      Logger.getInstance().debug("Handshake request #1 (not scrambled) : %1$s", url1);
      strData2 = Cryptor.encrypt(strData.toString());
      url2 = serverUrl + "?RICHCLIENT=INITIAL&DATA=" + HttpFetcher.encode(strData2, Xml.Encoding.UTF_8);
      Logger.getInstance().info("", new Object[0]);
      Logger.getInstance().info("Handshake request #1: %1$s", url2);

      boolean authRequired = false;
      String ctxGroup = ClientManager.getInstance().getCtxGroup();
      final boolean authFailed = false;

      // The loop repeats only through the continue in the catch below; success ends it with break
      // or return.
      while (true) { // Handshake sequence

        // First request
        ValueHolder requestResult = new ValueHolder(null);
        // HANDSHAKE type requires a non-empty, scrambled reply, which sendMessageToServer decodes.
        String reply = sendMessageToServer(url2, null, RequestType.HANDSHAKE, requestResult);

        // An empty reply ends the handshake with a message that names serverUrl.
        if (StringHelper.isEmpty(reply)) {
          throw new RemoteException("Client failed to initialize a session." + DeviceInfo.LINE_SEPARATOR + "Empty response was received from the web server." + DeviceInfo.LINE_SEPARATOR + DeviceInfo.LINE_SEPARATOR + serverUrl);
        }
        Logger.getInstance().info("Handshake response #1: %1$s", reply);
        Logger.getInstance().info("", new Object[0]);
        // parse response, in case authentication is required, the ctxgroup and other parameters are
        // extracted
        HandshakeResponse response = new HandshakeResponse(reply);
        authRequired = response.isAuthRequired();

        // remember session info
        ClientManager.getInstance().setContextGroupId(Long.parseLong(response.getSessionId()));
        // serverKey must be set before checkLocalMetaData, which compares it with the file date.
        serverKey = response.getServerKey();
        // load local meta data (if exists)
        if (LocalDatabase.getInstance().isOpen())
          checkLocalMetaData();
        // read timeout value
        ClientManager.getInstance().setHttpSetting(response.getTimeoutSeconds() * 1000);

        // ctxGroup falls back to the session id only when none is configured.
        if (StringHelper.isEmpty(ClientManager.getInstance().getCtxGroup())) {
          ctxGroup = response.getSessionId();
        }
        if (SourceManager.getInstance().getConfig().isEnabled()) {
          reportIncompatibleTables(response.getSessionId(), ctxGroup);
        }

        // authentication
        ServerCredentials credentials = null;
        // Stored credentials are taken and blanked in the client manager; the user name and
        // password are written back only after the server accepts them.
        if (ClientManager.getInstance().isSkipAuthentication()) {
          if (ClientManager.getInstance().getUserName() != null) {
            credentials = new ServerCredentials(ClientManager.getInstance().getUserName(), ClientManager.getInstance().getPassword());
            ClientManager.getInstance().setUserName("");
            ClientManager.getInstance().setPassword("");
          }
        } else {
          // the authentication failure message is currently disabled
          if (authRequired && response.getMode() != 'D' && authFailed) {
            FormBridge.showError(null, ClientManager.getInstance().translate(MessageKeys.TITLE), ClientManager.getInstance().translate(MessageKeys.AUTH_FAILED), 16);
          }
        }

        // authenticate
        long sessionCounter = getSessionCounter();
        // Built with the current counter; USERNAME is added only when credentials exist.
        String authUrl = buildAuthenticationUrl(response.getSessionId(), ctxGroup, sessionCounter);

        try {
          if (credentials != null)
          {
            // construct 'user:password'
            String userNamePassword = credentials.getUserName() + ":";
            if (!StringHelper.isEmpty(credentials.getPassword())) {
              userNamePassword += credentials.getPassword() + ":";
            }
            // encrypt credentials
            String clearPassword;
            clearPassword = userNamePassword + response.getSessionId();
            clearPassword = Cryptor.encrypt(clearPassword);
            clearPassword = Base64.encodeText(clearPassword, true, HttpFetcher.charsetOf(Xml.Encoding.UTF_8));
            String credentialsParam = "&USERNAME=" + HttpFetcher.encode(clearPassword, Xml.Encoding.UTF_8);
            // the credentials are kept out of the log
            Logger.getInstance().info("Handshake request #2: %1$s", authUrl + "&USERNAME=***");
            authUrl = authUrl + credentialsParam;
            reply = sendMessageToServer(authUrl, null, RequestType.HANDSHAKE, requestResult);
            // The credentials count as accepted only if the reply contains the session id text.
            if (reply.indexOf(response.getSessionId()) == -1) {
              // invalid credentials
              throw new RemoteException(ClientManager.getInstance().translate(MessageKeys.AUTH_FAILED));
            } else {
              // keep the accepted credentials
              ClientManager.getInstance().setUserName(credentials.getUserName());
              ClientManager.getInstance().setPassword(credentials.getPassword());
            }
          } else {
            Logger.getInstance().info("Handshake request #2: %1$s", authUrl);
            reply = sendMessageToServer(authUrl, null, RequestType.HANDSHAKE, requestResult);
          }

          Logger.getInstance().info("Handshake response #2: %1$s", reply);
          Logger.getInstance().info("", new Object[0]);

        } catch (RemoteException e) {
          // handle any other authentication errors
          if (ClientManager.getInstance().isSkipAuthentication()) {
            // In skip-authentication mode, codes -157 and -133 turn that mode off before
            // rethrowing; other codes fall through to the checks below.
            switch (e.getErrorCode()) {
            case -157:
            case -133:
              ClientManager.getInstance().setSkipAuthentication(false);
              throw e;

            default:
              break;
            }
          }
          if (!authRequired)
            throw e;

          // without new credentials to send, asking again gets the same answer
          if (e.getErrorCode() != -157 || credentials == null)
            throw e;
          // continue starts again from handshake request #1 with the same url2.
          continue;
        }

        // store session information
        ClientManager.getInstance().setSkipAuthentication(true);
        ClientManager.getInstance().setCtxGroup(ctxGroup);

        ClientManager.getInstance().setCurrentUrl(response.getCurrentUrl());

        // if logging should be restricted according to the server
        if (Logger.getInstance().getLevel() != LogLevel.BASIC) {
          String logLevelText = response.getLogLevel();
          if (logLevelText != null) {
            LogLevel serverLogLevel = ClientManager.getInstance().classifyLogLevel(logLevelText);
            // The server can only lower the level: it applies when the classified level compares
            // below the current one, and BASIC level skips the check.
            if (serverLogLevel.compareTo(Logger.getInstance().getLevel()) < 0) {
              ClientManager.getInstance().setInternalLogLevel(logLevelText);
              Logger.getInstance().log(String.format("Internal log level was restricted to '%1$s' by the Magic xpa server.", logLevelText), false, 4);
              Logger.getInstance().setLevel(serverLogLevel);
            }
          }
        }

        // setup caching
        CacheManager.getSettings().configure(!response.isNoCache(), response.getCacheLimit());

        // set timeout for http requests
        HttpManager.getInstance().setTimeout(response.getTimeoutSeconds() * 1000);
        ClientManager.getInstance().setContextGroupId(Long.parseLong(response.getSessionId()));

        try {
          sendInitialRequest();
        } catch (ConvertException ex) {
          // A recovered converter error ends the handshake with true; otherwise a new
          // ConvertException carries the same code and details.
          if (recoverFromConverterError(ex)) {
            return true;
          } else {
            throw new ConvertException(ex.getCode(), ex.getDetails());
          }
        }
        break;
      }
    } catch (Exception ce) {
      // Remote, source and converter exceptions pass unchanged; any other exception, such as a
      // failed parseLong, is wrapped in a RemoteException.
      if (ce instanceof RemoteException || ce instanceof SourceException || ce instanceof ConvertException)
        throw ce;
      else
        throw new RemoteException(ce.getMessage(), ce);
    }
    // Every normal completion returns true; each failure leaves as an exception.
    return true;
  }

  public void onRequestComplete() {
  }

  public boolean isSessionTimedOut() {
    // False when the timeout is 0 or less; otherwise compares elapsed Assert.now() time since the
    // last response with timeout × 100, e.g. a timeout of 50 gives a threshold of 5000.
    return 
    		(ClientManager.getInstance().getEnvDictionary().getTimeout() > 0
            && 	(Assert.now() - lastResponseTime) >
             (ClientManager.getInstance().getEnvDictionary().getTimeout() * 100));
  }

  /**
   * HttpConfig holds the handlers in static fields, so the most recently built session serves
   * every user of HttpConfig.
   */
  public void installHttpHandlers() {
    HttpConfig.errorHandler = new HttpErrorHandler(this);
    HttpConfig.responseHandler = new HttpResponseHandler(this);
  }
}
