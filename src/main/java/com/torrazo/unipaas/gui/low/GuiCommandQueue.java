package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.torrazo.controls.MgWebBrowser;
import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.ActionCode;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The queue of the view commands: the runtime adds commands from any thread, flush() runs them on the main
 * thread (in the order they were added) through the ViewCommandHandler, invoke() runs them and waits.
 * A command's arguments are its control (or form), its line when an Integer follows, then its values in the
 * order the command's handler reads them, e.g. add(PROP_SET_TEXT, control, line, text),
 * add(PROP_SET_VISIBLE, control, line, visible), add(PROP_SET_BOUNDS, control, line, x, y, width, height);
 * the creation of a control's view names the parent first: add(CREATE_EDIT, parent, control, line, style, ...).
 * The queue is also the runtime's bridge for the synchronous requests (UiRequestBridge): message boxes,
 * browser commands and closing all the forms run here on the main thread.
 */
public class GuiCommandQueue extends UiRequestBridge {
	/**
	 * Created on first use by getInstance(); the protected constructor lets subclasses stand in
	 * for it.
	 */
	private static GuiCommandQueue instance;

	private final LinkedList<ViewCommand> commands = new LinkedList<ViewCommand>();
	private final ViewCommandHandler handler;
	private final Runnable runner;

	protected GuiCommandQueue() {
		handler = new ViewCommandHandler(this);
		runner = new CommandQueueRunner(handler);
	}

	public static synchronized GuiCommandQueue getInstance() {
		if (instance == null)
			instance = new GuiCommandQueue();
		return instance;
	}

	/** queues a command: its control (or the parent and the control, for a creation), line and values */
	public void add(ActionCode type, Object... args) {
		if (isCreation(type) && args.length >= 2) {
			int line = args.length > 2 && args[2] instanceof Integer ? (Integer) args[2] : 0;
			enqueue(new ViewCommand(type, args[0], args[1], line, tail(args, 3)));
		} else if (args.length > 0) {
			boolean hasLine = args.length > 1 && args[1] instanceof Integer;
			enqueue(new ViewCommand(type, null, args[0], hasLine ? (Integer) args[1] : 0, tail(args, hasLine ? 2 : 1)));
		} else {
			// With no arguments the command has neither control nor parent.
			enqueue(new ViewCommand(type, null, null, 0));
		}
	}

	/** the command types that create the view of a control inside its parent's view */
	static boolean isCreation(ActionCode type) {
		// These CREATE_ types are queued like ordinary commands, with the control first and no
		// parent.
		switch (type) {
		case CREATE_MENU:
		case CREATE_MENU_ITEM:
		case CREATE_TABLE_ROW:
		case CREATE_TREE_NODE:
		case CREATE_TOOLBAR:
		case CREATE_TOOLBAR_ITEM:
		case CREATE_PLACEMENT_LAYOUT:
			return false;
		default:
			return type.name().startsWith("CREATE_");
		}
	}

	/**
	 * Past the end of the arguments this gives an empty array, never null.
	 */
	private static Object[] tail(Object[] args, int from) {
		if (from >= args.length)
			return new Object[0];
		Object[] rest = new Object[args.length - from];
		System.arraycopy(args, from, rest, 0, rest.length);
		return rest;
	}

	/**
	 * Synchronized because the runtime adds commands from any thread while the main thread removes
	 * them.
	 */
	public synchronized void enqueue(ViewCommand command) {
		commands.add(command);
	}

	public synchronized boolean isEmpty() {
		return commands.isEmpty();
	}

	/**
	 * Null, not an exception, when the queue is empty.
	 */
	public synchronized Object dequeue() {
		return commands.isEmpty() ? null : commands.removeFirst();
	}

	public synchronized int size() {
		return commands.size();
	}

	/** runs the queued commands on the main thread: at once on it, later from another thread */
	public void flush() {
		if (isEmpty())
			return;
		// On the main thread the commands run before flush returns; from another thread they only
		// get posted.
		if (Looper.myLooper() == Looper.getMainLooper())
			runner.run();
		else
			UiThreadExecutor.getInstance().invokeLater(runner);
	}

	/** runs the queued commands on the main thread and waits until they are done */
	public void invoke() {
		// Waits even when the queue is empty; on the main thread it runs at once.
		UiThreadExecutor.getInstance().invokeAndWait(runner);
	}

