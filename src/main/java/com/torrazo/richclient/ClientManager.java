/*
 * Holds the client-wide state of a rich client session in one lazily created object: the execution
 * properties and the values cached from them, the shared XML reader, the events manager,
 * environment data, the task registry and the command lists. Startup runs from startWithArgs. It
 * takes properties from a bundled resource, from the arguments or an ini file, or else resolves an
 * application URL and loads it asynchronously. It ends in startProgram, which wires services, sets
 * up logging and starts the worker thread. Server answers enter through processResponse, which
 * loads them into the shared reader; each parse method then consumes one tag from the reader's
 * current index, so it relies on that index pointing at its tag. The cached property getters read
 * properties only while their cache is null, so any replacement of properties must clear them
 * first, as applyUrl does with resetCachedValues.
 */
package com.torrazo.richclient;

import android.Manifest;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.Xml;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.R;
import com.torrazo.http.HttpConfig;
import com.torrazo.http.HttpFetcher;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.commands.ClientToServer.ClientTargetedCommand;
import com.torrazo.richclient.commands.ClientToServer.ClientToServerCommandFactory;
import com.torrazo.richclient.data.ProgramDesc;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.richclient.gui.GuiWindow;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.remote.RemoteException;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.richclient.rt.ProgramArguments;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.FileUtils;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.management.tasks.TaskBase;
import com.torrazo.util.LogLevel;
import com.torrazo.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * The constructor is private and registers itself through setInstance; other code reaches the
 * object through getInstance, which several static methods here also call internally.
 */
public class ClientManager {
    /**
     * Written by the constructor and by getInstance; resetInstance sets it back to null, so the
     * next getInstance call builds a whole new manager with fresh components.
     */
    private static ClientManager instance = null;

    public static boolean enableLogging = true;

    /**
     * Toggled through swapSuppressed, which hands back the previous value so a caller can restore
     * it afterwards.
     */
    private boolean suppressed;

    /**
     * Together with secondaryDialog, cleared by clearTaskRefs when the dialog belongs to the task
     * being cleared.
     */
    private com.torrazo.richclient.gui.ControlItem mainDialog;
    private com.torrazo.richclient.gui.ControlItem secondaryDialog;

    private boolean inRequest;

    /**
     * Nesting count of startProgramWithEvents calls. It is raised on entry and lowered in that
     * method's finally block, so it returns to its earlier value even when starting throws; 0
     * means no start is in progress.
     */
    private int startDepth;

    /**
     * While false, handleException flushes pending GUI updates before reporting an error.
     */
    private boolean stopRequested;

    /**
     * Static, so it survives resetInstance. parseArguments sets it for a StartedFromStudio
     * argument or for an /ini= value ending in |StartedFromStudio; logger setup and
     * handleException read it.
     */
    private static boolean startedFromStudio = false;

    private String currentUrl;

    /**
     * Starts as INITIALIZING. terminateSession requires TERMINATING on entry and switches to
     * EXECUTING only for the duration of a local unload.
     */
    private com.torrazo.util.ClientState state;

    /* Init parameters */
    private Uri applicationUri;

    /**
     * Lazy cache of the server property, filled by getServer on its first non-null read and
     * cleared by resetCachedValues; the protocol, requester, appName, prgName and arguments fields
     * work the same way.
     */
    private String serverName;

    private String protocol;

    public com.torrazo.unipaas.gui.ControlEvent pendingEvent;

    private String requester;

    private String appName;

    private String prgName;

    private String prgDescription;

    /**
     * Besides the lazy read in getArguments, setStartupData writes this field together with the
     * arguments property so both stay in step.
     */
    private String arguments;

    private String localId;

    /**
     * Stays null unless the debugclient property is exactly "true"; in that case
     * getDebugClientParam fixes it to DEBUG_CLIENT=1.
     */
    private String debugClientParam;

    /**
     * When set, handleException uses the part after its first underscore in the peer-terminated
     * message.
     */
    private String requestsPipeId;

    private String sessionKey;

    /**
     * Cached by getSecureRecentApps, which substitutes "N" when the property is absent, so after
     * the first call it is never null.
     */
    private String secureRecentApps;

    public com.torrazo.unipaas.gui.ControlEvent lastEvent;

    /**
     * Set by readConnectionInfo only when the execution properties, the launch URI and the saved
     * settings all lack a URL; nothing here clears it.
     */
    boolean noUrlConfigured;

    /**
     * Created and started by startWorkerThread, running workerTask.
     */
    private Thread workerThread;

    private long timeStamp;

    private final String managerName = "ClientManager";

    private final int unsetValue = -1;

    /**
     * Both getPendingList and getPendingLinkEvents return this same list object.
     */
    private final ArrayList pendingList = new ArrayList();

    /**
     * Maps a service class to its implementation. initCaServices registers the task service and
     * the communications monitor, and getService looks them up by class.
     */
    private ServiceRegistry serviceRegistry = new ServiceRegistry();

    private Object syncLock = null;

    /**
     * The Runnable that startWorkerThread runs on the worker thread; it is built during field
     * initialisation with a reference to this manager.
     */
    Runnable workerTask = new ClientWorker(this);

    /**
     * The URL load started last. connectToUrl cancels it before creating another, so this field
     * tracks one load at a time.
     */
    UrlLoadTask connectTask = null;

    /**
     * -1 means no server context group. handleException, terminateSession and getSessionCounter
     * treat any other value as an open session.
     */
    private long contextGroupId;

    /**
     * The single reader shared by processResponse, expandTaskUrl and the parse methods; its data
     * and current index are the implicit input of each parse method.
     */
    private com.torrazo.util.Xml.XmlReader xmlParser;

    com.torrazo.richclient.events.EventsManager eventManager;

    private com.torrazo.richclient.env.EnvironmentData envDictionary;

    // env store object
    private com.torrazo.richclient.env.LanguageData envStore;

    private com.torrazo.richclient.env.EnvironmentFiles envFiles;

    private com.torrazo.richclient.env.EnvironmentBuffer envBuffer;

    private com.torrazo.richclient.exp.ExpressionEvaluator expressionEvaluator;

    private com.torrazo.richclient.local.LocalContext localStore;

    /* Server Commands */
    private com.torrazo.RowList serverCommands;

    /**
     * The reference is final but the list is not: addClientCommand and removeClientCommand change
     * its contents.
     */
    private final com.torrazo.RowList clientCommands;

    private int counter;

    /**
     * Task id to task mapping used by getTaskById; clearTaskRefs stores null for an id.
     */
    private com.torrazo.richclient.tasks.TaskRegistry taskRegistry;

    private com.torrazo.richclient.gui.ControlItem currentDialog;

    private boolean initialized;

    private java.util.Stack stateStack;

    /**
     * Defaults to true; buildMgdataXml passes the request body through scramble only while it is
     * set.
     */
    private boolean scrambleMessages;

    private int lastStatus;

    private ArrayList pendingTasks;

    private com.torrazo.richclient.rt.RuntimeContext runtime;

    /**
     * The execution properties. applyUrl replaces the whole object, and most configuration getters
     * read from it on every call.
     */
    com.torrazo.richclient.util.RequestParams properties;

    private boolean forceReconnect;

    /**
     * Starts as an empty string, so setRightsKey can compare with equals without a null check; the
     * stored key is always trimmed after a change.
     */
    private String rightsKey;

    /**
     * Obtained once at construction; parseUserRights feeds the server's rights string into it.
     */
    private com.torrazo.richclient.security.UserRights security;

    /**
     * Filled from value nodes by parseValueNode and queried by getDataValue.
     */
    private final com.torrazo.richclient.data.DataCache dataCache;
    /**
     * Host name and application hash joined with an underscore, or the hash alone when the local
     * host cannot be resolved.
     */
    private String clientIdValue;

    private GuiEventHandler taskDispatcher;

    private long lastUserActivityTime;

    private String hitContext;

    /**
     * Volatile, so a request set by addEvent on one thread is visible to the thread that calls
     * redrawIfPending.
     */
    private volatile boolean redrawPending;

    private final ComponentTable componentTable = new ComponentTable();

    private final TransactionManager transactionManager = new TransactionManager();

    boolean stopped;

    private ClientManager() {
        // All components are built before setInstance runs. When the manager becomes visible
        // through getInstance, only the task dispatcher and the HTTP handlers are still missing.
        setState(com.torrazo.util.ClientState.INITIALIZING);
        serviceRegistry = new ServiceRegistry();
        this.contextGroupId = -1;
        xmlParser = new com.torrazo.util.Xml.XmlReader();
        eventManager = new com.torrazo.richclient.events.EventsManager();
        envDictionary = new com.torrazo.richclient.env.EnvironmentData();
        envStore = new com.torrazo.richclient.env.LanguageData();
        envFiles = new com.torrazo.richclient.env.EnvironmentFiles();
        envBuffer = new com.torrazo.richclient.env.EnvironmentBuffer();
        expressionEvaluator = new com.torrazo.richclient.exp.ExpressionEvaluator();
        localStore = new com.torrazo.richclient.local.LocalContext();
        serverCommands = new com.torrazo.RowList();
        clientCommands = new com.torrazo.RowList();
        counter = 0;
        taskRegistry = new com.torrazo.richclient.tasks.TaskRegistry();
        currentDialog = null;
        initialized = false;
        stateStack = new java.util.Stack();
        scrambleMessages = true;
        lastStatus = 0;
        pendingTasks = new ArrayList();
        runtime = new com.torrazo.richclient.rt.RuntimeContext();
        properties = new com.torrazo.richclient.util.RequestParams();
        forceReconnect = false;
        rightsKey = "";
        security = com.torrazo.richclient.security.SecurityContext.getInstance().getRights();
        dataCache = new com.torrazo.richclient.data.DataCache();
        try {
            // For example, host phone and application hash 1234 give phone_1234.
            this.clientIdValue = java.net.InetAddress.getLocalHost().getHostName() + "_"
                    + CoreApplication.getInstance().hashCode();
        }
        catch (UnknownHostException ex) {
            this.clientIdValue = "" + CoreApplication.getInstance().hashCode();
            ex.printStackTrace();
        }
        // After this line, a getInstance call made while the constructor finishes returns this
        // object instead of constructing another.
        ClientManager.setInstance(this);

        this.taskDispatcher = new GuiEventHandler();

        this.stopped = false;
        // This is the last step, so the handlers are built against a manager whose fields are
        // already set.
        installHttpHandlers();
    }

    public static void resetInstance() {
    	// Drops the reference only. The old manager's HTTP handlers stay installed in HttpConfig
    	// until a new manager's constructor replaces them.
    	if (ClientManager.instance != null) {
    		ClientManager.instance = null;
    	}
    }

    public static ClientManager getInstance() {
        // Double-checked creation: the second null test inside the class lock keeps two threads
        // that both saw null from each building a manager.
        if (ClientManager.instance == null) {
            synchronized (ClientManager.class) {
                if (ClientManager.instance == null) {
                    ClientManager.instance = new ClientManager();
                }
            }
        }

        return ClientManager.instance;
    }

    /**
     * Init the UniPaas ClientManager.
     */
    public static void initUnipaas() {
        // Flushes pending GUI work through the UniPaas manager unless it reports being busy;
        // startProgram calls this before reading any properties.
        if (!com.torrazo.unipaas.ClientManager.isGuiBusy()) {
            com.torrazo.unipaas.ClientManager.flushGui();
        }
    }

