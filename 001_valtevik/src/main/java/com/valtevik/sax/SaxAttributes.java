/*
 * Keeps SAX attributes in a list in the order they were added, and the position in that list is
 * the index that the Attributes2 methods use. Every lookup by name scans from the start with
 * null-aware equality and uses the first match, so with duplicate names only the earliest one can
 * be reached by name. When no entry matches, the lookups return -1 for an index, null for a type
 * or value, false for declared and true for specified.
 */
package com.valtevik.sax;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ext.Attributes2;

public class SaxAttributes implements Attributes2 {
    private List<AttributeEntry> entries = new ArrayList<AttributeEntry>();

    /**
     * Leaves the URI and type null, uses the qualified name as the local name and marks the
     * attribute as not declared. An entry added this way is therefore found by getIndex(null,
     * name) but not by getIndex("", name).
     */
    public void addAttribute(String name, String value, boolean specified) {
      entries.add(new AttributeEntry(null, name, name, null, value, specified, false));
    }

    public void addAttributeDetailed(String uri, String qName, String localName, String type, String value, boolean specified, boolean declared) {
      entries.add(new AttributeEntry(uri, qName, localName, type, value, specified, declared));
    }

    @Override
    public int getIndex(String qName) {
      // The counter goes up before each comparison, so the first entry is index 0. If the list is
      // empty or nothing matches, found stays -1.
      int found = -1;
      int i = -1;
      for (AttributeEntry entry : entries) {
        i++;
        if (equalsNullSafe(qName, entry.qName)) {
          found = i;
          break;
        }
      }
      return found;
    }

    /**
     * Two nulls count as equal, and a null compared with a non-null value does not, so a null
     * argument matches only entries whose field is null.
     */
    private static boolean equalsNullSafe(String s1, String s2) {
      return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
    }

    @Override
    public int getIndex(String uri, String localName) {
      int found = -1;
      int i = -1;
      for (AttributeEntry entry : entries) {
        i++;
        // A match needs both the namespace and the local name to be equal under the null-aware
        // rule.
        if (equalsNullSafe(uri, entry.uri) && equalsNullSafe(localName, entry.localName)) {
          found = i;
          break;
        }
      }
      return found;
    }

    @Override
    public int getLength() {
      return entries.size();
    }

    @Override
    public String getLocalName(int index) {
      // ArrayList.get throws IndexOutOfBoundsException for an index below 0 or at or beyond
      // getLength, and the same holds for every index-based getter here.
      return entries.get(index).localName;
    }

    @Override
    public String getQName(int index) {
      return entries.get(index).qName;
    }

    @Override
    public String getType(int index) {
      return entries.get(index).type;
    }

    @Override
    public String getType(String qName) {
      // A null result means either that no attribute matched or that the matching entry has a null
      // type, and the caller cannot tell which.
      String type = null;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(qName, entry.qName)) {
          type = entry.type;
          break;
        }
      }
      return type;
    }

    @Override
    public String getType(String uri, String localName) {
      String type = null;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(uri, entry.uri) && equalsNullSafe(localName, entry.localName)) {
          type = entry.type;
          break;
        }
      }
      return type;
    }

    @Override
    public String getURI(int index) {
      return entries.get(index).uri;
    }

    @Override
    public String getValue(int index) {
      return entries.get(index).value;
    }

    @Override
    public String getValue(String qName) {
      String value = null;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(qName, entry.qName)) {
          value = entry.value;
          break;
        }
      }
      return value;
    }

    @Override
    public String getValue(String uri, String localName) {
      String value = null;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(uri, entry.uri) && equalsNullSafe(localName, entry.localName)) {
          value = entry.value;
          break;
        }
      }
      return value;
    }

    @Override
    public boolean isDeclared(int index) {
      return entries.get(index).declared;
    }

    @Override
    public boolean isDeclared(String qName) {
      // An unmatched name gives false, the same result as a matched attribute that is not
      // declared.
      boolean declared = false;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(qName, entry.qName)) {
          declared = entry.declared;
          break;
        }
      }
      return declared;
    }

    @Override
    public boolean isDeclared(String uri, String localName) {
      boolean declared = false;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(uri, entry.uri) && equalsNullSafe(localName, entry.localName)) {
          declared = entry.declared;
          break;
        }
      }
      return declared;
    }

    @Override
    public boolean isSpecified(int index) {
      return entries.get(index).specified;
    }

    @Override
    public boolean isSpecified(String qName) {
      // The default here is true, unlike isDeclared, so an unknown name is reported as specified.
      boolean spec = true;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(qName, entry.qName)) {
          spec = entry.specified;
          break;
        }
      }
      return spec;
    }

    @Override
    public boolean isSpecified(String uri, String localName) {
      boolean spec = true;
      for (AttributeEntry entry : entries) {
        if (equalsNullSafe(uri, entry.uri) && equalsNullSafe(localName, entry.localName)) {
          spec = entry.specified;
          break;
        }
      }
      return spec;
    }

    /**
     * Holds the fields of one attribute. Only specified and declared are final, but nothing in
     * this class reassigns the other fields after construction.
     */
    private static class AttributeEntry {
      private String uri;
      private String qName;
      private String localName;
      private String type;
      private String value;
      private final boolean specified;
      private final boolean declared;
      public AttributeEntry(String uri, String qName, String localName, String type, String value, boolean specified, boolean declared) {
        this.uri = uri;
        this.qName = qName;
        this.localName = localName;
        this.type = type;
        this.value = value;
        this.specified = specified;
        this.declared = declared;
      }
    }
  }