	/** runs the queued commands and lays out the current form again */
	public void refresh() {
		flush();
		// Posted through the same main-thread handler as flush's run, so from another thread the
		// layout request runs after the queued commands.
		UiThreadExecutor.getInstance().invokeLater(new Runnable() {
			@Override
			public void run() {
				handler.requestFormLayout();
			}
		});
	}

	/** true while commands wait or run */
	public boolean isBusy() {
		return handler.busy || !isEmpty();
	}

	public ViewCommandHandler getHandler() {
		return handler;
	}

	// ---------------------------------------------------------------- synchronous requests on the main thread

	/** the message box of the request: its buttons follow the style; the chosen button's code is the result */
	@Override
	public void openMessageDialog() {
		final MessageAnswer answer = new MessageAnswer(result);
		Activity activity = CoreApplication.getInstance().currentActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(result.title);
		builder.setMessage(result.text);
		// Not cancelable: a dismissal without a button would never notify the thread waiting for
		// the code.
		builder.setCancelable(false);
		int icon = getMessageBoxIcon(result.style);
		if (icon != 0)
			builder.setIcon(icon);
		// The buttons type indexes both tables below, so it must be 0 to 5.
		String[] labels = MESSAGE_BUTTONS[getButtonsType(result.style)];
		int[] codes = MESSAGE_CODES[getButtonsType(result.style)];
		// The first label is the positive button, the second the negative, the third the neutral
		// one.
		builder.setPositiveButton(labels[0], answer.button(codes[0]));
		if (labels.length > 1)
			builder.setNegativeButton(labels[1], answer.button(codes[1]));
		if (labels.length > 2)
			builder.setNeutralButton(labels[2], answer.button(codes[2]));
		builder.show();
	}

	// the buttons of each message box type and the codes they answer (ok 1, cancel 2, abort 3, retry 4,
	// ignore 5, yes 6, no 7)
	private static final String[][] MESSAGE_BUTTONS = { { "OK" }, { "OK", "Cancel" }, { "Abort", "Retry", "Ignore" },
			{ "Yes", "No", "Cancel" }, { "Yes", "No" }, { "Retry", "Cancel" } };
	/**
	 * Each row matches the row of MESSAGE_BUTTONS at the same index, button for button.
	 */
	private static final int[][] MESSAGE_CODES = { { 1 }, { 1, 2 }, { 3, 4, 5 }, { 6, 7, 2 }, { 6, 7 }, { 4, 2 } };

	/**
	 * The answer of a message box: the chosen button's code, handed to the thread that waits for it.
	 */
	private static class MessageAnswer {
		private final com.torrazo.unipaas.gui.MgValue value;

		MessageAnswer(com.torrazo.unipaas.gui.MgValue value) {
			this.value = value;
		}

		DialogInterface.OnClickListener button(final int code) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Object mutex = CoreApplication.getInstance().g_MessageMutex;
					// The code is stored under the mutex before notifyAll, so the woken thread
					// reads the chosen button.
					synchronized (mutex) {
						value.intResult = code;
						mutex.notifyAll();
					}
				}
			};
		}
	}

	/** runs the request's script (or the named function with its value) in the browser control */
	@Override
	public void executeBrowserCommand() {
		Object browser = ControlRegistry.getInstance().getControl(target);
		// If the target is not a browser, the request returns without marking success.
		if (!(browser instanceof MgWebBrowser))
			return;
		// With text show and second text a"b, the script becomes show("a\"b"); quote escapes the
		// value as a JSON string.
		String script = result.secondText != null && result.secondText.length() > 0
				? result.text + "(" + org.json.JSONObject.quote(result.secondText) + ")" : result.text;
		((MgWebBrowser) browser).evaluateJavascript(script, null);
		// Success means the script was handed over; its result is not awaited, since the callback
		// is null.
		result.succeeded = true;
	}

	/** closes the windows of all the forms */
	@Override
	public void closeAllForms() {
		CoreApplication app = CoreApplication.getInstance();
		if (app.g_Windows != null) {
			// The loop goes over a copy, so the list may change while windows finish.
			for (Object window : new ArrayList<Object>(app.g_Windows))
				((Activity) window).finish();
			app.g_Windows.clear();
		}
		if (app.g_Forms != null)
			app.g_Forms.clear();
	}
}
