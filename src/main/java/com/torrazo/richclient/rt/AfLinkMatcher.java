/*
 * Matcher that LinksTable.findLink uses to pick out NamedLink entries; matches casts each
 * candidate to ElementLink first.
 */
package com.torrazo.richclient.rt;

import com.torrazo.util.Matcher;

class AfLinkMatcher implements Matcher {
  final LinksTable outer;

  AfLinkMatcher(LinksTable outer) {
      this.outer = outer;
  }

  public boolean accepts(ElementLink link) {
      return (link instanceof NamedLink);
  }

  @Override
  public boolean matches(Object o) {
      return accepts((ElementLink) o);
  }

}