    /**
     * Split the text using the delimiter. The divider can be escaped with a '\' (backslash).<br>
     * Assumes that the first character is escape character.
     * 
     * @param maxSplitNum
     *           maximum number of splits, -1 for unlimited
     */
    private Iterator splitEscaped(String text, char delim, boolean preserve, int maxSplitNum) {
        // Skips text[0], splits the rest on delim and treats a backslash as escaping the next
        // character, which is consumed without being checked as a delimiter. With preserve true
        // the backslash itself is dropped; with preserve false it is kept unless it escapes delim.
        // Example with delim ';' and preserve true: #a;b\;c gives a and b;c. Text of length 0 or 1
        // yields a single empty string.
        StringBuilder currStr = new StringBuilder();
        ArrayList splitStrs = new ArrayList();

        char ch;
        // run from 1 instead 0 -> skip the escape character
        int i = 1;
        int splitedSize = 0;
        for (i = 1; i < text.length(); ++i) {
            ch = text.charAt(i);
            // add char to the current substring (the escape char is added only when not preserving)
            if (ch == '\\' || ch == delim) {
                if (ch == delim) {
                    splitStrs.add(currStr.toString());
                    currStr = new StringBuilder();

                    // maxSplitNum==-1 -> unlimited split
                    if (++splitedSize == maxSplitNum) {
                        // Stops after maxSplitNum pieces. The piece just reset is still added
                        // after the loop, so #a;b;c with a maximum of 1 yields a and an empty
                        // string. A value of -1 never matches a positive count, so splitting runs
                        // to the end.
                        break;
                    }

                }
                else if (ch == '\\') {
                    // Requires a character after each backslash, because charAt(i + 1) is read
                    // directly here.
                    if (!preserve && text.charAt(i + 1) != delim) {
                        currStr.append(text.charAt(i));
                    }
                    // The pre-increment moves past the escaped character, so the loop does not see
                    // it again as a delimiter or another escape.
                    currStr.append(text.charAt(++i));
                }
            }
            else {
                currStr.append(ch);
            }
        }
        // Add the reminded string.
        splitStrs.add(currStr.toString());
        return (splitStrs.iterator());
    }

    /**
     * Starts the task registered at control index taskIndex and stores its returned thread in
     * mainTh. checkMainThread keeps the first non-null result across calls. isApi is passed to
     * start in the second and fifth positions, and keepAlive goes first.
     */
    public static void startTask(int taskIndex, boolean isApi, boolean keepAlive, ProgramArguments idleTimeExpr,
            ProgramDesc program, ValueHolder mainTh, ValueHolder checkMainThread) {
        com.torrazo.richclient.tasks.TaskManager tsMngr = com.torrazo.richclient.tasks.TaskManager.getInstance();
        com.torrazo.richclient.tasks.Task task = tsMngr.getTaskByCtlIdx(taskIndex);

        Logger.getInstance().writeDevToLogFormat("  ClientManager.startProg: ctlIdx=%d, task=%s", taskIndex, task);

        // start a new task
        mainTh.value = task
                .start(keepAlive, isApi, idleTimeExpr, program, isApi);
        // While checkMainThread is empty, it takes this call's result. Once it holds a task, any
        // further non-null result fails the assertion below.
        if (checkMainThread.value == null) {
            checkMainThread.value = mainTh.value;
        }
        else {
            if (mainTh.value != null) {
                com.torrazo.util.Assert.assertTrueWithMessage("more than 1 non interactive tasks in startProg", false);
            }
        }
    }

    /**
     * Requests the storage permission if needed, otherwise falls back to the default execution properties file
     * when no arguments were given.
     * 
     * @param args
     */
    private static void resolveStartupArgs(ValueHolder args) {
        // Storage permission is handled first. If it was never requested and is not held,
        // READ_EXTERNAL_STORAGE is requested with 200 as the last argument, and args becomes the
        // single marker REQUEST_PERMISSION, which stops startWithArgs. Otherwise an empty argument
        // list becomes /ini=<path> when execution.properties exists in the MagicSetup public
        // folder. A non-empty list is left as given.
        if (!CoreApplication.getInstance().MainAct.externalStoragePermissionRequested
                && !com.torrazo.util.PermissionHelper.hasPermission(CoreApplication.getInstance()
                        .getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

            com.torrazo.util.PermissionHelper.requestPermissions(
                    ((CoreApplication) CoreApplication.getInstance().getApplicationContext()).currentActivity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    200);

            args.value = new String[] { "REQUEST_PERMISSION" };
            return;
        }

        // args.value must hold a String array here, or the cast fails.
        if (((String[]) args.value).length == 0) {
            String path = getExecutionPropertiesPath();

            if (com.torrazo.richclient.util.FileUtils.fileOrDirExists(path)) {
                args.value = new String[] { "/ini=" + path };
            }

        }
    }

    void connectToUrl(LoadParams params) {
        try {
            // The server URL is set on the current mode before the load is created, so it changes
            // even if creating the load fails. Any exception from these steps only shows a fixed
            // error dialog.
            com.torrazo.richclient.ClientMode.getCurrent().setServerUrl(params.url);
            // If an async load is started and not completed.
            if (connectTask != null) {
                // Cancels the load still held from a previous call before the reference is
                // replaced.
                connectTask.cancel(true);
            }

            connectTask = new UrlLoadTask(this);
            connectTask.execute(params);
        }
        catch (Exception ex) {
            showErrorDialog("Application not found or failed to connect to application URL.");
        }
    }

    public static boolean isPublishHtml() {
        return false;
    }

    private void startWorkerThread() {
        // Runs workerTask in the application's thread group, with a requested stack size of 32768
        // bytes.
        workerThread = new Thread(CoreApplication.getInstance().g_ThreadGroup, workerTask, "WorkerThread", 32768);
        workerThread.start();

    }

    private String getRequesterProperty() {
        return properties.getProperty("requester");
    }

    /**
     * Resolves the application URL from the execution properties, the launch URI or the saved settings.
     */
    private LoadParams readConnectionInfo() {
        LoadParams loadParams = new LoadParams(this);

        String URL = properties.getValue("url");
        if (!StringHelper.isNullOrEmpty(URL)) {
            loadParams.url = URL;
            loadParams.source = UrlSource.EXECUTION_PROPERTIES;
        }
        else {
            Uri uri = CoreApplication.getInstance().applicationURL;
            if (null != uri) {
                // Only a query that begins with url= is used, so url= placed after another query
                // parameter is not found.
                if (null != uri.getQuery() && uri.getQuery().toLowerCase().startsWith("url="))
                {
                    URL = uri.getQuery().substring("url=".length()); // + 4 = length of "url="
                }
            }

            if (!StringHelper.isNullOrEmpty(URL)) {
                loadParams.url = URL;
                loadParams.source = UrlSource.COMMAND_LINE;
            }
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance()
                        .getBaseContext());

                String strUrl = prefs.getString("URL", "");
                if (!StringHelper.isNullOrEmpty(strUrl)) {
                    loadParams.url = strUrl;
                    loadParams.source = UrlSource.SETTINGS;
                }
                else {
                    noUrlConfigured = true;
                }
            }
        }

