package com.torrazo.richclient.tasks;

import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.ControlCollection;
import com.torrazo.util.Matcher;

/**
 * Matches controls that are ready.
 */
class GuiStatePredicate implements Matcher {
    /**
     * The cast throws ClassCastException for any object that is not a ControlBase.
     * ControlCollection.isReady decides readiness.
     */
    final ClientTask owner;

    GuiStatePredicate(ClientTask owner) {
        this.owner = owner;
    }

    /**
     * checks if the given control is ready
     */
    public boolean accepts(ControlBase object) {
        return ControlCollection.isReady(object);
    }

    @Override
    public boolean matches(Object obj) {
        return accepts((ControlBase)obj);
    }
}
