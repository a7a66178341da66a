/*
 * Keeps a form's controls in an ordered list that init fills from the shared XML parser. Each
 * "control" tag makes the owner create a root control, which is filled with its position and
 * appended. The loop continues only while such tags arrive. Controls can be looked up by position,
 * by identity, by case-insensitive name, by name and type, or through a Matcher. setControl can
 * grow the list to place an item at any index, and clearAt nulls a slot without shifting the
 * others.
 */
package com.torrazo.unipaas.management.gui;

import com.prirara.java.elemnts.StringHelper;
import com.torrazo.RowList;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.gui.ControlType;
import com.torrazo.util.Matcher;

import java.util.ArrayList;

/**
 * collection of all controls within form.
 * 
 */
public class ControlCollection {
    /**
     * Order matters because getControl and indexOfControl work by position, and each control is
     * told its slot when it is filled.
     */
    private RowList items = new RowList(); // needs to be ordered

    private BaseForm owner;

    /**
     * Returns true only for "control", which keeps init's loop running. "/control" is skipped to
     * its end and returns false, as does null or any other tag.
     */
    private boolean handleTag(String tag) {
        boolean result = false;

        if (tag != null) {
            if (tag.equals("control")) {
                ControlBase control = owner.createRootControl();
                // The size before the add equals the slot the control lands in: the first gets 0,
                // the second 1.
                control.fillData(owner, items.size());
                items.add(control);
                result = true;
            }
            else if (tag.equals("/control")) {
                ClientManager.getXmlParser().moveToEndOfTag();
            }
        }
        return result;
    }

    public static boolean isReady(ControlBase ctl) {
        return ctl.isDataCtrl();
    }

    public int count() {
        return items.size();
    }

    /**
     * Matches by identity, counting only visible controls unless includePseudo. For [A hidden, B,
     * C], C gives 1 without pseudo and 2 with it; a missing control gives -1.
     */
    public int indexOfControl(ControlBase ctlBase, boolean includePseudo) {
        int result = 0;
        ControlBase control;

        for (int i = 0; i < items.size(); i++) {
            control = (ControlBase) items.get(i);
            if (ctlBase == control) {
                return result;
            }
            if (includePseudo || !control.isHidden()) {
                result++;
            }
        }
        return -1;
    }

    public ControlBase getControl(int index) {
        // Indexes at or past count() give null.
        if (index < count()) {
            return (ControlBase) items.get(index);
        }
        return null;
    }

    public ControlBase findByName(String name) {
        if (!StringHelper.isNullOrEmpty(name)) {
            ControlBase control;
            for (int i = 0; i < items.size(); i++) {
                control = (ControlBase) items.get(i);

                // The first case-insensitive match in list order wins; a null or empty name
                // returns null without scanning.
                if (name.equalsIgnoreCase(control.getName()) || name.equalsIgnoreCase(control.getName())) {
                    return control;
                }
            }
        }
        return null;
    }

    public ControlBase findByNameAndType(String name, ControlType controlType) {
        if (!StringHelper.isNullOrEmpty(name)) {
            ControlBase control;
            
            for (int i = 0; i < items.size(); i++) {
                control = (ControlBase) items.get(i);

                if ((control.getControlType() == controlType) && (name.equalsIgnoreCase(control.getName()) || name.equalsIgnoreCase(control.getName()))) {
                    return control;
                }
            }
        }
        return null;
    }

    /**
     * Matches keep list order.
     */
    public ArrayList filter(Matcher cond) {
        ArrayList result = new ArrayList();
        
        for (int i = 0; i < items.size(); i++)
        {
            ControlBase control = (ControlBase) items.get(i);
            if (cond.matches(control)) {
                result.add(control);
            }
        }
        return result;
    }
    
    public void setControl(ControlBase item, int itemIndex) {
        // Size 3 with index 5 becomes size 6, so set has a slot.
        if (items.size() <= itemIndex) {
            items.setSize(itemIndex + 1);
        }
        items.set(itemIndex, item);
    }

    // fill the collection from the xml
    public void init(BaseForm owner_) {
        // Set first, since handleTag calls owner.createRootControl.
        owner = owner_;
        while (handleTag(ClientManager.getXmlParser().getNextTag()))
            ;
    }

    public boolean contains(ControlBase ctrlBase) {
        // Null gives false without consulting the list.
        return ctrlBase != null ? items.contains(ctrlBase) : false;
    }

    public void clearAt(int index) {
        // The size is kept, so later controls keep their indices.
        setControl(null, index);
    }

    public void add(ControlBase ctrlBase) {
        items.add(ctrlBase);
    }

    public boolean remove(ControlBase ctrlBase) {
        boolean found = items.contains(ctrlBase);
        items.remove(ctrlBase);
        // True only when the control was present before the removal and is absent after it.
        return found && !items.contains(ctrlBase);
    }
}
