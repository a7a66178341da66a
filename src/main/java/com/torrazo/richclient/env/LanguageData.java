/*
 * Holds the client's language resources: the constant messages and the MLS translation table.
 * load() reads the language section through the shared XML parser and records where each resource
 * comes from, either a URL or inline content, then loads the error codes. getMessage builds the
 * constant messages on its first call: first the defaults from MessageKeys, then the <ErrorCodes>
 * section. translate builds the MLS table on its first use. When parseTag receives a new MLS
 * source, it drops the cached table and asks the open task windows to refresh.
 */
package com.torrazo.richclient.env;

import android.util.Xml;

import com.prirara.java.elemnts.StringHelper;
import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.unipaas.GuiManager;
import com.torrazo.unipaas.management.gui.TaskWindow;
import com.torrazo.util.Assert;
import com.torrazo.util.Logger;
import com.torrazo.util.MessageKeys;
import com.torrazo.util.StringUtil;
import com.torrazo.util.Xml.XmlReader;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class LanguageData {
	/**
	 * Filled from the ConstMessages tag; when non-null, it takes precedence over
	 * constLangFileContent as the source of error codes.
	 */
	private String constMessagesUrl;
	private String constLangFileContent;
	/**
	 * Inline MLS text; when non-null, loadMlsMessages uses it instead of mlsFileUrl.
	 */
	private String mlsContent;
	private String mlsFileUrl;
	/**
	 * Stays null until the first getMessage call, which builds it.
	 */
	Hashtable<String, String> constMessages;
	/**
	 * Built lazily; set back to null whenever parseTag takes a new MLS source, so the next
	 * translate call rebuilds it.
	 */
	private Hashtable<String, String> mlsMessages;
	/**
	 * Static, so loading is serialized across every LanguageData instance, not just this one.
	 */
	private static final Object LOCK = new Object();

	public final void load() {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		// All of the work happens in parseTag; it returns false at </language>, at an unknown tag,
		// or when there is no next tag.
		while (parseTag(parser, parser.getNextTag())) {
			;
		}
		// Runs after the loop so that the URL or inline content taken from the tags is available.
		extractErrorCodes();
	}

	private void extractErrorCodes() {

		try {
			String content = null;
			if (constMessagesUrl == null && constLangFileContent == null) {
				Logger.getInstance().writeWarning("'constMessagesUrl' and 'constMessagesContent' were not initialized.");
				return;
			}

			// If we need to take content from url
			if (constMessagesUrl != null) {
				try {
					byte bytesContent[] = ClientMode.getContent(constMessagesUrl, false);
					content = new String(bytesContent, 0, bytesContent.length, "UTF-8");
				} catch (Exception e) {
					Logger.getInstance().writeError(String.format("Unknown message file: \"%1$s\"", constMessagesUrl));
				}
			} else {
				content = constLangFileContent;
			}

			if (content != null) {
				// The slice runs from the opening tag through the end of the closing tag, so text
				// before and after the section is dropped.
				int errorCodeStart = content.indexOf("<ErrorCodes>");
				int errorCodeEnd = content.indexOf("</ErrorCodes>") + "</ErrorCodes>".length();
				String contentStr = content.substring(errorCodeStart, errorCodeEnd);
				parseErrorCodes(contentStr.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			Logger.getInstance().writeException(e);
		}
	}

	private void parseErrorCodes(final byte[] xmlContent) {
		if (xmlContent == null) {
			return;
		}
		try {
			// The handler object is not kept; it receives this instance twice, so anything it
			// produces must reach LanguageData through those references.
			new ErrorCodesHandler(this, this, xmlContent);
		} catch (RuntimeException parsingError) {
			Logger.getInstance().writeException(parsingError);
		}
	}

	private void initConstMessages() {
		constMessages = new Hashtable<String, String>();
		// Every default key/text pair goes in before the error codes are loaded, so ids with no
		// error-code entry still resolve.
		for (int ind = 0; ind <= MessageKeys.defaultMessages.length - 1; ind++) {
			constMessages.put(MessageKeys.defaultMessages[ind].key, MessageKeys.defaultMessages[ind].text);
		}
	}

	/**
	 * loads the Error Codes
	 */
	private void loadErrorCodes() {
		// will contain the xml's content
		String content = null;
		if (constMessagesUrl == null && constLangFileContent == null) {
			Logger.getInstance().writeWarning("'constMessagesUrl' and 'constMessagesContent' were not initialized.");
			return;
		}

		// If we need to take content from url
		if (constMessagesUrl != null) {
			try {
				byte bytesContent[] = null;
				try {
					// A fetch failure is only printed, and bytesContent stays null.
					bytesContent = ClientMode.getContent(constMessagesUrl, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					content = new String(bytesContent, 0, bytesContent.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (RuntimeException e) {
				Logger.getInstance().writeError(String.format("Unknown message file: \"%s\"", constMessagesUrl));
			}
		} else {
			content = constLangFileContent;
		}
		// With no content from either source, constMessages holds only the defaults.
		if (content == null) {
			return;
		}
		// start and end of the xml section to be parsed
		int errorCodeStart = content.indexOf("<ErrorCodes>");
		int errorCodeEnd = content.indexOf("</ErrorCodes>") + "</ErrorCodes>".length();
		// If the closing tag is missing, errorCodeEnd becomes -1 + 13 = 12, and this check catches
		// that whenever the opening tag starts past index 12.
		if (errorCodeStart < 0 || errorCodeEnd < errorCodeStart) {
			return;
		}
		String contentStr = content.substring(errorCodeStart, errorCodeEnd);
		try {
			parseErrorCodes(contentStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public final String getMessage(String id) {
		// On the first call the table is created and the error codes are loaded under LOCK; later
		// calls only look up id, which gives null for an unknown id.
		if (constMessages == null) {
			initConstMessages();
			synchronized (LOCK) {
				loadErrorCodes();
			}
		}
		return constMessages.get(id);
	}

	public final String translate(String str) {
		String result = str;
		// With no MLS source set, str is returned unchanged.
		if (mlsFileUrl != null || mlsContent != null) {
			try {
				if (mlsMessages == null) {
					synchronized (LOCK) {
						if (mlsMessages == null) {
							loadMlsMessages();
						}
					}
				}
				// If loading left mlsMessages null, trMsg stays "" and the result is an empty
				// string rather than str; a missing key gives null, which keeps str.
				String trMsg = "";
				if (mlsMessages != null) {
					trMsg = mlsMessages.get(str);
				}
				if (trMsg != null) {
					result = trMsg;
				}
			} catch (RuntimeException r) {
				r.printStackTrace();
				// Any runtime failure during lookup or loading yields an empty string.
				result = "";
			}
		}
		return result;
	}

	public final void loadMlsMessages() {
		try {
			if (mlsContent != null) {
				// build hashtable of MLS messages
				if (mlsContent.length() > 0) {
					String mlsStr = mlsContent + '3'; // a trailing char is appended before splitting
					mlsMessages = new Hashtable<String, String>();
					// get the number of messages
					int mlsCount = StringHelper.toInt(mlsContent.trim().substring(mlsContent.trim().lastIndexOf('\n') + 1), 16);
					String[] strs = StringUtil.tokenize(mlsStr, "\n");

					// Tokens alternate key and value, so pair n uses tokens 2n and 2n+1.
					for (int i = 0; i < mlsCount * 2; i += 2)
						mlsMessages.put(strs[i], strs[i + 1]);
				}
			} else {
				// fetch the mls file from its url
				byte bytesContent[] = ClientMode.getContent(mlsFileUrl, false);
				if (bytesContent != null) {
					if (bytesContent.length > 0) {
						int nParamIndex = bytesContent.length;
						mlsMessages = new Hashtable<String, String>();

						try {
							// get the number of messages
							int mlsCount;
							ValueHolder nParamIndexH = new ValueHolder(0);

							// The count is read as a string starting 20 bytes before the end and
							// is parsed as hex.
							String strBuf = StringHelper.readString(bytesContent, nParamIndex - 20, bytesContent.length,
									nParamIndexH); // get mlsCount as string
							nParamIndex = (Integer) nParamIndexH.value;
							mlsCount = StringHelper.toInt(strBuf, 16);

							// Keys and values are read alternately starting at offset 2; each
							// readString call stores the index after its string in nParamIndexH,
							// and that index becomes the next start.
							for (int tableIndex = 0, i = 2; tableIndex < mlsCount; tableIndex++) {
								String key = StringHelper.readString(bytesContent, i, bytesContent.length, nParamIndexH);
								i = (Integer) nParamIndexH.value;
								String value = StringHelper.readString(bytesContent, i, bytesContent.length, nParamIndexH);
								i = (Integer) nParamIndexH.value;

								// put the key and the value into the hashtable
								if (key != null && value != null)
									mlsMessages.put(key, value);
							}
						} catch (Exception e) {
							// An exception leaves whatever pairs were already added in the table.
							e.printStackTrace();
						}
					}
				}
			}

		} catch (RuntimeException e) {
			Assert.printStackTrace(e, System.err);
		}
	}

	/**
	 * Handles one tag name and moves the parser index past its content; true means that load
	 * should keep reading tags.
	 */
	private boolean parseTag(XmlReader parser, String tag) {
		if (tag == null) {
			return false;
		}

		if (tag.equals("language")) {
			// Skips to after the '>' of the opening tag; any attributes are ignored.
			parser.setCurrIndex(parser.getXmlData().indexOf(">", parser.getCurrIndex()) + 1);
		} else if (tag.equals("ConstMessages")) {
			parser.setCurrIndex(parser.getXmlData().indexOf(">", parser.getCurrIndex()) + 1);
			// The URL is the text up to the next '<', so the closing tag is left for the next
			// call.
			int constUrlIndex = parser.getXmlData().indexOf("<", parser.getCurrIndex());
			constMessagesUrl = parser.getSubstringTo(constUrlIndex);
			parser.setCurrIndex(constUrlIndex);

		}

		else if (tag.equals("ConstLangFileContent")) {
			parser.setCurrIndex(parser.getXmlData().indexOf(">", parser.getCurrIndex()) + 1);
			// Finds the closing tag by its name, then steps back over "</", so the content can
			// itself hold tags such as <ErrorCodes>.
			int constLang = parser.getXmlData().indexOf("ConstLangFileContent", parser.getCurrIndex()) - "</".length();

			constLangFileContent = parser.getSubstringTo(constLang);
			parser.setCurrIndex(constLang);

		} else if (tag.equals("MlsContent")) {
			parser.setCurrIndex(parser.getXmlData().indexOf(">", parser.getCurrIndex()) + 1);
			int mlsContentInt = parser.getXmlData().indexOf("MlsContent", parser.getCurrIndex()) - "</".length();
			mlsContent = parser.getSubstringTo(mlsContentInt);
			parser.setCurrIndex(mlsContentInt);
			// Non-empty content drops the cached table and refreshes the windows, even if no table
			// had been built yet.
			if (!StringHelper.isNullOrEmpty(mlsContent)) {
				if (mlsMessages != null) {
					mlsMessages.clear();
					mlsMessages = null;
				}
				refreshOpenTasks();
			}
			// Empty content is set to null so translate sees no source; the windows refresh only
			// if a table existed.
			if (StringHelper.isNullOrEmpty(mlsContent) && mlsContent != null) {
				mlsContent = null;
				if (mlsMessages != null) {
					mlsMessages.clear();
					mlsMessages = null;
					refreshOpenTasks();
				}
			}

		} else if (tag.equals("MlsFileUrl")) {
			parser.setCurrIndex(parser.getXmlData().indexOf(">", parser.getCurrIndex()) + 1);
			int mlsUrlIndex = parser.getXmlData().indexOf("<", parser.getCurrIndex());
			mlsFileUrl = parser.getSubstringTo(mlsUrlIndex);
			mlsFileUrl = mlsFileUrl.trim();

			if (!StringHelper.isNullOrEmpty(mlsFileUrl)) {
				if (mlsMessages != null) {
					mlsMessages.clear();
					mlsMessages = null;
				}
				refreshOpenTasks();
			} else if (StringHelper.isNullOrEmpty(mlsFileUrl) && mlsFileUrl != null) {
				mlsFileUrl = null;
				if (mlsMessages != null) {
					mlsMessages.clear();
					mlsMessages = null;
					refreshOpenTasks();
				}
			}
			// Leaves the index at the '<' of the closing tag, which the next parseTag call then
			// skips.
			parser.setCurrIndex(mlsUrlIndex);

		} else if (tag.equals("/ConstMessages") || tag.equals("/MlsFileUrl")
				|| tag.equals("/ConstLangFileContent") || tag.equals("/MlsContent")) {
			parser.skipToEndOfTag();

		} else if (tag.equals("/language")) {
			parser.skipToEndOfTag();
			return false;
		} else {
			// An unknown tag is logged and ends the loop, so the tags after it are not read.
			Logger.getInstance().writeError("There is no such tag in LanguageData.initInnerObjects(): " + tag);
			return false;
		}

		return true;
	}

	/**
	 * runs over the existing tasks in the system and asks their windows to refresh
	 */
	private void refreshOpenTasks() {
		// Starts at task 0 and moves on through each task's holder by task index until no next
		// task is returned.
		for (ClientTask task = TaskManager.getInstance().getTask(0); task != null; task = task.getTaskHolder().getNextTask(task.getTaskIndex())) {
			TaskWindow taskWindow = GuiManager.getInstance().getTaskWindow(task);
			if (taskWindow != null) {
				taskWindow.refresh();
			}
		}
	}
}
