/*
 * run reads the bridge's current request type once and calls the matching bridge method on the
 * main thread. Each method works on the state the bridge shares with the waiting caller, such as
 * its result, so the request type and its values must be set before this task runs.
 */
package com.torrazo.unipaas.gui.low;

/**
 * Runs the bridge's current request on the main thread (UiRequestBridge hands it to UiThreadExecutor).
 */
class UiRequestTask implements Runnable {
	private final UiRequestBridge bridge;

	UiRequestTask(UiRequestBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		switch (bridge.requestType) {
		case MESSAGE_BOX:
			bridge.openMessageDialog();
			break;
		case GET_LOCATION:
			bridge.startLocationListening();
			break;
		case GET_FONT_METRICS:
			bridge.storeViewPosition();
			break;
		case GET_BROWSER_TEXT:
		// Browser text requests and value requests are both served by fetchControlValue.
		case GET_VALUE:
			bridge.fetchControlValue();
			break;
		case OPEN_IMAGE_CROPPING:
			bridge.startCropImage();
			break;
		case SET_SELECTION:
			bridge.applySelection();
			break;
		case GET_SELECTION:
			bridge.storeTextSelection();
			break;
		case POST_KEY_EVENT:
			bridge.processKeyEvent();
			break;
		case SET_GET_SUGGESTED_VALUE_FOR_CHOICE_CONTROL_ON_TAGDATA:
			bridge.applySuggestedValue();
			break;
		case BROWSER_EXECUTE:
			bridge.executeBrowserCommand();
			break;
		case CREATE_ACTIVITY:
			bridge.startEmptyWindow();
			break;
		case CREATE_FORM:
			bridge.showWindow();
			break;
		case GET_BOUNDS:
			bridge.fetchBounds();
			break;
		case SET_EDIT_TEXT:
			bridge.applyTextValue();
			// This request is marked successful here, once applyTextValue returns, whereas
			// executeBrowserCommand in GuiCommandQueue sets succeeded itself.
			bridge.result.succeeded = true;
			break;
		case SET_BROWSER_TEXT:
			bridge.loadBrowserText();
			break;
		case SET_CURSOR:
			bridge.applyCursor();
			break;
		case GET_TOP_INDEX:
			bridge.fetchTopIndex();
			break;
		case REQUEST_PERMISSION:
			bridge.checkStoragePermission();
			break;
		case GET_ROWS_IN_PAGE:
			bridge.fetchRowsInPage();
			break;
		case CLIPBOARD_GET_CONTENT:
			bridge.readClipboard();
			break;
		case DISPOSE_ALL_FORMS:
			bridge.closeAllForms();
			break;
		case OPEN_CAMERA:
			bridge.startCameraCapture();
			break;
		case OPEN_GALLERY:
			bridge.startGalleryPicker();
			break;
		case GET_DEVICE_CONFIG:
			bridge.fillDeviceConfig();
			break;
		// A type that is not listed runs nothing and leaves the result untouched.
		default:
			break;
		}
	}
}