        return loadParams;
    }

    /**
     * Reads the private URL_execution.properties file into a buffer sized from available() and
     * decodes it as UTF-8. A missing file, a read failure or a decode failure is printed, and the
     * method returns null.
     */
    final String readUrlExecutionProperties() {
        FileInputStream fis;
        String urlExecutionContent = null;

        try {
            fis = CoreApplication.getInstance().openFileInput("URL_execution.properties");
            byte[] b = new byte[fis.available()];

            while (fis.read(b) > 0) {
                // read until the end of the stream
            }

            urlExecutionContent = new String(b, 0, b.length, HttpFetcher.charsetOf(Xml.Encoding.UTF_8));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return urlExecutionContent;
    }

    /**
     * The assert helper is initialised, the app is flagged as started, services are handed to the
     * UniPaas side and its GUI is flushed, all before any property is consulted. Timeout, events
     * manager, logger, main task state and worker thread are set up only when at least one
     * execution property is loaded; with none, the method returns after the service wiring.
     */
    final void startProgram() {
        com.torrazo.util.Assert.initialize();

        CoreApplication.getInstance().StartProgram = true;

        getInstance().initCaServices();

        ClientManager.initUnipaas();

        if (getInstance().properties.size() != 0) {

            // The first-request timeout is applied before the worker thread is started below.
            ClientManager.getInstance().setHttpSetting(getInstance().getFirstHttpRequestTimeout());

            ClientManager.getInstance().getEventManager().initialize();
            // Log sync is on only for InternalLogSync equal to Y in any case. The level string
            // goes through classifyLogLevel, so an absent level gives NONE.
            Logger.getInstance().initialize(getInstance().getInternalLogFile(),
                    getInstance().classifyLogLevel(getInstance().getInternalLogLevel()),
                    "Y".equalsIgnoreCase(getInstance().getInternalLogSync()), ClientManager.isStartedFromStudio());

            // The main task state is registered at index 0, which startProgramTask,
            // startProgramWithEvents and handleException later read with getTaskState(0).
            com.torrazo.richclient.tasks.TaskCancelState taskCancelState = new com.torrazo.richclient.tasks.TaskCancelState(0, null,
                    false);

            com.torrazo.richclient.tasks.TaskManager.getInstance().addTaskState(taskCancelState, 0, true);

            ClientManager.getInstance().startWorkerThread();
        }

    }

    private void initCaServices() {
        ClientManager clientMgr = ClientManager.getInstance();
        // Each setter hands one of this manager's shared objects to the UniPaas ClientManager.
        // Logging there is disabled exactly when InternalLogFile is null or empty.
        com.torrazo.unipaas.ClientManager.setEnvironment(clientMgr.getEnvDictionary());
        com.torrazo.unipaas.ClientManager.setEventsManager(clientMgr.getEventManager());
        com.torrazo.unipaas.ClientManager.setXmlParser(clientMgr.getXmlParser());
        com.torrazo.unipaas.ClientManager.setTaskManager(com.torrazo.richclient.tasks.TaskManager.getInstance());
        com.torrazo.unipaas.ClientManager.setUseWindowsXpThemes(ClientManager.useWindowsXpThemes());
        com.torrazo.unipaas.ClientManager.setLogDisabled(StringHelper.isNullOrEmpty(ClientManager.getInstance().getInternalLogFile()));
        // Two services are registered, keyed by class, for later getService lookups.
        registerService(com.torrazo.richclient.tasks.TaskService.class,
                new com.torrazo.richclient.tasks.TaskServiceImpl());
        registerService(com.torrazo.richclient.communications.CommunicationsMonitor.class,
                new com.torrazo.richclient.communications.CommunicationsMonitor());

    }

    private static String getExecutionPropertiesPath() {
        // Path of execution.properties inside the MagicSetup folder of public external storage.
        return Environment.getExternalStoragePublicDirectory("MagicSetup").getPath() + "/execution.properties";
    }

    public static boolean useWindowsXpThemes() {
        // Only an exact, case-sensitive Y enables the themes; an absent property gives false.
        String bAsString = getInstance().properties.getProperty("UseWindowsXPThemes");
        return bAsString != null ? bAsString.equals("Y") : false;
    }

    public static void setStartedFromStudio(boolean start) {
        startedFromStudio = start;
    }

    private static void setInstance(ClientManager clientManager) {
        ClientManager.instance = clientManager;
    }

    /**
     * Walks every non-aborting task state and every task in it whose form is open. A window with a
     * pending refresh has that flag cleared first. If the window is not closing, it is refreshed
     * inside a pushed execution stack with !logoff as the second argument; if it is closing, the
     * events manager handles the task instead.
     */
    private void refreshTaskGuis(boolean logoff) {
        com.torrazo.richclient.tasks.TaskManager taskMan = com.torrazo.richclient.tasks.TaskManager.getInstance();

        for (int j = 0; j < taskMan.getTaskStatesCount(); j++) {
            com.torrazo.richclient.tasks.TaskCancelState taskCancelState = taskMan.getTaskState(j);
            if (taskCancelState != null && !taskCancelState.isAborting()) {
                int providersCount = taskCancelState.getTasksCount();
                // Propagate to all my tasks providers.
                for (int k = 0; k < providersCount; k++) {
                    com.torrazo.richclient.tasks.Task currMgdTask = taskCancelState.getTask(k);
                    // getForm must return a GuiWindow or null; the cast fails on any other form
                    // type.
                    GuiWindow window = (com.torrazo.richclient.gui.GuiWindow) currMgdTask.getForm();
                    // go over all windows.
                    if (currMgdTask.isOpened() && window != null) {
                        if (window.isPendingRefresh()) {
                            window.setPendingRefresh(false);
                            if (!window.isClosing()) {
                                eventManager.pushExecStack();
                                window.refresh(false, !logoff);
                                eventManager.popExecStack();
                                // Skips handleTask for a window that was just refreshed.
                                continue;
                            }

                            eventManager.handleTask(currMgdTask);
                        }
                    }
                }
            }
        }
    }

    void showUrlDialog(boolean showMessageInDialog) {
        String message = "Application not found or failed to connect to application URL.\n";
        if (showMessageInDialog) {
            message += "Please enter the application URL:";
        }
        else {
            message = "Please enter the application URL:";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(CoreApplication.getInstance().currentActivity);
        builder.setTitle("Application URL");
        builder.setMessage(message);

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(CoreApplication.getInstance().getBaseContext());
        @SuppressWarnings("unused")
        SharedPreferences.Editor editor = sharedPrefs.edit();

        AppCompatEditText editUrl = new AppCompatEditText(CoreApplication.getInstance().currentActivity);
        editUrl.setSingleLine();
        editUrl.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editUrl.setId(R.id.UrlID);
        builder.setView(editUrl);

        editUrl.setText(sharedPrefs.getString("URL", "http://"));

        builder.setPositiveButton("OK", new UrlOkListener(this, editUrl));

        builder.setNegativeButton("Cancel", new UrlCancelListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Writes urlQuery as UTF-8 to the private URL_execution.properties file, replacing any earlier
     * content; readUrlExecutionProperties reads it back. Failures are only printed, and the caller
     * gets no result.
     */
    final void writeUrlExecutionProperties(String urlQuery) {
        FileOutputStream fos;
        try {
            fos = CoreApplication.getInstance().openFileOutput("URL_execution.properties",
                    android.content.Context.MODE_PRIVATE);

            fos.write(urlQuery.toString().getBytes(HttpFetcher.charsetOf(Xml.Encoding.UTF_8)));
            fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isStartedFromStudio() {
        return startedFromStudio;
    }

    /**
     * Returns true only when url is non-empty and the fresh property set parsed from it has all
     * five parameters that hasMissingParams requires. The caches are cleared before properties is
     * replaced, so no getter returns a value from the old set. An empty url leaves both untouched
     * and returns false.
     */
    final boolean applyUrl(String url) {
        boolean result = false;
        if (!StringHelper.isNullOrEmpty(url)) {
            resetCachedValues();

            properties = new com.torrazo.richclient.util.RequestParams();

            properties.parseUrl(url);

            if (!hasMissingParams()) {
                result = true;
            }
        }

        return result;

    }

    /**
     * setCancelable(false) keeps the back key from dismissing the dialog. The caption comes from
     * the message table through getMessageString, so it is translated like other messages.
     */
    final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CoreApplication.getInstance().currentActivity);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new ErrorDialogListener(this));
        builder.setTitle(getMessageString(com.torrazo.util.MessageKeys.MSG_ERROR_CAPTION_KEY));
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setCancelable(false);
        builder.show();
    }

    final void saveUrlSetting(String url) {
        // Writes the URL under the key URL, the same key that readConnectionInfo and showUrlDialog
        // read; commit writes it synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance().getBaseContext());
        SharedPreferences.Editor e = prefs.edit();
        e.putString("URL", url);
        e.commit();
    }

    public void redrawTasks() {

        // Refreshes all tasks inside a pushed execution stack that is popped right after.
        // processResponse and redrawIfPending call this.
        com.torrazo.richclient.tasks.TaskManager tskMngr = com.torrazo.richclient.tasks.TaskManager.getInstance();

        getEventManager().pushExecStack();

        tskMngr.refreshAll();
        getEventManager().popExecStack();

    }

    public void terminateSession() {
        com.torrazo.richclient.tasks.TaskManager tskMngr = com.torrazo.richclient.tasks.TaskManager.getInstance();

        // The state must already be TERMINATING. An unload command is sent only while isRemoteBusy
        // is true. When a context group exists, it goes through the remote session with a
        // TerminationHttpHandler installed, and the previous handler is restored in finally.
        // Without a group, or when the remote call throws RemoteException, the command is queued
        // on the active task state and run by the local database, with the state set to EXECUTING
        // for that call.
        com.torrazo.util.Assert.assertTrue(state == com.torrazo.util.ClientState.TERMINATING);

        if (isRemoteBusy()) {
            boolean success = false;

            com.torrazo.richclient.commands.ClientToServer.UnloadCommand cmd = ClientToServerCommandFactory.createUnloadCommand();

            // contextGroupId is -1 when no server context exists; the remote attempt is then
            // skipped and success stays false.
            if (getContextGroupId() != -1) {
                com.torrazo.http.HttpHandler currentHandling = com.torrazo.richclient.http.HttpManager.getInstance()
                        .getCurrentHandler();
                try {
                    setState(com.torrazo.util.ClientState.TERMINATING);

                    com.torrazo.richclient.http.HttpManager.getInstance().setCurrentHandler(
                            new com.torrazo.richclient.communications.TerminationHttpHandler());

                    tskMngr.getActiveTaskState().getCommandsQueue().addCommand(cmd);

                    RemoteServerSession.getInstance().execute(com.torrazo.richclient.RequestScope.ONLY_COMMANDS);
                    success = true;
                }
                catch (RemoteException re2) {
                    // fall back to the local termination below
                }
                finally {
                    // the correct http handling state is set back
                    com.torrazo.richclient.http.HttpManager.getInstance().setCurrentHandler(currentHandling);
                }

            }

            if (!success) {
                setState(com.torrazo.util.ClientState.EXECUTING);

                tskMngr.getActiveTaskState().getCommandsQueue().addCommand(cmd);

                LocalDatabase.getInstance().execute(com.torrazo.richclient.RequestScope.ONLY_COMMANDS);

                setState(com.torrazo.util.ClientState.TERMINATING);
            }

        }

    }

    public boolean isGenericErrorDisplayed() {

        String displayGenericError = properties.getProperty("DisplayGenericError");
        // Shown by default: only a value of N, in any case, turns the generic error off.
        return displayGenericError == null || !displayGenericError.equalsIgnoreCase("N");
    }
 
	/**
	 * The function dumps execution properties as is, except for the password
	 * property
	 */
	public final void logExecutionProperties() {

		// Writes nothing unless logging is enabled or the statistics display is on. Each property
		// is logged as its name left-aligned in 35 columns, a colon and its value, with the
		// password masked as ***.
		if (Logger.getInstance().isLoggingEnabled() || ClientManager.getInstance().isStatisticsDisplayed()) {
			Logger.getInstance().writeToLog(
					false,
					"-----------------------------------------------------------------------------");

			if (isPublishHtml()) {
				Logger.getInstance()
						.writeToLog(false, "Publish HTML containing the execution properties:");
				Logger.getInstance()
						.writeToLog(false,
								"-----------------------------------------------------------------------------");
			}

			Logger.getInstance().writeToLog(false, "Execution Properties:");

			for (String propertyName : properties.getPropertyNames()) {

				String formattedPropValue;

				// we do not print out the user password
				if (propertyName.equalsIgnoreCase("password")) {
					formattedPropValue = String.format("%1$-35s : %2$s",
							propertyName, "***");

				} else {

					String propertyValue = properties.getValue(propertyName);

					// Adding program description if required
					if (propertyName.equalsIgnoreCase("prgname")) {

						// Example: prgname Main with prgdescription Main Menu logs "Main Menu"
						// ("Main"). When the description is empty or equals the name, only the
						// name is shown.
						String prgDescription = getPrgDescription();
						if (!StringHelper.isNullOrEmpty(prgDescription)
								&& !propertyValue.equals(prgDescription)) {
							propertyValue = String
									.format("\"%1$s\" (\"%2$s\")",
											prgDescription, propertyValue);
						}

					} else if (propertyName
							.equalsIgnoreCase("HTTPCompressionLevel")) {
						// add information about actual compression level to
						// property list
						String actualHttpCompressionLevel = com.torrazo.richclient.http.HttpManager
								.getInstance().getCompressionLevel();

						// The configured level is followed by the level the HTTP manager reports,
						// in the form value (actual: level).
						propertyValue = String.format(
								"%1$s (actual: %2$s)",
								propertyValue,
								actualHttpCompressionLevel);
					}

					formattedPropValue = String.format("%1$-35s : %2$s",
							propertyName, propertyValue);
				}

				Logger.getInstance().writeToLog(false, formattedPropValue);
			}

			Logger.getInstance()
					.writeToLog(false,
							"-----------------------------------------------------------------------------");
		}

	}

    public final com.torrazo.richclient.tasks.Task getCurrentTask() {
        // Resolves the task manager's current id through this manager's registry, rather than
        // asking the task manager for the task object.
        int currTaskId = com.torrazo.richclient.tasks.TaskManager.getInstance().getCurrentTaskId();
        return getTaskById(currTaskId);
    }

    public final com.torrazo.richclient.tasks.Task getCurrentOrLastTask() {
        // Prefers the task of the last active event's control, checking the event, the control and
        // the task for null in turn, and maps its id back through the registry. Falls back to
        // getCurrentTask when any link is missing.
        com.torrazo.richclient.events.ClientEvent lastActiveEvent = getEventManager().getLastActiveEvent();
        if (lastActiveEvent != null && lastActiveEvent.getControl() != null && lastActiveEvent.getControl().getTask() != null) {
            return getTaskById(((com.torrazo.richclient.tasks.Task) lastActiveEvent.getControl().getTask())
                    .getTaskId());
        }
        else {
            return getCurrentTask();
        }
    }

    public final void publishExecutionProperties() {

        StringBuilder sb = new StringBuilder();
        // The HTML built from the properties is URL-encoded as UTF-8 before publishing;
        // handleException calls this when the message box returns 6.
        properties.buildHtml(sb);
        String PublishHtml = sb.toString();
        com.torrazo.richclient.util.HtmlPublisher.publish(HttpFetcher.encode(PublishHtml, Xml.Encoding.UTF_8));
    }

    public final com.torrazo.richclient.rt.RuntimeContext getRuntime() {
        return runtime;
    }

    public final ArrayList getPendingTasks() {
        return this.pendingTasks;
    }

    boolean hasMissingParams() {
        // An application name, program name, raw requester property, server or protocol that is
        // null or empty counts as missing. The requester is checked in its raw form, so a value of
        // / passes here although getRequester trims it to an empty string.
        return StringHelper.isNullOrEmpty(getAppName()) || StringHelper.isNullOrEmpty(getPrgName())
                || StringHelper.isNullOrEmpty(getRequesterProperty()) || StringHelper.isNullOrEmpty(getServer())
                || StringHelper.isNullOrEmpty(getProtocol());
    }

    public final Uri getApplicationUri() {

        boolean uriNotCreated = (applicationUri == null);

        if (applicationUri != null) {
            uriNotCreated = applicationUri.toString().contains("null");
        }

        if (uriNotCreated) {

            StringBuilder applicationUriStringBuilder = new StringBuilder();
            applicationUriStringBuilder.append(getProtocol());
            applicationUriStringBuilder.append("://");
            applicationUriStringBuilder.append(getServer());
            applicationUriStringBuilder.append("/");
            applicationUriStringBuilder.append(getRequester());

            try {
                applicationUri = Uri.parse(applicationUriStringBuilder.toString());
            }
            catch (Exception ex) {
                // in case that one of the init Uri params was null
            }
        }

        return applicationUri;

    }

    public final com.torrazo.richclient.util.RequestParams getPropertiesCopy() {
        return this.properties.copy();
    }

    public final boolean isActivityMonitorLogging() {
        String logActivityMonitor = properties.getProperty("LogClientSequenceForActivityMonitor");

        // Y in any case turns it on; any other or absent value gives false.
        return logActivityMonitor != null && logActivityMonitor.compareToIgnoreCase("Y") == 0;
    }

    public final String getGlobalParams() {
        return properties.getProperty("globalparams");
    }

    public final String getProtocol() {
        // A missing property leaves the cache null, so it is read again on the next call; the
        // other lazy getters below behave the same way.
        if (null == protocol) {
            protocol = properties.getProperty("protocol");
        }

        return protocol;
    }

    public final String getServer() {
        if (null == serverName) {
            serverName = properties.getProperty("server");
        }

        return serverName;
    }

    public final String getRequester() {
        if (null == requester) {
            // Leading and trailing slashes are stripped before caching, so //app/ becomes app and
            // a lone / becomes an empty string.
            requester = properties.getProperty("requester");

            if (null != requester) {
                while (requester.startsWith("/")) {
                    requester = requester.substring(1);
                }

                while (requester.endsWith("/")) {
                    requester = requester.substring(0, requester.length() - 1);
                }
            }
        }
        return requester;
    }

    public final String getAppName() {
        if (null == appName) {
            appName = properties.getProperty("appname");
        }

        return appName;
    }

    public final void resetCachedValues() {

        appName = null;
        prgName = null;
        arguments = null;
        requester = null;
        protocol = null;
        applicationUri = null;
        serverName = null;
    }

    public final String getPrgName() {
        if (null == prgName) {
            prgName = properties.getProperty("prgname");
        }

        return prgName;
    }

    public final String getPrgDescription() {
        if (null == prgDescription) {
            prgDescription = properties.getProperty("prgdescription");
        }

        return prgDescription;
    }

    public final String getArguments() {
        if (null == arguments) {
            arguments = properties.getProperty("arguments");
        }

        return arguments;
    }

    public final String getSecureRecentApps() {
        if (null == secureRecentApps) {
            secureRecentApps = properties.getProperty("SecureRecentApps");

            if (null == secureRecentApps) {
                secureRecentApps = "N"; // default is "N"
            }
        }

        return secureRecentApps;
    }

    // **********************
    // Context Properties
    // *******************

    public long getContextGroupId() {
        return contextGroupId;
    }

    // ********************
    // Data
    // ********************

    public com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceKey getDataValue(int dataSourceId,
            int fieldId) {
        // Delegates to the data cache that parseValueNode fills.
        return dataCache.getKey(dataSourceId, fieldId);
    }

    // **************************************************************
    // Methods: Communication
    // **************************************************************

    /**
     * Starts the registered tasks and returns the first task that was started by them.
     */
    public com.torrazo.richclient.tasks.Task startProgramTask(boolean obeyParentChain,
            boolean launchStartupTasks, ProgramArguments idleTimeout, ProgramDesc program) {
        // Starts every task registered at control indices 1 to the main state's maximum, skipping
        // empty indices; index 0 is started separately by startProgramWithEvents. Because
        // checkMainThread carries over between calls, the returned task is the first non-null one
        // any start returned. A second non-null result fails the assertion in startTask.
        com.torrazo.richclient.tasks.Task toRet = null;
        com.torrazo.richclient.tasks.TaskManager tManager = com.torrazo.richclient.tasks.TaskManager.getInstance();

        ValueHolder task = new ValueHolder(null);
        ValueHolder checkMainThread = new ValueHolder(null);

        int k = tManager.getTaskState(0).getMaxCtlIdx();

        // Tasks indices should start from 1 (0 is reserved for the main thread)
        for (int i = 1; i <= k; i++) {
            if (tManager.getTaskByCtlIdx(i) != null) {
                startTask(i, obeyParentChain, launchStartupTasks, idleTimeout, program, task, checkMainThread);
                toRet = (Task) task.value;
                toRet = (Task) checkMainThread.value;
            }
        }

        return toRet;
    }

    /**
     * Starts the program with the event queue limited to the given state and handles the resulting events.
     */
    public final com.torrazo.richclient.tasks.Task startProgramWithEvents(boolean obeyParentChain, boolean keepAlive,
            boolean launchStartupTasks, ProgramArguments idleTimeout, ProgramDesc program) {
        // The event-queue state and the event mask are saved, all events are allowed, and the
        // queue is disabled. Tasks 1..n start, then task 0 starts with checkMainThread seeded with
        // their result. Forms are closed and refreshed and the task GUIs are updated. When the
        // started task syncs, or no task was returned, the current state's events are handled. The
        // finally block lowers startDepth and re-enables a queue that had been enabled, whether or
        // not starting threw.
        com.torrazo.richclient.tasks.Task clientTask = null;

        // Save current event queue state (enabled/disabled).
        boolean isEventQueueEnabled = eventManager.isEventQueueEnabled();
        // The mask is restored at the end only when a task was returned; with no task it stays at
        // ALL.
        com.torrazo.richclient.events.EventsAllowedType originalEventMask = eventManager.getAllowedEvents();

        // Enable event queue (all events).
        eventManager.setAllowedEvents(com.torrazo.richclient.events.EventsAllowedType.ALL);
        try {
            Logger.getInstance().writeDevToLog("Start \"startProg\"");

            startDepth++;

            // disable the event queue since it is not needed in this stage
            eventManager.setEventQueueEnabled(false);

            clientTask = startProgramTask(obeyParentChain, keepAlive, idleTimeout, program);

            com.torrazo.richclient.tasks.TaskManager tManager = com.torrazo.richclient.tasks.TaskManager.getInstance();

            // Seeding with the task from indices 1..n means that a non-null result from task 0
            // fails startTask's assertion. The result is read back from checkMainThread.
            ValueHolder checkMainThread = new ValueHolder(clientTask);
            ValueHolder mainThread = new ValueHolder(null);

            startTask(0, obeyParentChain, keepAlive, idleTimeout, program, mainThread, checkMainThread);

            clientTask = (Task) checkMainThread.value;

            // The idle timer for state 0 starts only on the first completed call in this manager's
            // lifetime, using idle-time entry 0.
            if (!initialized) {
                ClientGuiManager.getInstance().startTimer(tManager.getTaskState(0), envDictionary.getIdleTime(0), true);
                initialized = true;
            }

            com.torrazo.unipaas.ClientManager.closeAllForms(obeyParentChain);
            com.torrazo.unipaas.ClientManager.refreshOpenForms();
            com.torrazo.unipaas.ClientManager.getFormStack().refresh();
            // Update task guis
            updateTaskGuis();
            // obeyParentChain is passed as the logoff flag, so a true value refreshes windows with
            // false as refresh's second argument.
            refreshTaskGuis(obeyParentChain);

            // Defaults to true, so events are also handled when no task was returned, provided
            // there is a current task.
            boolean shouldSync = true;

            if (clientTask != null) {
                eventManager.onTaskStarted(clientTask.shouldSync(), clientTask);
                shouldSync = clientTask.shouldSync();
            }

            if (getCurrentTask() != null && shouldSync) {
                eventManager.pushExecStack();
                eventManager.handleEvents(tManager.getCurrentTaskState(), 0);
                eventManager.popExecStack();
            }

            Logger.getInstance().writeDevToLog("End \"startProg\"");

            if (clientTask != null) {
                // restore the original events mask
                eventManager.setAllowedEvents(originalEventMask);
            }
        }
        catch (Exception ex) {
            Logger.getInstance().writeErrorToLog("While starting the program...");

            try {
                ex.printStackTrace();
            }
            catch (Exception ex2) {

            }

            // Rethrow the exception
            throw ex;
        }
        finally {
            startDepth--;
            // reenable the event queue if it was disabled
            if (isEventQueueEnabled && !eventManager.isEventQueueEnabled()) {
                // Restores only a queue that was enabled before and is now disabled; a queue that
                // was already disabled stays as it is.
                eventManager.setEventQueueEnabled(isEventQueueEnabled);
            }

        }

        return clientTask;
    }

    public Object getService(Class type) {
        return serviceRegistry.getService(type);

    }

    public final void setLastStatus(int status) {
        this.lastStatus = status;
    }

    public void setContextGroupId(long set) {
        this.contextGroupId = set;
    }

    protected final void addServerCommand(Command cmd) {
        serverCommands.add(cmd);
    }

    /**
     * Sets the dialog that is currently being handled on client.
     * 
     * @param dlg
     *           a dialog object
     */
    public final void setCurrentDialog(com.torrazo.richclient.gui.ControlItem dlg) {
        this.currentDialog = dlg;
    }

    /**
     * The function sends the given command to the server. The Receiver of the Command is obtained from the ClientMode.
     */
    public final void sendCommand(Context2 ctx, Command command, Expression paramsInfo,
            com.torrazo.richclient.tasks.Task task) {
        // Clears the modified flag of every task first, then queues the command in ctx. A
        // ClientTargetedCommand with a target goes to that target's processor; any other command
        // goes to the processor chosen for task. The request covers tasks and commands, and
        // pending tasks are processed after it returns.
        resetTaskFlags();

        // Add the command to the CommandsQueue
        ctx.addCommand(command);

        boolean isDirectCommand = command instanceof ClientTargetedCommand
                && ((ClientTargetedCommand) command).getTarget() != null;

        (isDirectCommand ? ClientMode.getProcessorForTarget(((ClientTargetedCommand) command).getTarget())
                : ClientMode.getProcessor(task))
                .executeRequest(com.torrazo.richclient.RequestScope.TASKS_AND_COMMANDS,
                        com.torrazo.richclient.RequestType.NORMAL, paramsInfo);

        // Process Pending Tasks
        processPendingTasks();
    }

    public final void removeTask(TaskBase task) {
        // task must be a Task; the cast throws ClassCastException for any other TaskBase.
        Task clientTask = (Task) task;
        int taskId = clientTask.getTaskId();

        // clear Task ID -> Task class mapping
        taskRegistry.setTask(clientTask, taskId);
    }

    public void setState(com.torrazo.util.ClientState newState) {
        state = newState;
    }

    public void registerService(Class type, Object service) {
        serviceRegistry.registerService(type, service);
    }

    // Handle general exception
    // If it is a Http Exception perform steps to send an error command of
    // reconnection failure
    public final void handleException(java.lang.Exception e) {
        // Takes the text from the exception message, or from its class name when there is none,
        // logs it, flushes GUI updates unless a stop was requested, and resets the current task
        // index to 0. A message starting with <HTML is shown as HTML; any other goes to a message
        // box. An unload is then sent for an open session unless the error-code checks clear that,
        // and the GUI manager is reset.
        String errorTitle, errorMessage;

        if (e instanceof RemoteException) {
            errorMessage = ((RemoteException) e).getMessage();
        }
        else if (e.getMessage() != null) {
            errorMessage = e.getMessage();
        }
        else {
            errorMessage = e.getClass().toString();
        }
        // With a cause, the whole exception is logged. Without one, a RemoteException is skipped
        // only at BASIC log level, and every other message is logged.
        if (e.getCause() != null) { // inner exception - log differently
            Logger.getInstance().writeExceptionToLog(e, e.getMessage());
        }
        else {
            if (!(e instanceof RemoteException)
                    || Logger.getInstance().getLogLevel() != LogLevel.BASIC) {
                Logger.getInstance().writeErrorToLog(errorMessage);
            }
        }

        // Starts as true whenever a context group is open; the two RemoteException checks below
        // can only lower it.
        boolean isConnectionError = contextGroupId != -1;

        if (!getInstance().isStopRequested()) {
            com.torrazo.unipaas.ClientManager.flushUpdates();
        }

        // if to announce of an error, clean events.
        com.torrazo.richclient.tasks.TaskManager.getInstance().setCurrentIndex(0);
        errorTitle = getInstance().getMessageString(com.torrazo.util.MessageKeys.MSG_ERROR_CAPTION_KEY);

        // The peer-terminated text ends with the pipe id after its first underscore, so pipe_42
        // gives 42. An id without an underscore is used whole, because indexOf returns -1 and the
        // substring starts at 0.
        if (getInstance().getRequestsPipeId() != null && e.getCause() != null
                && e.getCause().getClass().getName().equals("System.IO.EndOfStreamException")) {
            String pipe = getInstance().getRequestsPipeId();
            errorMessage = getInstance().getMessageString(com.torrazo.util.MessageKeys.MSG_PEER_TERMINATED_KEY)
                    + " " + pipe.substring(pipe.indexOf('_') + 1);
        }

        // check if it is an HTML format error
        int eval;
        // eval is set to 7 so the eval == 6 branch below does not run after an HTML message.
        if (StringHelper.startsWith(e.getMessage(), "<HTML")) {
            showHtmlMessage(e.getMessage());
            eval = 7;
        }
        else {
            // The value returned by the box is kept and compared with 6 further down; 16 is passed
            // as the box's fourth argument.
            eval = FormBridge.showMessageBox(null, errorTitle, errorMessage, 16);
        }

        // decide whether the server should be notified of the failure
        isConnectionError = e instanceof RemoteException
                && ((RemoteException) e).getErrorCode() != -11 ? false : isConnectionError;

        // After both checks, a RemoteException keeps the flag only when its code is -11, since -11
        // passes both tests; any other code, -197 included, clears it. Other exception types keep
        // the value taken from contextGroupId.
        isConnectionError = e instanceof RemoteException
                && ((RemoteException) e).getErrorCode() == -197 ? false : isConnectionError;

        // Queues an unload on state 0 and executes tasks and commands through the current mode. A
        // failure there is only logged and does not stop the reset below.
        if (isConnectionError) {
            try {
                com.torrazo.richclient.commands.ClientToServer.UnloadCommand cmd = ClientToServerCommandFactory.createUnloadCommand();

                com.torrazo.richclient.tasks.TaskManager.getInstance().getTaskState(0).getCommandsQueue().addCommand(cmd);

                com.torrazo.richclient.ClientMode.getCurrent().execute(com.torrazo.richclient.RequestScope.TASKS_AND_COMMANDS);
            }
            catch (Exception e2) {
                Logger.getInstance().logException(e2);
            }
        }
        ClientGuiManager.getInstance().reset();

        // When the session came from REMOTE and the CtxGroup property equals the current id, that
        // property is removed. A studio start also turns statistics off, and then the properties
        // are published.
        if (eval == 6) {
            // if started by hyper start - delete CtxGroup property setting
            if (ClientSource.REMOTE == ClientMode.getSource()
                    && getInstance().properties.getValue("CtxGroup").equals(
                            Long.toString(contextGroupId))) {
                getInstance().properties.removeValue("CtxGroup");
            }

            // if started from studio, start from beginning
            if (isStartedFromStudio()) {
                getInstance().properties.setValue("DisplayStatisticInformation", "N");

            }

            getInstance().publishExecutionProperties();
        }
    }

    /**
     * The function sets the current Url in ClientManager
     */
    public void setCurrentUrl(String url) {
        currentUrl = url;

    }

    /**
     * The function parses the given string and processes it. The processing of the given response is done with the given
     * TaskProcessor object on a selected task (processId).
     */
    public void processResponse(String response, int processId, com.torrazo.richclient.tasks.TaskResultHandler taskProcessor,
            com.torrazo.richclient.rt.ChangeListener updtGuiBlock) {
        // Null or blank responses are ignored entirely, with no redraw. Otherwise the current task
        // index is set to processId, and the reader is pushed and loaded with the response at
        // index 0. The current task state parses the response with taskProcessor, then the data is
        // cleared and the reader popped. The time taken is logged, the GUI updater applies
        // updtGuiBlock, and all tasks are redrawn.
        long tStartTime = com.torrazo.util.Assert.getCurrentTime();

        if (response != null && response.trim().length() != 0) {
            com.torrazo.richclient.tasks.TaskManager tManager = com.torrazo.richclient.tasks.TaskManager.getInstance();

            // set the active task before processing the response
            tManager.setCurrentIndex(processId);

            // push and pop bracket the reader's use for this response, so any step that reads this
            // response must sit between them.
            getXmlParser().push();
            getXmlParser().setXmlData(response);
            getXmlParser().setCurrIndex(0);

            com.torrazo.richclient.tasks.TaskCancelState taskCancelState = tManager.getCurrentTaskState();

            // Process the data.
            taskCancelState.processResponse(taskProcessor);

            getXmlParser().setXmlData(null);

            // re-enabling the parser
            getXmlParser().pop();

            Logger.getInstance().writeDevToLog(
                    "<-- ProcessResponse finished --> (" + (com.torrazo.util.Assert.getCurrentTime() - tStartTime)
                            + ")");

            // GUI updates run only after the reader is popped, and the redraw of all tasks comes
            // last.
            taskCancelState.getGuiUpdater().update(updtGuiBlock);

            redrawTasks();
        }
        return;
    }

    /**
     * Sets the flag which indicates whether the messags should be scrambled or not.
     */
    public void setScrambleMessages(boolean val) {
        // Each change is written to the support log with its new value.
        scrambleMessages = val;
        Logger.getInstance().writeSupportToLog(
        		String.format("ShouldScrambleAndUnscrambleMessages.Set: %s", scrambleMessages));
    }

    /******************************************************************************************************************
     * Start the main application logic with the given arguments
     * @param args - startup arguments
     */
    public void startWithArgs (String[] args) {
        // When the app has no bundled execution-properties resource (-1), the arguments are
        // resolved first, and the REQUEST_PERMISSION marker ends the call. With no arguments and
        // no resource, a URL is resolved and loaded, or the user is asked for one. Otherwise the
        // arguments are parsed. If they load properties that lack required parameters, the URL
        // path is taken. If they load complete properties, or parsing reports false, startProgram
        // runs.
        String[] arguments = args;
        if (CoreApplication.getInstance().MainAct.getExecutionPropertiesResource() == -1) {
            ValueHolder argsHolder = new ValueHolder(args);
            resolveStartupArgs(argsHolder);
            arguments = (String[])argsHolder.value;

            // == matches because the marker is the same string literal that resolveStartupArgs
            // stores, and Java interns string literals.
            if (arguments.length == 1 && arguments[0] == "REQUEST_PERMISSION") {
                return;
            }
        }

        if (arguments.length <= 0 && CoreApplication.getInstance().MainAct.getExecutionPropertiesResource() == -1) {
            // no execution properties: the URL of a link or the saved setting, else ask for it
            LoadParams loadParams = readConnectionInfo();
            if (!StringHelper.isNullOrEmpty(loadParams.url)) {
                connectToUrl(loadParams);
            }
            else {
                showUrlDialog(false);
            }
        }
        else {
            // fromInit first means that properties were loaded, and then that required parameters
            // are missing.
            boolean fromInit = parseArguments(arguments);
            if (fromInit) {
                fromInit = hasMissingParams();
            }
            if (fromInit) { // parameters are missing, resolve the application URL
                LoadParams loadParams;
                loadParams = readConnectionInfo();
                if (!StringHelper.isNullOrEmpty(loadParams.url)) {
                    connectToUrl(loadParams);
                }
                else {
                    showUrlDialog(false);
                }
            }
            else {
                startProgram();
            }

        }
    }
    /******************************************************************************************************************
     * Obtain the value of the client's ID
     */ 
    public final String getClientId() {
        return clientIdValue;
    }

    public final ArrayList getPendingList() {
        return this.pendingList;
    }

    public final boolean isForceReconnectSet() {
        return forceReconnect;
    }

    /**
     * Lets the checked exceptions thrown below leave the method without a throws clause.
     */
    @SneakyThrows
    public final void expandTaskUrl() {
        // string: "taskURL=\"<taskurl>\" params=\"<params\"". out:
        // <taskurl>?params
        String xmlStr = getInstance().getXmlParser().getXmlData();
        // Replaces the taskURL tag at the reader's index with the source it names, filled with its
        // parameters. It then moves the index back to where the tag began, so the inserted content
        // is read next. The quote-split tokens must hold the path at position 1 and the parameter
        // string at position 3. splitEscaped skips the parameter string's first character and
        // splits the rest on unescaped semicolons.
        int idx = xmlStr.indexOf(">", getXmlParser().getCurrIndex());
        com.torrazo.util.Assert.assertTrue(idx != -1 && idx < xmlStr.length());
        String tagStr = getXmlParser().getXmlSubstring(idx);
        getXmlParser().add2CurrIndex(tagStr.indexOf("taskURL") + "taskURL".length());
        ArrayList list = com.torrazo.util.Xml.XmlReader.getTokens(getXmlParser().getXmlSubstring(idx), "\"");

        // Build the new task url.
        String path = (String) list.get(1);
        String paramsStr = (String) list.get(3);
        // The named source is fetched from the source manager and decoded as UTF-8; any runtime
        // failure while decoding is reported with the same encoding message.
        byte[] taskContent = com.torrazo.richclient.sources.SourceManager.getInstance().getSource(path, true);

        // Get the xml content and the parameter string.
        String xmlContent = null;

        try {
            try {
                xmlContent = new String(taskContent, 0, taskContent.length, HttpFetcher.charsetOf(Xml.Encoding.UTF_8));
            }
            catch (UnsupportedEncodingException e) {
                // This should never happen as the encoding type is valid and supported on Android.
                e.printStackTrace();
                throw new Exception("Unable to parse task info, due to unsupported encoding.");
            }
        }
        catch (RuntimeException e) {
            throw new Exception("Unable to parse task info, due to unsupported encoding.");
        }

        // Connect the xml content with the parameters.
        StringBuilder newXmlString = new StringBuilder(xmlStr.substring(0, getXmlParser().getCurrIndex()
                - ("taskURL".length() + 1))); // +1: zero based, getCurIdx
        // will return the index after end of
        // current tag.
        Iterator paramIter = splitEscaped(paramsStr, ';', true, -1);

        // Each [: marker in the source is replaced in turn by the next parameter, and only the two
        // marker characters are removed. Example: source A[:B[:C with parameter string ;x;y yields
        // AxByC. The source must not hold more markers than there are parameters, because next is
        // called once per marker.
        int paramIdx = xmlContent.indexOf("[:");
        int prevIdx = 0;

        while (paramIdx != -1) {
            // Concat the part before param.
            paramIter.hasNext();

            newXmlString.append(xmlContent.substring(prevIdx, paramIdx));
            newXmlString.append(paramIter.next()); // the param
            prevIdx = paramIdx + "[:".length();

            paramIdx = xmlContent.indexOf("[:", prevIdx);
        }

        // Concat the rest of the xml
        newXmlString.append(xmlContent.substring(prevIdx));

        // adding everything after the current tag.
        idx = xmlStr.indexOf(">", idx + 1);
        // Everything after the next > that follows the tag's end is kept, so the text between
        // those two > characters is dropped along with the tag.
        newXmlString.append(xmlStr.substring(idx + 1));

        // set the new xml
        String replacedXmlString = newXmlString.toString();
        Logger.getInstance().writeDevToLog(String.format("%s -------> %s", path, replacedXmlString));

        getXmlParser().setXmlData(replacedXmlString);
        // This rewind matches the prefix cut above, which ends taskURL.length() + 1 characters
        // before the index that was set just past taskURL.
        getXmlParser().setCurrIndex(getXmlParser().getCurrIndex() - ("taskURL".length() + 1));

    }

    /**
     * Sets the http handling delegates.
     */
    public void installHttpHandlers() {
        // Installs static handlers in HttpConfig that point at this manager, so the manager
        // constructed most recently receives all HTTP callbacks.
        HttpConfig.beforeHttpSubmitHandler = new BeforeHttpSubmitHandler(this);
        HttpConfig.afterHttpReceiveHandler = new AfterHttpReceiveHandler(this);
        HttpConfig.getTimeStampHandler = new GetTimeStampHandler(this);
        HttpConfig.setTimeStampHandler = new SetTimeStampHandler(this);
        HttpConfig.markObsoleteHandler = new MarkObsoleteHandler(this);
        HttpConfig.requestHandler = new HttpRequestHandler(this);
    }

    public String getContextGroupIdString() {
        // Reads through getInstance rather than this, so it reports the registered manager's id.
        return String.valueOf(getInstance().getContextGroupId());
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public final String getLocalId() {
        if (null == localId) {
            localId = properties.getProperty("localid");
        }

        return localId;
    }

    public final String getDebugClientParam() {
        if (null == debugClientParam) {
            String debugClient = properties.getProperty("debugclient");
            // Only the exact lower-case text true produces the parameter.
            if (debugClient != null && debugClient.equals("true")) {
                debugClientParam = "DEBUG_CLIENT=1";
            }
        }

        return debugClientParam;
    }

    public final boolean isStatisticsDisplayed() {
        // Y in any case turns the statistics on; handleException sets it to N for a studio start.
        String displayServerStatistics = properties.getProperty("DisplayStatisticInformation");

        return displayServerStatistics != null && (displayServerStatistics.compareToIgnoreCase("Y") == 0);
    }

    public boolean isConnectOnStartup() {
        boolean connectOnStartup;
        String connOnStar = properties.getProperty("ConnectOnStartup");

        // True unless the property, lower-cased, is exactly n: N turns it off, but No keeps it on.
        if (connOnStar == null || StringHelper.compare(connOnStar.toLowerCase(Locale.getDefault()), "n") != 0) {
            connectOnStartup = true;
        }
        else {
            connectOnStartup = false;
        }

        return connectOnStartup;
    }

    public final String getInternalLogFile() {
        return properties.getValue("InternalLogFile");
    }

    public final String getInternalLogLevel() {
        return properties.getValue("InternalLogLevel");
    }

    public final String getInternalLogSync() {
        return properties.getValue("InternalLogSync");
    }

    public final String getUserName() {
        return properties.getProperty("userName");
    }

    public final String getPassword() {
        return properties.getProperty("password");
    }

    public final String getCtxGroup() {
        return properties.getProperty("CtxGroup");
    }

    public final boolean isSkipAuthentication() {
        String skipAuth = properties.getProperty("SkipAuthentication");

        // Only the exact lower-case text true enables it; TRUE or yes do not.
        return !StringHelper.isNullOrEmpty(skipAuth) && Boolean.toString(true).equals(skipAuth);
    }

    public final String getEnvVars() {
        return properties.getProperty("envvars");
    }

    public final String getRequestsPipeId() {
        if (null == requestsPipeId) {
            requestsPipeId = properties.getProperty("requestsPipeID");
        }

        return requestsPipeId;
    }

    public int getFirstHttpRequestTimeout() {
        // get timeout for HTTP request, parameter value has seconds, convert it to milliseconds
        if (properties.getProperty("FirstHTTPRequestTimeout") != null) {
            // The value is in seconds: 30 gives 30000 ms, while 0 or a negative value falls
            // through to the HTTP manager default. A non-numeric value throws
            // NumberFormatException from parseInt.
            int timeOut_secs = Integer.parseInt(properties.getProperty("FirstHTTPRequestTimeout"));

            if (timeOut_secs > 0) {
                // value is given, use it (convert second to milliseconds)
                return timeOut_secs * 1000;
            }
        }
        return HttpManager.defaultTimeout; // use the Http Manager default timeout
    }

    public int getUrlRetrievalTimeout() {
        if (properties.getProperty("URLRetrievalTimeout") != null) {
            // Seconds become milliseconds: 5 gives 5000, while 0, a negative value or a missing
            // property gives 2000. A non-numeric value throws NumberFormatException.
            int timeOut = Integer.parseInt(properties.getProperty("URLRetrievalTimeout"));
            // Convert it to milliseconds
            return timeOut > 0 ? timeOut * 1000 : 2000;
        }

        // Return the default in seconds (converted to milliseconds)
        return 2000;
    }

    /**
     * For every task of every non-aborting state: a task that has a form but has not started gets
     * its window marked as open-requested. An opened task whose window is not yet shown gets the
     * window marked as opened and its display refreshed. startProgramWithEvents calls this before
     * refreshTaskGuis.
     */
    public final void updateTaskGuis() {

        com.torrazo.richclient.tasks.TaskManager taskMan = com.torrazo.richclient.tasks.TaskManager.getInstance();

        for (int i = 0; i < taskMan.getTaskStatesCount(); i++) {
            com.torrazo.richclient.tasks.TaskCancelState taskCancelState = taskMan.getTaskState(i);
            if (taskCancelState == null || taskCancelState.isAborting()) {
                continue;
            }

            for (int j = 0; j < taskCancelState.getTasksCount(); j++) {
                com.torrazo.richclient.tasks.Task currMgdTask = taskCancelState.getTask(j);
                if (currMgdTask == null) {
                    continue;
                }

                if (currMgdTask != null)
                {
                    GuiWindow window = (GuiWindow) currMgdTask.getForm(); // task's active form
                    if (window != null && !currMgdTask.isStarted() && currMgdTask.hasForm()) {
                        window.setOpenRequested(true);
                    }
                    if (window != null && currMgdTask.isOpened() && !window.isShown()) {
                        window.setOpened(true);
                        currMgdTask.refreshDisplay();
                    }
                }

            }
        }

    }

    /**
     * The function sets the task's flags of all active tasks to false. This should be done before sending commands since sending
     * commands implicitly means that children tasks may have been closed due to those commands.
     */
    public final void resetTaskFlags() {
        // Go over all active tasks and set the their flags to false
        com.torrazo.richclient.tasks.TaskManager taskMan = com.torrazo.richclient.tasks.TaskManager.getInstance();
        // Each task of every non-aborting state gets setModified(false); each index below
        // getTasksCount must return a task here. sendCommand calls this before queuing its
        // command.
        for (int j = 0; j < taskMan.getTaskStatesCount(); j++) {
            com.torrazo.richclient.tasks.TaskCancelState taskCancelState = taskMan.getTaskState(j);
            if (taskCancelState == null || taskCancelState.isAborting()) {
                continue;
            }

            int providersCount = taskCancelState.getTasksCount();
            for (int k = 0; k < providersCount; k++) {
                com.torrazo.richclient.tasks.Task currMgdTask = taskCancelState.getTask(k);

                currMgdTask.setModified(false);
            }
        }

    }

    /**
     * Handles the started tasks that are marked as pending.
     */
    public final void processPendingTasks() {
        // A started task that is in the pending list is taken off it, and internal event 1003 is
        // handled for it inside a pushed execution stack. When the event queue is disabled, event
        // 1004 is also queued for it. sendCommand runs this after each request.
        com.torrazo.richclient.tasks.TaskManager taskMan = com.torrazo.richclient.tasks.TaskManager.getInstance();

        for (int j = 0; j < taskMan.getTaskStatesCount(); j++) {
            com.torrazo.richclient.tasks.TaskCancelState taskCancelState = taskMan.getTaskState(j);
            if (taskCancelState == null || taskCancelState.isAborting()) {
                continue;
            }

            int providersCount = taskCancelState.getTasksCount();

            for (int k = 0; k < providersCount; k++) {
                com.torrazo.richclient.tasks.Task currMgdTask = taskCancelState.getTask(k);

                if (currMgdTask.isStarted() && currMgdTask.isInPendingList()) {
                    currMgdTask.setInPendingList(false);

                    this.eventManager.pushExecStack();

                    this.eventManager.handleInternalEvent(currMgdTask, 1003,
                            true);

                    if (!eventManager.isEventQueueEnabled()) {
                        eventManager.addInternalEvent(currMgdTask,
                                1004);
                    }

                    this.eventManager.popExecStack();
                    currMgdTask.setInPendingList(false);

                }
            }

        }

    }

    public final String getRightsKey() {
        return rightsKey;
    }

    public final com.torrazo.richclient.security.UserRights getSecurity() {
        return security;
    }

    /**
     * Reads the rights-key tag at the reader's index, up to the next />. The index first moves
     * past userRightsHashCode, and the quote-split tokens are read as name and value; the key is
     * stored only when the name is val. The index then moves past />. When no /> follows, an error
     * is logged and the index stays.
     */
    public final void parseRightsKeyData() {
        String xmlStr = getInstance().getXmlParser().getXmlData();
        int idx = xmlStr.indexOf("/>", getInstance().getXmlParser().getCurrIndex());
        if (idx != -1 && idx < getInstance().getXmlParser().getXmlData().length()) {
            xmlStr = getInstance().getXmlParser().getXmlSubstring(idx);
            getInstance().getXmlParser().add2CurrIndex(xmlStr.indexOf("userRightsHashCode") + "userRightsHashCode".length());

            // parse xml node string
            ArrayList list = com.torrazo.util.Xml.XmlReader.getTokens(getInstance().getXmlParser().getXmlSubstring(idx), "\"");
            Logger.getInstance().writeDevToLog(
                    "in ClientManager.fillRightsKeyData: " + com.torrazo.util.Assert.listToString(list));

            String key = (String) list.get(0);
            String val = (String) list.get(1);
            if (key.equals("val")) {
                setRightsKey(val);
            }
            getInstance().getXmlParser().setCurrIndex(idx + "/>".length());
        }
        else {
            Logger.getInstance().writeErrorToLog("in  ClientManager.fillRightsKeyData() out of string bounds");
        }

    }

    /**
     * Takes the text from the reader's index to the next />, keeps what follows the five
     * characters of val=" and drops the last character; text ending in val="R1" thus yields R1.
     * The result goes to the rights object, and the index moves to the end of the tag. Without a
     * following />, nothing is parsed or moved.
     */
    public final void parseUserRights() {
        String xmlStr = getInstance().getXmlParser().getXmlData();
        int idx = xmlStr.indexOf("/>", getInstance().getXmlParser().getCurrIndex());
        if (idx != -1 && idx < getInstance().getXmlParser().getXmlData().length()) {
            String str = getInstance().getXmlParser().getXmlSubstring(idx);
            str = str.substring(str.indexOf("val") + 5);

            str = str.substring(0, str.length() - 1) + str.substring(str.length());
            security.parse(str);

            getInstance().getXmlParser().setCurrIndexToEndOfTag();
        }

    }

    /**
     * Uses the same extraction as parseUserRights, but the value fills the data cache that
     * getDataValue reads.
     */
    public void parseValueNode() {
        String xmlStr = getInstance().getXmlParser().getXmlData();
        int idx = xmlStr.indexOf("/>", getInstance().getXmlParser().getCurrIndex());
        if (idx != -1 && idx < getInstance().getXmlParser().getXmlData().length()) {
            String str = getInstance().getXmlParser().getXmlSubstring(idx);
            str = str.substring(str.indexOf("val") + 5);

            str = str.substring(0, str.length() - 1);
            dataCache.fill(str);

            getInstance().getXmlParser().setCurrIndexToEndOfTag();

        }

    }

    /**
     * Reads a globalparams tag whose first quote-split token must be val and whose second is
     * stored as the globalparams property. The index then moves to the next < after the tag's />,
     * or to the end of the data when none follows.
     */
    public final void parseGlobalParams() {
        String xmlStr = getInstance().getXmlParser().getXmlData();
        int idx = xmlStr.indexOf("/>", getInstance().getXmlParser().getCurrIndex());

        if (idx != -1 && idx < xmlStr.length()) {
            String tagStr = getInstance().getXmlParser().getXmlSubstring(idx);
            getInstance().getXmlParser().add2CurrIndex(tagStr.indexOf("globalparams") + "globalparams".length());
            // string content: "val=\"....\"". out:
            // 0 => global params string.
            ArrayList list = com.torrazo.util.Xml.XmlReader.getTokens(getInstance().getXmlParser().getXmlSubstring(idx), "\"");

            // only one value
            com.torrazo.util.Assert.assertTrue(((String) list.get(0)).equals("val"));
            setGlobalParams((String) list.get(1));

            idx = xmlStr.indexOf("<", idx);
            if (idx == -1) {
                idx = xmlStr.length();
            }
            // we've already dealt with all the xml content, move the reading idx to the end (so next time read won't do
            // anything)
            getInstance().getXmlParser().setCurrIndex(idx);
        }
    }

    /**
     * Reads a cachedFile tag with filepath and cacheUrl attributes, asserting their order. A
     * non-blank cache URL is recorded against the file path in the remote session. The path is
     * also added to the session listener's files when a listener exists and is active. A blank URL
     * records nothing, and the index then moves to the next < or to the end.
     */
    public final void parseCachedFile() {
        String xmlStr = getInstance().getXmlParser().getXmlData();
        int idx = xmlStr.indexOf("/>", getInstance().getXmlParser().getCurrIndex());

        if (idx != -1 && idx < getInstance().getXmlParser().getXmlData().length()) {
            String tagStr = getInstance().getXmlParser().getXmlSubstring(idx);
            getInstance().getXmlParser().add2CurrIndex(tagStr.indexOf("cachedFile") + "cachedFile".length());
            // string content: "filepath=\"....\"". out: cache url.
            ArrayList list = com.torrazo.util.Xml.XmlReader.getTokens(getInstance().getXmlParser().getXmlSubstring(idx), "\"");

            com.torrazo.util.Assert.assertTrue(((String) list.get(0)).equals("filepath"));
            com.torrazo.util.Assert.assertTrue(((String) list.get(2)).equals("cacheUrl"));
            String filePath = (String) list.get(1);
            String cacheUrl = (String) list.get(3);

            if (!StringHelper.isNullOrEmpty(cacheUrl.trim())) {
                RemoteServerSession session = RemoteServerSession.getInstance();
                session.getCachedResults().put(filePath, cacheUrl);
                if (session.getListener() != null) {
                    if (session.getListener().isActive()) {
                        session.getListener().files.add(filePath);
                    }
                }
            }

            idx = xmlStr.indexOf("<", idx);
            if (idx == -1) {
                idx = xmlStr.length();
            }
            // we've already dealt with all the xml content, move the reading idx to the end (so next time read won't do
            // anything)
            getInstance().getXmlParser().setCurrIndex(idx);
        }

    }

    /**
     * Return the task of the given task id.
     */
    public final com.torrazo.richclient.tasks.Task getTaskById(int taskId) {
        return taskRegistry.getTask(taskId);
    }

    /**
     * @return the xmlParser
     */
    public final com.torrazo.util.Xml.XmlReader getXmlParser() {
        return this.xmlParser;
    }

    /**
     * Classify the given log level.
     */
    public LogLevel classifyLogLevel(String logLevel) {
        // Prefixes are checked in this order, so SERVER is tested before the single S. SERVER#
        // gives SERVER_MESSAGES, SERVER gives SERVER, S or Q gives SUPPORT, G gives GUI, D gives
        // DEVELOPMENT and B gives BASIC. Null, empty or any other text gives NONE.
        LogLevel retVal = LogLevel.NONE;
        if (!StringHelper.isNullOrEmpty(logLevel)) {
            if (StringHelper.startsWith(logLevel, "SERVER")) {
                if (logLevel.endsWith("#")) 
                    retVal = LogLevel.SERVER_MESSAGES;
                else
                    retVal = LogLevel.SERVER;
            }
            else if (StringHelper.startsWith(logLevel, "S") || StringHelper.startsWith(logLevel, "Q")) {
                retVal = LogLevel.SUPPORT;
            }
            else if (StringHelper.startsWith(logLevel, "G")) {
                retVal = LogLevel.GUI;
            }
            else if (StringHelper.startsWith(logLevel, "D")) {
                retVal = LogLevel.DEVELOPMENT;
            }
            else if (StringHelper.startsWith(logLevel, "B")) {
                retVal = LogLevel.BASIC;
            }
        }
        return retVal;
    }

    public final void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Add clientCmd to the clientCmd queue.
     * 
     * @param cmd
     */
    protected void addClientCommand(Command cmd) {
        // Appends to the list that getClientCommands returns; removeClientCommand takes a command
        // out again.
        clientCommands.add(cmd);
    }

    /**
     * Register the given dialog to the gui hash table
     * 
     * @param dialog
     */
    public final void registerDialog(ControlItem dialog) {
        // The dialog's task must be a Task, because the registration is keyed by that task in the
        // GUI manager.
        ClientGuiManager.registerDialog((com.torrazo.richclient.tasks.Task) dialog.getTask(), dialog);

    }

    /**
     * With a bundled raw resource, the arguments are ignored, its content is loaded, and the
     * result is true. Otherwise the result starts false and becomes true only when some argument
     * loads properties. That happens for an ini file named by /ini= in any case, or for an
     * argument starting with < or %3c, which is URL-decoded and loaded. StartedFromStudio sets the
     * studio flag and key=value pairs are stored directly; neither changes the result. Load
     * failures are logged and skipped.
     */
    public final boolean parseArguments(String[] args) {
        Xml.Encoding enc = Xml.Encoding.UTF_8;
        boolean success = true;
        String executionPropertiesContent = null;

        if (CoreApplication.getInstance().MainAct.getExecutionPropertiesResource() != -1) {
            executionPropertiesContent = com.torrazo.richclient.util.FileUtils.readRawResource(CoreApplication
                    .getInstance().MainAct.getExecutionPropertiesResource(), CoreApplication
                    .getInstance().getApplicationContext(), enc);

            properties.load(executionPropertiesContent, HttpFetcher.charsetOf(enc));

        }
        else {
            success = false;

            for (int i = 0; i < args.length; ++i) {
                if (!args[i].startsWith("%3c") && !args[i].startsWith("<")) {// if the argument is not encoded xml
                    if (args[i].toLowerCase().startsWith("/ini=")) {
                        final String startOfiniURL = "/ini=";
                        String iniURL = args[i].substring(startOfiniURL.length());
                        // Example: /ini=/a/b.properties|StartedFromStudio reads /a/b.properties
                        // and sets the studio flag. The assertion requires exactly two parts, the
                        // second starting with StartedFromStudio.
                        if (iniURL.contains("|")) {
                            String[] params = iniURL.split("[|]", -1);

                            com.torrazo.util.Assert.assertTrue(params.length == 2
                                    && params[1].startsWith("StartedFromStudio"));
                            iniURL = params[0];
                            ClientManager.setStartedFromStudio(true);
                        }

                        new AlertDialog.Builder(CoreApplication.getInstance())
                                .setMessage("Arguments start with \"/ini=\"");
                        try {
                            executionPropertiesContent = FileUtils.readTextFile(iniURL, enc);
                            properties.load(executionPropertiesContent, HttpFetcher.charsetOf(enc));
                            success = true;
                        }
                        catch (RuntimeException ex) {
                            Logger.getInstance().logException(ex);
                        }
                    }
                    else if (args[i].equals("StartedFromStudio")) {
                        ClientManager.setStartedFromStudio(true);
                    }
                    else {
                        // The split keeps empty parts: server=h sets server to h, key= stores an
                        // empty value, and a=b=c, having three parts, is ignored.
                        String[] params = args[i].split(Pattern.quote("="), -1);
                        if (params.length == 2) {// if our argument is in the form of key=value
                            properties.setValue(params[0], params[1]);

                        }
                    }
                }
                else {
                    try {
                        executionPropertiesContent = HttpFetcher.decode(args[i], enc);
                        properties.load(executionPropertiesContent, HttpFetcher.charsetOf(enc));
                        success = true;
                    }
                    catch (RuntimeException ex) {
                        Logger.getInstance().logException(ex);
                    }
                }
            }
        }

        return success;
    }

    public final com.torrazo.richclient.events.EventsManager getEventManager() {
        return this.eventManager;
    }

    /**
     * Wraps the task manager's XML in an element with id MGDATA, scrambling the body while
     * scrambleMessages is set. With no current task state the result is just <xml
     * id="MGDATA"></xml>.
     */
    public final String buildMgdataXml(boolean isCancelStatement) {
        StringBuilder xmlSb = new StringBuilder();
        xmlSb.append("<xml id=\"MGDATA\">");
        com.torrazo.richclient.tasks.TaskManager trackMngr = com.torrazo.richclient.tasks.TaskManager.getInstance();

        if (trackMngr.getCurrentTaskState() != null) { // something left to return
            StringBuilder sb = new StringBuilder();
            trackMngr.buildXml(sb, isCancelStatement);
            if (scrambleMessages) {
                xmlSb.append(ServerConnectionBase.scramble(sb.toString()));
            }
            else {
                xmlSb.append(sb);
                if (Logger.getInstance().getLogLevel().compareTo(LogLevel.SERVER_MESSAGES) >= 0) {
                    sb.toString();
                }
            }
        }

        xmlSb.append("</xml>");
        return xmlSb.toString();
    }

    /**
     * Removes the task's dialogs from the GUI manager and forgets the main and secondary dialogs
     * when they belong to taskId. It also stores null for that id in the registry.
     */
    public final void clearTaskRefs(int taskId) {
        ClientGuiManager.removeDialogs(taskId);
        if (secondaryDialog != null && ((com.torrazo.richclient.tasks.Task) secondaryDialog.getTask()).getTaskInfo().getId() == taskId) {
            secondaryDialog = null;
        }
        if (mainDialog != null && ((com.torrazo.richclient.tasks.Task) mainDialog.getTask()).getTaskInfo().getId() == taskId) {
            mainDialog = null;
        }

        // clear Task ID -> Task class mapping
        if (taskRegistry != null) {
            taskRegistry.setTask(null, taskId);
        }
    }

    public void removeClientCommand(Command command) {
        this.clientCommands.remove(command);
    }

    /**
     * Shows the HTML body through the GUI manager; handleException calls this for messages that
     * start with <HTML.
     */
    public void showHtmlMessage(String body) {
        com.torrazo.richclient.tasks.Task task = ClientManager.getInstance().getEventManager().getCurrentTask();

        if (task != null) {
            Rect2 rcTask = new Rect2(0, 0, 0, 0);
            FormBridge.fillFormRect(task.getForm(), rcTask);
        }

        ClientGuiManager.getInstance().showHtml(body);
    }

    public com.torrazo.richclient.local.LocalContext getLocalStore() {
        return this.localStore;
    }

    public final String translate(String messageId) {
        return getEnvStore().translate(messageId);
    }

    public void setHttpSetting(int timeout) {
        HttpManager.getInstance().setTimeout(timeout);
    }

    public final boolean swapSuppressed(boolean value) {
        // Returns the old value so calls can nest: keep the result of swapSuppressed(true) and
        // pass it back afterwards.
        boolean toReturn = this.suppressed;
        this.suppressed = value;
        return toReturn;
    }

    public final long getTimeStamp() {
        return timeStamp;
    }

    public final void setUserName(String uname) {
        properties.setValue("userName", uname);
    }

    public final void setSkipAuthentication(boolean value) {
        properties.setValue("SkipAuthentication", Boolean.valueOf(value).toString());
    }

    public final ControlItem getCurrentDialog() {
        return this.currentDialog;
    }

    public final void setPassword(String pwd) {
        // Stored as a plain property; logExecutionProperties masks it as ***.
        properties.setValue("password", pwd);
    }

    public final void setInRequest(boolean inRqst) {
        this.inRequest = inRqst;
    }

    public final void setGlobalParams(String globalParams) {
        // A null value removes the property rather than storing null.
        if (globalParams != null) {
            properties.setValue("globalparams", globalParams);
        }
        else {
            properties.removeValue("globalparams");
        }
    }

    public final void setForceReconnect(boolean forceReconnect) {
        this.forceReconnect = forceReconnect;
    }

    public final boolean isSuppressed() {
        return suppressed;
    }

    public final int getLastStatus() {
        return this.lastStatus;
    }

    public final void setInternalLogLevel(String logLevel) {
        // In this class, the level is read only by startProgram when it initialises the logger.
        properties.setValue("InternalLogLevel", logLevel);
    }

    public final int getStartDepth() {
        return startDepth;
    }

    public final void setCtxGroup(String val) {
        properties.setValue("CtxGroup", val);
    }

    public final void setRightsKey(String rKey) {
        // rKey must not be null. After trimming, an unchanged key does nothing. A new key clears
        // the main task's rights cache, is stored, and triggers a refresh of the UniPaas rights
        // manager.
        rKey = rKey.trim();
        if (!this.rightsKey.equals(rKey)) {
            // The main task sits at control index 0 and may be absent before the program starts.
            com.torrazo.richclient.tasks.Task mainTask = com.torrazo.richclient.tasks.TaskManager.getInstance().getTaskByCtlIdx(0);
            if (mainTask != null) {
                mainTask.clearRightsCache();
            }

            this.rightsKey = rKey;

            com.torrazo.unipaas.ClientManager.getRightsManager().refresh();

        }

    }

    public final boolean isStopRequested() {
        return this.stopRequested;
    }

    public boolean shouldScrambleMessages() {
        // Each read is logged at support level with the current value.
        Logger.getInstance().writeSupportToLog(
        		String.format("ShouldScrambleAndUnscrambleMessages.Get: %s", scrambleMessages));
        return scrambleMessages;
    }

    public String getProperty(String propName) {
        String propVal = properties.getProperty(propName);
        return propVal;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean isRemoteBusy() {
        com.torrazo.richclient.tasks.TaskCancelState tmCurrTaskCancelState = com.torrazo.richclient.tasks.TaskManager
                .getInstance().getActiveTaskState();

        // Busy when the local database has pending requests, or when an active task state exists
        // whose first task is gone or remote. With no active state and no pending requests the
        // result is false. terminateSession sends its unload only when this is true.
        boolean isBusy = LocalDatabase.getInstance().hasPendingRequests()
                || (tmCurrTaskCancelState != null && (tmCurrTaskCancelState.getFirstTask() == null // all its tasks ended
                        || tmCurrTaskCancelState.getFirstTask().isRemote()));

        return isBusy;
    }

    public com.torrazo.util.ClientState getState() {
        return this.state;
    }

    public final com.torrazo.richclient.env.EnvironmentData getEnvDictionary() {
        return envDictionary;
    }

    public final com.torrazo.richclient.env.LanguageData getEnvStore() {
        return this.envStore;
    }

    public final com.torrazo.richclient.env.EnvironmentFiles getEnvFiles() {
        return this.envFiles;
    }

    public final com.torrazo.richclient.env.EnvironmentBuffer getEnvBuffer() {
        return this.envBuffer;
    }

    public final com.torrazo.richclient.exp.ExpressionEvaluator getExpressionEvaluator() {
        return this.expressionEvaluator;
    }

    public final com.torrazo.RowList getServerCommands() {
        return this.serverCommands;
    }

    protected final void incrementCounter() {
        this.counter++;
    }

    protected final int getCounter() {
        return this.counter;
    }

    public com.torrazo.RowList getClientCommands() {
        return this.clientCommands;
    }

    /**
     * The data of the next request: the pending commands (and tasks) as an MGDATA element.
     */
    public final String getRequestData(boolean withTasks) {
        // Always builds the non-cancel form of the MGDATA element through buildMgdataXml.
        return buildMgdataXml(false);
    }

    /** The execution and global parameters; their changes go with the next request. */
    public final com.torrazo.richclient.util.RequestParams getParameterStore() {
        return properties;
    }

    /** Sets the launch data sent with the initial request; null once the session has started. */
    public final void setStartupData(String data) {
        // The field and the arguments property are written together, so getArguments and the
        // properties agree; null clears both.
        arguments = data;
        if (data == null) {
            properties.removeValue("arguments");
        }
        else {
            properties.setValue("arguments", data);
        }
    }

    public final long getSessionCounter() {
        // -1 while no context group is set; otherwise the remote session's counter.
        return contextGroupId == -1 ? -1L : RemoteServerSession.getInstance().getSessionCounter();
    }

    /** Logs an error and shows it to the user. */
    public final void reportError(String message) {
        // Logs the message and shows it in a box with the translated error caption, passing 16
        // just as handleException does.
        Logger.getInstance().writeErrorToLog(message);
        FormBridge.showMessageBox(null, getMessageString(com.torrazo.util.MessageKeys.MSG_ERROR_CAPTION_KEY), message, 16);
    }

    /** @return the message of a key of MessageKeys, translated through the language file */
    public final String getMessageString(String messageId) {
        // Looks the key up in the language data and falls back to the key itself when no message
        // is found, then translates the result.
        String message = getLanguageData().getMessage(messageId);
        return translate(message != null ? message : messageId);
    }

    public final com.torrazo.richclient.events.EventsManager getEventsManager() {
        return this.eventManager;
    }

    /** The link events waiting to be raised. */
    public final ArrayList getPendingLinkEvents() {
        // The same list object that getPendingList returns.
        return this.pendingList;
    }

    public final void setLastUserActivityTime(long time) {
        this.lastUserActivityTime = time;
    }

    public final long getLastUserActivityTime() {
        return this.lastUserActivityTime;
    }

    /** "Y" when the app's screens must not be captured (execution property DisableScreenshots). */
    public final String getDisableScreenshots() {
        // Returns the property as given, or N when it is absent.
        String value = properties.getProperty("DisableScreenshots");
        return value != null ? value : "N";
    }

    /** Keeps the context of the last click (a control or a task was hit). */
    public final void setHitContext(String context) {
        this.hitContext = context;
    }

    public final com.torrazo.richclient.env.LanguageData getLanguageData() {
        return this.envStore;
    }

    public final com.torrazo.richclient.tasks.TaskRegistry getTaskRegistry() {
        return this.taskRegistry;
    }

    /** The parser of the server's answers. */
    public final com.torrazo.util.Xml.XmlReader getParser() {
        return this.xmlParser;
    }

    /** The handler of the GUI's events. */
    public final GuiEventHandler getEventHandler() {
        // The GuiEventHandler built in the constructor.
        return this.taskDispatcher;
    }

    /** Asks for a redraw of the tasks' GUIs, which the worker carries out after the events in hand. */
    public final void addEvent(RedrawEvent event) {
        // The event object is not stored; the call only raises redrawPending, and redrawIfPending
        // does the redraw later.
        this.redrawPending = true;
    }

    public final boolean isRedrawPending() {
        return this.redrawPending;
    }

    /** Redraws the tasks' GUIs when a redraw was asked for. */
    final void redrawIfPending() {
        // The flag is cleared before redrawing, so a request raised during redrawTasks stays set
        // for the next call.
        if (redrawPending) {
            redrawPending = false;
            redrawTasks();
        }
    }

    /** The task of the control that has the focus, null when none has. */
    public final com.torrazo.richclient.tasks.ClientTask getLastFocusedTask() {
        // Null when no control has focus or the focused control has no form; otherwise the form's
        // task, cast to ClientTask.
        ControlItem control = FocusTracker.getFocusedControl();
        return control == null || control.getForm() == null ? null
                : (com.torrazo.richclient.tasks.ClientTask) control.getForm().getTask();
    }

    /** The definition of a data source of a component, null when the client knows no such data source. */
    public final com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition getDataSource(int ctlIdx,
            int dataSourceId) {
        // Looks up the table by control index and data source id in the local store's data-source
        // tables.
        return localStore.getDataSources().getTables().getTable(ctlIdx, dataSourceId);
    }

    public final ComponentTable getComponentTable() {
        return this.componentTable;
    }

    public final TransactionManager getTransactionManager() {
        return this.transactionManager;
    }

    /**
     * Runs an object (a task) of the application: reads its definition from the server by name and processes it at
     * the given task level.
     */
    public final void runObject(String objectName, int level, com.torrazo.richclient.tasks.TaskResultHandler handler,
            com.torrazo.richclient.rt.ChangeListener listener) {
        // Fetches the named source, decodes it as UTF-8 and passes it to processResponse with
        // level as the task index, so an empty or blank source is ignored there.
        byte[] content = com.torrazo.richclient.sources.SourceManager.getInstance().getSource(objectName, true);
        processResponse(new String(content, java.nio.charset.Charset.forName("UTF-8")), level, handler, listener);
    }

    public final boolean isCurrentDialogIdle() {
        // Idle when no dialog is current, or when the current dialog's task is not active.
        return this.currentDialog == null
                || !((com.torrazo.richclient.tasks.Task) this.currentDialog.getTask()).isActive();
    }

}// end of ClientManager class
