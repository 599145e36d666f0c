/*
 * Comparator that casts both arguments to String and orders them by String.compareTo.
 */
package com.telnetor.errorlist.gui;

import java.util.Comparator;

/**
 * Compares two strings lexicographically.
 */
class StringComparator implements Comparator {

  public StringComparator() {}

  public int compare(Object obj1, Object obj2) {
    String s1 = (String) obj1;
    String s2 = (String) obj2;
    return s1.compareTo(s2);
  }

  public boolean equals(Object obj) {
    return false;
  }
}
