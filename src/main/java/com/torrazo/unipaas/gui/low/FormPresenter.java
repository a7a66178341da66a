package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.view.ViewGroup;

import com.torrazo.controls.MgHorizontalScroll;
import com.torrazo.controls.MgVerticalScroll;
import com.torrazo.controls.MyForm;
import com.torrazo.controls.Subform;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.management.gui.BaseForm;

import java.util.ArrayList;

/**
 * Puts the forms on the screen: creates the view of a form in the current window (scrollable both ways when
 * larger than the window) and shows it once its controls are created.
 */
public class FormPresenter {
	private static final FormPresenter instance = new FormPresenter();

	public static FormPresenter getInstance() {
		return instance;
	}

	/**
	 * creates the view of the form (a DataBinding) as the content of the current window; the form of a
	 * subform shows its controls in the subform's view (null is returned for it)
	 */
	public MyForm showForm(Object form, boolean isPopup, boolean showTitleBar) {
		// A subform's form reuses the Subform view registered for its subform control; without
		// that view, the form gets a window of its own.
		if (form instanceof BaseForm && ((BaseForm) form).isSubForm()) {
			Object subform = ControlRegistry.getInstance().getControl(((BaseForm) form).getSubFormCtrl(), 0);
			if (subform instanceof Subform) {
				ControlRegistry.getInstance().register(form, 0, subform);
				return null;
			}
		}
		Activity activity = CoreApplication.getInstance().currentActivity;
		MyForm view = new MyForm(activity);
		ControlViewHelper.initTag(view);
		// The form stays hidden and invisible until openForm, so its controls are created before
		// it shows.
		view.hidden = true;
		view.setDialog(isPopup);
		view.setVisibility(android.view.View.INVISIBLE);
		ControlRegistry.getInstance().register(form, 0, view);

		CoreApplication app = CoreApplication.getInstance();
		if (app.g_Forms == null)
			app.g_Forms = new ArrayList();
		app.g_Forms.add(view);
		// The form number is this form's index in the global form list, e.g. 0 for the first form.
		app.g_FormNumber = app.g_Forms.size() - 1;

		// Only an EmptyWindow takes the form as its content, wrapped in vertical then horizontal
		// scrolling; in any other activity the view is created and registered but not shown.
		if (activity instanceof EmptyWindow) {
			EmptyWindow window = (EmptyWindow) activity;
			MgVerticalScroll vertical = new MgVerticalScroll(activity);
			MgHorizontalScroll horizontal = new MgHorizontalScroll(activity);
			horizontal.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			vertical.addView(horizontal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			window.setForm(view);
			window.setFormNumber(app.g_FormNumber);
			window.setContentView(vertical);
			if (window.getNavigationDrawer() != null) {
				// the form's navigation drawer lies over the form, opened from the action bar's home button
				window.addContentView(window.getNavigationDrawer(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				window.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
		return view;
	}

	/** the form's controls are created: the form becomes visible in its window */
	public void openForm(Object form) {
		Object view = ControlRegistry.getInstance().getControl(form, 0);
		if (!(view instanceof MyForm))
			return;
		MyForm formView = (MyForm) view;
		formView.hidden = false;
		// Only the window's current form is shown through the window; any other form runs
		// afterShow itself.
		if (formView.getContext() instanceof EmptyWindow && ((EmptyWindow) formView.getContext()).getForm() == formView)
			((EmptyWindow) formView.getContext()).showForm();
		else
			formView.afterShow();
	}
}
