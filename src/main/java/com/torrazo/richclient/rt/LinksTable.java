package com.torrazo.richclient.rt;

import android.util.Xml;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.util.Logger;
import com.torrazo.util.Matcher;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * links between control and program variable
 */
public class LinksTable {

  /**
   * Keyed by Integer link id. Hashtable accepts no null keys or values.
   */
  private Hashtable  links;
  private ClientTask task;

  public LinksTable(ClientTask task) {
    this.task = task;
    links = new Hashtable();
  }

  /**
   * read link objects from the xml data
   */
  @SneakyThrows
  private boolean readTag(XmlReader reader, String tag) {
    // @SneakyThrows lets the checked exception from getBytes("UTF-8") propagate without being
    // declared.
    if (tag != null) {
      if (tag.equals("links")) {
        // The position just past "/links" plus one character. For example, "/links" found at 100
        // gives 100 + 6 + 1 = 107.
        int newTagBeginPos = reader.getXmlBuffer().indexOf(
            "/links", reader.getCurrIndex())
            + "/links".length() + 1;

        // The XML up to that position is unescaped, and its UTF-8 bytes go to the parser along
        // with the links table.
        String links_xml = XmlReader.unescape(reader.getXmlSubstring(newTagBeginPos));
        // create the links
        new LinksParser(task, links, // runtimeLinks for task ( data member of LinksTable. )
            links_xml.getBytes("UTF-8"));
        // going to next tag
        reader.setCurrIndex(newTagBeginPos);

      } else
        Logger.getInstance().logWarning(
            "There is no such tag in LinksTable.initInnerObjects(): " + tag);
    }
    return false;
  } // readTag

  /**
   * return link with 'id'
   */
  public ElementLink getLink(int id) {
    // The id is boxed because the Hashtable is keyed by Integer.
    return (ElementLink) links.get(new Integer(id));
  }

  /**
   * get first link found answering given condition
   */
  public ElementLink findLink(Matcher cond) {
    // Hashtable iteration order is unspecified, so when several links match, any one of them may
    // be returned.
    ElementLink link;

    Collection col = links.values();
    // looping on all links
    for (Iterator i = col.iterator(); i.hasNext();) {
      link = (ElementLink)i.next();
      if (cond.matches(link)) {
        return link;
      }
        } // looping on links

    return null;

  } // findLink

    /**
     * returns the links whose class is assignable from the given type
     */
    public List getLinksOf( Class type )
    {
        ArrayList  retLinks = new ArrayList();

        Collection col = links.values();
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            LinkEntry   link = (LinkEntry)iter.next();
            if ( link.getClass().isAssignableFrom( type ) )
                retLinks.add( link );
        } // loop on links table

        return  retLinks;
    } // getLinksOf

    /**
  * read links objects as defined in xml file
  */
  public void readLinks() {
    XmlReader reader = ClientManager.getInstance().getXmlParser();
    String tag = reader.getNextTag();
    // reading tags and init them
    while (readTag(reader, tag)) {
      tag = reader.getNextTag();
    }
  } // readLinks

  /**
  * return the names of the named links, each preceded by '@', with a closing '@'
  */
  public String serializeNames() {
    String strNames;

    int linkCount = links.size();

    // An empty table gives null. Otherwise each NamedLink adds "@" and its name, plus a closing
    // "@". Names A and B give "@A@B@", in no fixed order. Links with no NamedLink give just "@".
    if (linkCount == 0) {
      strNames = null;
    } else {
      StringBuilder strBuilder = new StringBuilder();
      NamedLink afLink;

      for (Iterator i = links.values().iterator(); i.hasNext();) {
        Object next = i.next();
        afLink = (next instanceof NamedLink) ? (NamedLink)next : null;

        if (afLink != null) {
          String name = afLink.getName();
          strBuilder.append("@");
          if (name != null) strBuilder.append(name);
        }
      }

      strBuilder.append("@");
      strNames = strBuilder.toString();
    }

    return strNames;
  }

  /**
  * returns true if there is a VLink with a non-negative id
  */
  public boolean hasVLink() {
    return (findLink(new VLinkMatcher(this)) != null);
  }

  /**
    * does this table have a NamedLink
    */
  public boolean hasAfLink() {
    return (findLink(new AfLinkMatcher(this)) != null);
  }

}
