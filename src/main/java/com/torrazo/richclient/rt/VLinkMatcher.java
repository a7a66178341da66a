/*
 * Matcher for LinksTable.findLink that accepts a VLink only when its id is non-negative, casting
 * each candidate to ElementLink.
 */
package com.torrazo.richclient.rt;

import com.torrazo.util.Matcher;

class VLinkMatcher implements Matcher {
  final LinksTable outer;

  VLinkMatcher(LinksTable outer) {
      this.outer = outer;
  }

  public boolean accepts(ElementLink link) {
      return link instanceof VLink && (link.id >= 0);
  }

  @Override
  public boolean matches(Object o) {
      return accepts((ElementLink) o);
  }

}
