/*
 * Takes view commands off a ViewCommandHandler's queue and applies each one by calling the
 * matching method on that same handler. The runner keeps no state of its own. It reads the owner's
 * commandQueue, checks each command with the owner's shouldIgnore and canProcess, and holds the
 * owner's busy flag raised for the whole drain. Commands are handled one at a time, in the order
 * dequeue returns them, until the queue reports empty. An exception anywhere ends the pass and
 * leaves every command not yet dequeued in the queue.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.gui.PropertyKeys;
import com.torrazo.util.DisplayWidth;

/**
 * Package-private Runnable bound for life to one handler, because owner is final. Each call to run
 * drains whatever is queued at that moment, so the same instance can be run again later.
 */
class CommandQueueRunner implements Runnable
{
	/**
	 * Handler that supplies everything run touches: the queue, the busy flag, the two filter
	 * checks and every setter or creator the switch dispatches to.
	 */
	final ViewCommandHandler owner;

	CommandQueueRunner(ViewCommandHandler owner)
	{
		// No null check is made here. A null owner fails with NullPointerException at the busy
		// assignment in run, which sits outside the try, so that exception escapes run instead of
		// being printed.
		this.owner = owner;
	}

	@Override
	public void run()
	{				
		// Raised before the try so that the finally always has a matching reset. The flag stays
		// true across every handler call made during this drain.
		owner.busy = true;	
		
		try 
		{

			// isEmpty is checked again on every pass instead of taking a count up front. Commands
			// enqueued while this run is active, including by the handlers themselves, are
			// therefore executed before run returns.
			while (!owner.commandQueue.isEmpty())
			{
				// The cast expects every queued element to be a ViewCommand. Any other element
				// throws ClassCastException, and the outer catch turns that into the end of this
				// run.
				ViewCommand command = (ViewCommand) owner.commandQueue.dequeue();
				// The command has already been removed from the queue here, so one rejected by
				// shouldIgnore or by canProcess is dropped, not kept for a later run.
				if (!owner.shouldIgnore(command))
				{
					// Both checks must pass before dispatch. Apart from them, the switch looks at
					// nothing but command.type.
					if (owner.canProcess(command))
					{
					// Every case hands the whole command to a single owner method. The switch only
					// maps a type to that method and reads no other command field itself.
					switch (command.type)
					{
						case PROP_SET_DEFAULT_BUTTON :
						{
							owner.setDefaultButton(command);
							break;
						}
						// Title bar background and foreground go to two separate setters, whereas
						// the title color pair further down shares one setter selected by a
						// boolean.
						case PROP_SET_TITLE_BAR_COLOR_BACKGROUND :
						{
							owner.setTitleBarBackgroundColor(command);
							break;
						}
						case PROP_SET_CHECK_BOX_CHECKED :
						{
			                owner.setCheckBoxChecked(command);
			                break;
		                }
		                case PROP_SET_TITLE_BAR_COLOR_FOREGROUND :
		                {
			                owner.setTitleBarForegroundColor(command);
			                break;
		                }
		                case PROP_SET_STARTUP_POSITION :
		                 {
			                owner.setStartupPosition(command);
			                break;
			            }
		                case PROP_SET_FORM_BORDER_STYLE:  {
			                owner.setFormBorderStyle(command);
			                break;
		                }
		                // Row highlight foreground and background each have their own setter, as
		                // do the foreground and alternating colors that follow.
		                case PROP_SET_ROW_HIGHLIGHT_FGCOLOR :
		                {
			                owner.setRowHighlightFgColor(command);
			                break;
		                }
		                case PROP_SET_ROW_HIGHLIGHT_BGCOLOR :
		                {
			                owner.setRowHighlightBgColor(command);
			                break;
		                }
		                case PROP_SET_FOREGROUND_COLOR :
		                {
			                owner.setForegroundColor(command);
			                break;
		                }
		                case PROP_SET_ALTENATING_COLOR :
		                {
			                owner.setAlternatingColor(command);
			                break;
		                }
		                case PROP_SET_TITLE_COLOR_BGCOLOR :
		                {
			                // true selects the background variant of setTitleColor; the FGCOLOR
			                // case just below passes false to the same method.
			                owner.setTitleColor(command, true);
			                break;
		                }
		                case PROP_SET_TITLE_COLOR_FGCOLOR :
		                {
			                owner.setTitleColor(command, false);
			                break;
		                }
		                // The hint color has its own setter, while the border and background
		                // colors that follow go through the shared style-property path.
		                case PROP_SET_HINT_COLOR :
		                {
			                owner.setHintColor(command);
			                break;
		                }
		                case PROP_SET_BORDER_COLOR :
		                {
			                // Style values with no dedicated setter share setStyleProperty, and
			                // the PropertyKeys constant passed with the command tells it which
			                // entry to change. The corner radius, border and gradient cases
			                // further down follow the same pattern.
			                owner.setStyleProperty(command, PropertyKeys.BORDER_COLOR);
			                break;
		                }
		                case PROP_SET_BORDER_FOCUS_COLOR :
		                 {
			                owner.setStyleProperty(command, PropertyKeys.BORDER_FOCUS_COLOR);
			                break;
		                }
		                case PROP_SET_BACKGOUND_COLOR :
		                {
			                owner.setStyleProperty(command, PropertyKeys.BACKGROUND_COLOR);
			                break;
		                }
		                case PROP_SET_FONT :
						{
							owner.setFont(command);
							break;
						}
						// SET_ALIGNMENT and the separate vertical and horizontal alignment types
						// each reach their own setter, so a command of one of these types never
						// reaches another's handler.
						case SET_ALIGNMENT :
						{
							owner.setAlignment(command);
							break;
						}
						case PROP_SET_VERTICAL_ALIGNMENT:
						{
							owner.setVerticalAlignment(command);
							break;
						}
		                case PROP_SET_HORIZANTAL_ALIGNMENT :
		                {
		                    owner.setHorizontalAlignment(command);
			                break;
		                }
		                // Bounds, enable, visible and 3D style are applied when they come off the
		                // queue. Nothing here orders them against other commands for the same
		                // control.
		                case PROP_SET_BOUNDS : {
			                owner.setBounds(command);
			                break;
		                }
		                case PROP_SET_ENABLE : {
			                owner.setEnable(command);
			                break;
		                }
		                case PROP_SET_VISIBLE : {
			                owner.setVisible(command);
			                break;
		                }
		                case PROP_SET_STYLE_3D : {
			                owner.setStyle3D(command);
			                break;
		                }
		                // Text size limit, text, read-only and multiline are separate command
		                // types, so setting text does not by itself reapply a limit that arrives
		                // in another command.
		                case PROP_SET_TEXT_SIZE_LIMIT : {
			                owner.setTextSizeLimit(command);
			                break;
		                }
		                case PROP_SET_TEXT : {
			                owner.setText(command);
			                break;
		                }
		                case PROP_SET_READ_ONLY : {
			                owner.setReadOnly(command);
			                break;
		                }
		                case PROP_SET_MULTILINE : {
			                owner.setMultiline(command);
			                break;
		                }
		                // Line visibility, width, style and direction arrive as four command types
		                // with four setters, so a change to one leaves the other three as they
		                // were.
		                case PROP_SET_LINE_VISIBLE : {
			                owner.setLineVisible(command);
			                break;
		                }
		                case PROP_SET_LINE_WIDTH: {
			                owner.setLineWidth(command);
			                break;
		                }
		                case PROP_SET_LINE_STYLE: {
			                owner.setLineStyle(command);
			                break;
		                }
		                case PROP_SET_LINE_DIRECTION: {
			                owner.setLineDirection(command);
			                break;
		                }
		                // Each of these display options, and the line divider after them, has a
		                // dedicated setter taking the command unchanged.
		                case PROP_SHOW_FULL_ROW : {
			                owner.setShowFullRow(command);
			                break;
		                }
		                case PROP_SHOW_BUTTONS : {
			                owner.setShowButtons(command);
			                break;
		                }
		                case PROP_HOT_TRACK : {
			                owner.setHotTrack(command);
			                break;
		                }
		                case PROP_LINES_AT_ROOT :{
			                owner.setLinesAtRoot(command);
			                break;
		                }
		                case PROP_LINE_DIVIDER : {
			                owner.setLineDivider(command);
			                break;
		                }
		                case PROP_ROW_HIGHLITING_STYLE : {
			                owner.setRowHighlightingStyle(command);
			                break;
		                }
		                // Swipe refresh and the items list are plain one-to-one dispatches.
		                case PROP_SWIPE_REFRESH:
						{
							owner.setSwipeRefresh(command);
							break;
						}
		                case PROP_SET_ITEMS_LIST : {
			                owner.setItemsList(command);
			                break;
		                }
		                // PROP_SET_IMAGE_LIST and PROP_SET_MOBILE_IMAGE_LIST_FILE_NAME both end up
		                // in setImageList. That method therefore receives commands of either type,
		                // with the type still set in the command.
		                case PROP_SET_IMAGE_LIST : {
                           
			                owner.setImageList(command);
			                break;
		                }
		                case PROP_SET_MOBILE_IMAGE_LIST_FILE_NAME : {
                           
			                owner.setImageList(command);
			                break;
		                }
		                // Selection mode, text selection and the keyboard settings that follow are
		                // each routed to one method with the command as is.
		                case PROP_SET_SELECTION_MODE : {
			                owner.setSelectionMode(command);
			                break;
		                }
		                case SELECT_TEXT:
		                {
		                    owner.selectText(command);
				            break;
		                }
		                case PROP_SET_KEYBOARD : {
			                owner.setKeyboard(command);
			                break;
		                }
		                case PROP_SET_RETURN_KEY : {
			                owner.setReturnKey(command);
			                break;
		                }
		                case PROP_SET_KEYBOARD_ALLOW_SUGGESTIONS :{
			                owner.setKeyboardAllowSuggestions(command);
			                break;
		                }
		                // Horizontal placement, vertical placement and the combined placement type
		                // go to three different setters.
		                case PROP_HORIZONTAL_PLACEMENT : {
			                owner.setHorizontalPlacement(command);
			                break;
		                }
		                case PROP_VERTICAL_PLACEMENT : {
			                owner.setVerticalPlacement(command);
			                break;
		                }
		                case PROP_SET_PLACEMENT : {
			                owner.setPlacement(command);
			                break;
		                }
		                // Minimum width and height are separate commands, so a change to one
		                // leaves the other as the owner last had it.
		                case PROP_SET_MIN_WIDTH : {
			                owner.setMinWidth(command);
			                break;
		                }
		                case PROP_SET_MIN_HEIGHT : {
			                owner.setMinHeight(command);
			                break;
		                }
		                // Password mode, checkbox style, three-state, checked and selection each
		                // map to one setter.
		                case PROP_SET_PASSWORD_EDIT : {
			                owner.setPasswordEdit(command);
			                break;
		                }
		                case PROP_SET_CHECKBOX_MAIN_STYLE : {
			                owner.setCheckBoxMainStyle(command);
			                break;
		                }
		                case PROP_SET_THREE_STATE : {
			                owner.setThreeState(command);
			                break;
		                }
		                case PROP_SET_CHECKED : {
			                owner.setChecked(command);
			                break;
		                }
		                case PROP_SET_SELECTION : {
			                owner.setSelection(command);
			                break;
		                }
		                case PROP_SET_CORNER_RADIUS : {
			                // Corner radius, border visibility, border width and border focus
			                // width reuse setStyleProperty with their own keys, like the color
			                // cases above.
			                owner.setStyleProperty(command, PropertyKeys.CORNER_RADIUS);
			                break;
		                }
		                case PROP_SET_BORDER : {
			                owner.setStyleProperty(command, PropertyKeys.BORDER_VISIBLE);
			                break;
		                }
		                case PROP_SET_BORDER_WIDTH : {
			                owner.setStyleProperty(command, PropertyKeys.BORDER_WIDTH);
			                break;
		                }
		                case PROP_SET_BORDER_FOCUS_WIDTH : {
			                owner.setStyleProperty(command, PropertyKeys.BORDER_FOCUS_WIDTH);
			                break;
		                }
		                // Multiline vertical scroll has its own setter, set between the
		                // style-property cases; the gradient cases after it go back to
		                // setStyleProperty.
		                case PROP_SET_MULTILINE_VERTICAL_SCROLL : {
			                owner.setMultilineVerticalScroll(command);
			                break;
		                }
		                case PROP_SET_GRADIENT_STYLE : {
			                owner.setStyleProperty(command, PropertyKeys.GRADIENT_STYLE);
			                break;
		                }
		                case PROP_SET_GRADIENT_COLOR : {
			                owner.setStyleProperty(command, PropertyKeys.GRADIENT_COLOR);
			                break;
		                }
		                // Many creation types fall through stacked labels into createControl,
		                // which gets the command unchanged, type included.
		                case CREATE_LABEL :
		                case CREATE_EDIT :
		                case CREATE_DATE_PICKER :
		                case CREATE_COMBO_BOX :
		                case CREATE_BUTTON :
		                case CREATE_IMAGE : {
			                owner.createControl(command);
			                break;
		                }
		                // These two go to createStatusBarItem instead of createControl.
		                case CREATE_SB_LABEL :
		                case CREATE_SB_IMAGE : {
			                owner.createStatusBarItem(command);
			                break;
		                }
		                // These groups, like the single CREATE_STATUS_BAR case below, all reach
		                // the same createControl call. Merging or splitting them does not change
		                // behavior.
		                case CREATE_LIST_BOX :
		                case CREATE_RADIO_CONTAINER :
		                case CREATE_RADIO_BUTTON :
		                case CREATE_CHECK_BOX : {
			                owner.createControl(command);
			                break;
		                }
		                case CREATE_TABLE :
		                case CREATE_COLUMN : {
			                owner.createControl(command);
			                break;
		                }
		                case CREATE_STATUS_BAR : {
			                owner.createControl(command);
			                break;
		                }
		                // Menus and menu items have their own create and delete methods and do not
		                // go through createControl.
		                case CREATE_MENU : {
			                owner.createMenu(command);
			                break;
		                }
		                case CREATE_MENU_ITEM : {
			                owner.createMenuItem(command);
			                break;
		                }					
		                case DELETE_MENU_ITEM : {
			                owner.deleteMenuItem(command);
			                break;
		                }
		                case DELETE_MENU : {
			                owner.deleteMenu(command);
			                break;
		                }
		                // Image list indexes and menu visibility are plain one-to-one dispatches.
		                case PROP_SET_IMAGE_LIST_INDEXES : {
			                owner.setImageListIndexes(command);
			                break;
		                }
		                case UPDATE_MENU_VISIBILITY : {
			                owner.updateMenuVisibility(command);
			                break;
		                }
		                // Four image index setters follow, one for each index named in the type.
		                case PROP_SET_EXPANDED_IMAGEIDX : {
			                owner.setExpandedImageIdx(command);
			                break;
		                }
		                case PROP_SET_COLLAPSED_IMAGEIDX : {
			                owner.setCollapsedImageIdx(command);
			                break;
		                }
		                case PROP_SET_PARKED_IMAGEIDX : {
			                owner.setParkedImageIdx(command);
			                break;
		                }
		                case PROP_SET_PARKED_COLLAPSED_IMAGEIDX : {
			                owner.setParkedCollapsedImageIdx(command);
			                break;
		                }
		
		                // Creating and moving a tree node are separate commands, handled in the
		                // order they leave the queue.
		                case CREATE_TREE_NODE : {
			                owner.createTreeNode(command);
			                break;
		                }
		                case MOVE_TREE_NODE : {
			                owner.moveTreeNode(command);
			                break;
		                }
		                // Color-by, focus and the three menu commands after it each have their own
		                // owner method.
		                case PROP_SET_COLOR_BY : {
			                owner.setColorBy(command);
			                break;
		                }						
		                case SET_FOCUS : {
			                owner.setFocus(command);
			                break;
		                }
		                case PROP_SET_MENU : {
			                owner.setMenu(command);
			                break;
		                }
		                case PROP_RESET_MENU : {
			                owner.resetMenu(command);
			                break;
		                }
		                case PROP_SET_MENU_ENABLE : {
			                owner.setMenuEnable(command);
			                break;
		                }
		                case PROP_SET_TAB_SIZE_MODE : {
			                owner.setTabSizeMode(command);
			                break;
		                }
		                // Tabs and subforms are created through createControl, like the controls
		                // above.
		                case CREATE_TAB : {
			                owner.createControl(command);
			                break;
		                }
		                case CREATE_SUB_FORM : {
			                owner.createControl(command);
			                break;
		                }
		
		                // PROP_SET_WALLPAPER shares this case with PROP_SET_IMAGE_FILE_NAME, and
		                // both call setImageFileName with false, so the two types are handled
		                // exactly alike here.
		                case PROP_SET_WALLPAPER:
		                case PROP_SET_IMAGE_FILE_NAME : {
			                owner.setImageFileName(command, false);
			                break;
		                }

		                // Image data goes to its own method instead of sharing the file-name path
		                // above.
		                case PROP_SET_IMAGE_DATA : {
			                owner.setImageData(command);
			                break;
		                }
		
		                // Removing subform controls, closing and activating a form are separate
		                // commands, each dispatched as it comes.
		                case REMOVE_SUBFORM_CONTROLS : {
			                owner.removeSubformControls(command);
			                break;
		                }
		                case CLOSE_FORM : {
			                owner.closeForm(command);
			                break;
		                }
		
		                case ACTIVATE_FORM : {
			                owner.activateForm(command);
			                break;
		                }
		
		                // The date picker, edit dialog and combo drop-down openers each get the
		                // command for the control concerned.
		                case DATE_PICKER_OPEN : {
			                owner.openDatePicker(command);
			                break;
		                }
		                case EDIT_DIALOG_OPEN : {
			                owner.openEditDialog(command);
			                break;
		                }
		                case COMBO_DROP_DOWN : {
			                owner.comboDropDown(command);
			                break;
		                }
		
		                // BEEP is one of only two cases that call the owner without passing the
		                // command, FORM_REQUEST_FOCUS being the other, so any data the command
		                // carries is not used.
		                case BEEP : {
			                owner.beep();
			                break;
		                }
		
		                // Selection index, column start position, original width and placement are
		                // separate commands for the owner to apply.
		                case SET_SELECTION_INDEX : {
			                owner.setSelectionIndex(command);
			                break;
		                }
		                case SET_COLUMN_START_POS : {
			                owner.setColumnStartPos(command);
			                break;
		                }
		                case SET_COLUMN_ORG_WIDTH : {
			                owner.setColumnOrgWidth(command);
			                break;
		                }
		                case PROP_SET_COLUMN_PLACMENT : {
			                owner.setColumnPlacement(command);
			                break;
		                }
		                // Right-to-left and column reordering are plain one-to-one dispatches.
		                case PROP_SET_RIGHT_TO_LEFT :
						{
			                owner.setRightToLeft(command);
			                break;
		                }
		                case REORDER_COLUMNS : {
			                owner.reorderColumns(command);
			                break;
		                }
		                // Expanding, marking children retrieved and deleting a tree node each map
		                // to one method.
		                case SET_EXPANDED : {
			                owner.setExpanded(command);
			                break;
		                }
		                case SET_CHILDREN_RETRIEVED : {
			                owner.setChildrenRetrieved(command);
			                break;
		                }
		                case DELETE_TREE_NODE : {
			                owner.deleteTreeNode(command);
			                break;
		                }
		                // Removing, inserting, refreshing and invalidating rows arrive as distinct
		                // commands and run in queue order. This runner does not merge them.
		                case REMOVE_ROWS : {
			                owner.removeRows(command);
			                break;
		                }
		                case INSERT_ROWS : {
			                owner.insertRows(command);
			                break;
		                }
		                case REFRESH_TABLE : {
			                owner.refreshTable(command);
			                break;
		                }
		                case INVALIDATE_TABLE : {
			                owner.invalidateTable(command);
			                break;
		                }
		                // CREATE_TABLE_ROW has a paired UNDO_CREATE_TABLE_ROW type. Both are plain
		                // dispatches, and nothing here links an undo to an earlier create beyond
		                // what the command itself carries.
		                case CREATE_TABLE_ROW : {
			                owner.createTableRow(command);
			                break;
		                }
		                case UNDO_CREATE_TABLE_ROW : {
			                owner.undoCreateTableRow(command);
			                break;
		                }
		                // Row visibility and row validation each have their own method.
		                case SET_TABLE_ROW_VISIBILITY : {
			                owner.setTableRowVisibility(command);
			                break;
		                }
		                case VALIDATE_TABLE_ROW : {
			                owner.validateTableRow(command);
			                break;
		                }
		                // The commands from here through REFRESH_TMP_EDITOR each map to one owner
		                // method taking the command.
		                case SHOW_TMP_EDITOR : {
			                owner.showTmpEditor(command);
			                break;
		                }				
		                case INDENT : {
			                owner.indent(command);
			                break;
		                }
		                case UNINDENT : {
			                owner.unindent(command);
			                break;
		                }
		                case BULLET : {
			                owner.bullet(command);
			                break;
		                }
		                case CHANGE_COLOR : {
			                owner.changeColor(command);
			                break;
		                }
		                case CHANGE_FONT : {
			                owner.changeFont(command);
			                break;
		                }
		                case REFRESH_TMP_EDITOR : {
			                owner.refreshTmpEditor(command);
			                break;
		                }
		
		                // Opening a form is dispatched like any other command; this runner does
		                // not wait on it before taking the next one.
		                case OPEN_FORM:
		                {
		                	owner.openForm(command);
		                	break;
		                }
		                // Items count, first and last inclusion, top index and virtual count are
		                // separate commands applied in queue order, with no batching here.
		                case SET_TABLE_ITEMS_COUNT : {
			                owner.setTableItemsCount(command);
			                break;
		                }
		
		                case SET_TABLE_INCLUDES_LAST : {

			                owner.setTableIncludesLast(command);
			                break;
		                }
		                case SET_TABLE_INCLUDES_FIRST : {
		
			                owner.setTableIncludesFirst(command);
			                break;
		                }
		                case SET_TABLE_TOP_INDEX: {
	
			                owner.setTableTopIndex(command);
			                break;
		                }
		
		                case SET_TABLE_VIRTUAL_ITEMS_COUNT: {
		
			                owner.setTableVirtualItemsCount(command);
			                break;
		                }
		
		                // The URL goes straight to setUrl.
		                case PROP_SET_URL: {
			                owner.setUrl(command);
			                break;
		                }
		
		                // Applied only when DisplayWidth.isJapanese() returns true. Otherwise the
		                // command has no effect and is still consumed, since it was already
		                // dequeued.
		                case PROP_SET_TRANSLATOR: {  
		                	if(DisplayWidth.isJapanese())
		                	{
		                		owner.setTranslator(command);
		                	}
			                
			                break;			                
		                }

		                // Status bar pane width and the system menu each have their own setter.
		                case PROP_SET_SB_PANE_WIDTH: {

			                owner.setStatusBarPaneWidth(command);
			                break;
		                }			
		                case PROP_SET_SYSTEM_MENU :
		                {
		                    owner.setSystemMenu(command);
			                break;
		                }
		
		                // Toolbars and toolbar items have separate create and delete methods,
		                // outside createControl.
		                case CREATE_TOOLBAR: {
			                owner.createToolbar(command);
			                break;
		                }
		
		                case DELETE_TOOLBAR: {
			                owner.deleteToolbar(command);
			                break;
		                }
		
		                case CREATE_TOOLBAR_ITEM: {
			                owner.createToolbarItem(command);
			                break;
		                }
		
		                case DELETE_TOOLBAR_ITEM: {
			                owner.deleteToolbarItem(command);
			                break;
		                }
		
		                // Disposal, moving above and tooltips are one-to-one dispatches.
		                case DISPOSE_OBJECT: {
			                owner.disposeObject(command);
			                break;
		                }

		                case MOVE_ABOVE: {
			                owner.moveAbove(command);
			                break;
		                }

		                case PROP_SET_TOOLTIP: {
			                owner.setTooltip(command);
			                break;
		                }
		
		                // Refreshing menu actions has its own method, as does setting drag data.
		                case REFRESH_MENU_ACTIONS: {
			                owner.refreshMenuActions(command);
			                break;
		                }
		                case SETDATA_FOR_DRAG:
		                {
		                	owner.setDataForDrag(command);
		                	break;
		                }
		                // Allow-drag and allow-drop are two independent command types, and the
		                // drag-drop action that follows is a third.
		                case PROP_SET_ALLOW_DRAG :
						{
		                	owner.setAllowDrag(command);
		                	break;
						}
						case PROP_SET_ALLOW_DROP :
						{			
			                owner.setAllowDrop(command);
			                break;
						}
		                
		                case PERFORM_DRAGDROP :
		                {
		                	owner.performDragDrop(command);
		                	break;
		                }
		                // Groups are created through createControl.
		                case CREATE_GROUP : {
			                owner.createControl(command);
			                break;
		                }
		                
		                // Link visited state and the visited and hovering colors are three
		                // separate setters.
		                case SET_TAG_DATA_LINK_VISITED: {
			                owner.setLinkVisited(command);
			                break;
		                }
		                case PROP_SET_VISITED_COLOR: {
			                owner.setVisitedColor(command);
			                break;
		                }
		                case PROP_SET_HOVERING_COLOR: {
			                owner.setHoveringColor(command);
			                break;
		                }
		                // Both rich-text creation types share the generic createControl path.
		                case CREATE_RICH_EDIT:
		                case CREATE_RICH_TEXT:
		                {
		                	owner.createControl(command);
		                	break;
		                }
		
		                // Multiline CR handling and the column sort mark are each routed to one
		                // method.
		                case PROP_SET_MULTILINE_ALLOW_CR: {
			                owner.setMultilineAllowCr(command);
			                break;
		                }
		
		                case CHANGE_COLUMN_SORT_MARK: {
			                owner.changeColumnSortMark(command);
			                break;
		                }
		                // Starting and stopping a timer are separate commands with separate
		                // methods.
		                case START_TIMER :
		                {
		                	owner.startTimer(command);
		                	break;
		                }
		                case STOP_TIMER :
		                {
		                	owner.stopTimer(command);
		                	break;
		                }
		                // Minimize and maximize box flags have individual setters.
		                case PROP_SET_MINBOX :
		                {
		                    owner.setMinBox(command);
			                break;
		                }
		                case PROP_SET_MAXBOX :
		                {
		                    owner.setMaxBox(command);
			                break;
		                }
		                // Trees, frame sets, browsers and frame forms are all created through
		                // createControl.
		                case CREATE_TREE :
		                {
		                	owner.createControl(command);
		                	break;
		                }
		                case CREATE_FRAME_SET :
		                {
		                	owner.createControl(command);
		                	break;
		                }
		                case CREATE_BROWSER :
		                {
		                	owner.createControl(command);
		                	break;
		                }
		                case CREATE_FRAME_FORM : {
		                	owner.createControl(command);
		                	break;
		                }
		                // Editor index updates and bringing the print preview form to front are
		                // one-to-one dispatches.
		                case UPDATE_TMP_EDITOR_INDEX :
		                {
		                	owner.updateTmpEditorIndex(command);
		                	break;
		                }
		                case BRING_PRINT_PREVIEW_FORM_TO_FRONT :
		                {
		                	owner.bringPrintPreviewFormToFront(command);
		                	break;
		                }
		                // Also created through createControl.
		                case CREATE_DOTNET:
		                {
		                	owner.createControl(command);
		                	break;
		                }
		                // Triggering a placement layout, executing a layout and creating a
		                // placement layout are three distinct commands, run in the order they come
		                // off the queue.
		                case TRIGGER_PLACEMENT_LAYOUT :
		                {		                	
		                	owner.triggerPlacementLayout(command);
		                	break;
		                }
		                case EXECUTE_LAYOUT :
		                {
		                	owner.executeLayout(command);
		                	break;
		                }
		                case PROP_SET_ICON_FILE_NAME :
		                {
		                	owner.setIconFileName(command);
		                	break;
		                }
		                case CREATE_PLACEMENT_LAYOUT :
		                {
		                	owner.createPlacementLayout(command);
		                	break;
		                }
		                
		                // Press events are processed here too, so they run in order with the
		                // property and creation commands around them.
		                case PROCESS_PRESS_EVENT:
		                {
		                	owner.processPressEvent(command);
		                	break;
		                }
		                case CREATE_LINE:
		                {
		                	owner.createControl(command);
		                	break;
		                }
		                // Calls the owner without the command, so the command only serves as a
		                // trigger.
		                case FORM_REQUEST_FOCUS:
		                {
		                	owner.requestFormFocus();
		                	break;
		                }
		                // Table fonts and colors are recalculated by separate commands.
		                case RECALCULATE_TABLE_FONTS :
		                {
		                	owner.recalculateTableFonts(command);
		                	break;		                	
		                }
		                case RECALCULATE_TABLE_COLORS:
		                {
		                	owner.recalculateTableColors(command);
		                	break;		                	
		                }
		                // Row placement, picker use, edit dialog use and hint are each one-to-one
		                // dispatches.
		                case PROP_SET_ROW_PLACEMENT:
		                {
		                	owner.setRowPlacement(command);
		                	break;
		                }
		                case PROP_USE_PICKER:
		                {
		                	owner.setUsePicker(command);
		                	break;
		                }
		                case PROP_USE_EDITDIALOG:
		                {
		                	owner.setUseEditDialog(command);
		                	break;
		                }
		                case PROP_HINT:
		                {
		                	owner.setHint(command);
		                	break;
		                }
		                // View refresh completion is signaled through the owner like any other
		                // command.
		                case VIEW_REFRESH_DONE:
		                {
		                	owner.viewRefreshDone(command);
		                	break;
		                }
		                // Tab order and tab layer list are set by separate commands.
		                case SET_GUI_TAB_ORDER :
		                {
		                	owner.setGuiTabOrder(command);
		                	break;
		                }
		                case SET_TAB_LAYER_LIST :
		                {
		                	owner.setTabLayerList(command);
		                	break;
		                }
		                // ALLOW_UPDATE goes to allowUpdate; the runner itself never suspends or
		                // resumes dispatch.
		                case ALLOW_UPDATE :
		                {
		                	owner.allowUpdate(command);
		                	break;
		                }
		                case PROP_SET_MULTILINE_WORDWRAP_SCROLL :
			            {
			                owner.setMultilineWordWrapScroll(command);
				            break;
			            }
		                // Form state applied, form visibility and keyboard layout activation each
		                // map to one owner method.
		                case SET_FORMSTATE_APPLIED :
		                {
		                	owner.setFormStateApplied(command);
		                	break;
		                }
		                case SET_FORM_VISIBLE :
		                {
		                	owner.setFormVisible(command);
		                	break;
		                }
		                case SET_ACTIVETE_KEYBOARD_LAYOUT :
		                {
		                	owner.setActivateKeyboardLayout(command);
		                	break;
		                }	                
		                // Resizable, row height, title height and bottom position interval have
		                // their own setters.
		                case PROP_SET_RESIZABLE:
		                {
		                	owner.setResizable(command);
		                	break;
		                }
		                case PROP_SET_ROW_HEIGHT:
		                {
		                	owner.setRowHeight(command);
		                	break;
		                }
		                case PROP_SET_TITLE_HEIGHT:
		                {
		                	owner.setTitleHeight(command);
		                	break;
		                }
		                case PROP_SET_BOTTOM_POSITION_INTERVAL:
		                {
		                	owner.setBottomPositionInterval(command);
		                	break;
		                }		               
		                // Tab control side and sortable column are plain dispatches.
		                case PROP_TAB_CONTROL_SIDE:
		                {
		                	owner.setTabControlSide(command);
		                	break;
		                }
		                case PROP_SET_SORTABLE_COLUMN:
		                {
		                	owner.setSortableColumn(command);
		                	break;
		                } 
		                // Containers are created through createControl.
		                case CREATE_CONTAINER:
		                {
		                	owner.createControl(command);
		                	break;
		                }
		                // Orientation and splitter child ordering each go to one method.
		                case PROP_SET_ORIENTATION:
		                {
		                	owner.setOrientation(command);
		                	break;
		                }
		                case ORDER_MG_SPLITTER_CONTAINER_CHILDREN:
		                {
		                     owner.orderSplitterContainerChildren(command);
			                 break;
		                }
		                // The last explicit case; any type not listed above falls to default.
		                case SET_TABLE_ORG_ROW_HEIGHT:
		                {
		                    owner.setTableOrgRowHeight(command);
			                break;
		                }
						// Types with no case end up here and are consumed silently. They have
						// already been dequeued, so they are lost, not left for a later run.
						default:
					{
						break;
					}
					}
			
				}
				}
			}
	
		}
		catch (Exception e)
		{
			// Any exception from the cast, the checks or a handler breaks out of the whole while
			// loop, not just the current command. The stack trace is printed and the rest of the
			// commands stay in the queue.
			e.printStackTrace();
		}
		finally 
		{
			// Cleared in finally, so the flag drops both on normal completion and after a caught
			// exception. An Error thrown past the catch also passes through here.
			owner.busy = false;
		}
	}
}
