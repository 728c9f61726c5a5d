package com.valtevik.util;

import ro.sync.annotations.api.API;
import ro.sync.annotations.api.APIType;
import ro.sync.annotations.api.SourceType;

/**
 * Ordered <key,value> pair. Keys are Strings, values Objects.
 */
@API(type=APIType.NOT_EXTENDABLE, src=SourceType.PRIVATE)
public class OrderedPairs implements Cloneable{

  /**
   * A key sits at an even index and its value in the next cell. Remove compacts the array, so keys
   * stay contiguous from index 0 and a null key cell marks the end.
   */
  private Object[] entries;
  /**
   * Counts distinct keys, not array cells.
   */
  private int count = 0;

  public OrderedPairs() {
    this(2);
  }

  public OrderedPairs(int initialSize) {
    //Pairs take 2 cells
    if (initialSize >= 0) {
      // A negative size leaves entries null. Clone passes -1 and then assigns entries itself.
      entries = new Object[initialSize * 2];
    }
  }

  public final void put(String key, Object value) {
    int positionToInsertAt = -1;
    boolean wasPutBefore = false;
    //Scan the map to see if there's a place for the new key.
    //Also check if there is already a value set for this key.
    int length = entries.length;
    // An existing key is overwritten in place. Otherwise the pair goes into the first free slot,
    // which keeps insertion order.
    for (int i = 0; i < length; i += 2) {
      if (entries[i] != null) {
        if (entries[i].equals(key)) {
          //The key already exists.
          wasPutBefore = true;
          positionToInsertAt = i;
          break;
        }
        //The key was not found, keep looking.
      } else {
        //There's an empty space in the map.
        positionToInsertAt = i;
        break;
      }
    }
    if (positionToInsertAt == -1) {
      //Not put before and no empty spaces. Need to expand the array to put the value at the end.
      int newSize = entries.length + (entries.length / 2) + 2;
      if (newSize % 2 != 0) {
        newSize++;
      }
      Object[] newMap = new Object[newSize];
      positionToInsertAt = entries.length;
      System.arraycopy(entries, 0, newMap, 0, entries.length);
      entries = newMap;
    }
    entries[positionToInsertAt] = key;
    entries[positionToInsertAt + 1] = value;
    if (!wasPutBefore) {
      count++;
    }
  }

  public final Object get(String key) {
    Object value = null;
    int length = entries.length;
    for (int i = 0; i < length; i += 2) {
      // Calls equals on the argument, so a null key throws NullPointerException.
      if (key.equals(entries[i])) {
        value = entries[i + 1];
        break;
      }
    }
    return value;
  }

  /**
   * Returns the key at the <code>position</code>.
   * @param position Position.
   * @return The key at the position.
   */
  public final String keyAt(int position) {
    // Position counts pairs, not cells: position 1 reads cell 2. A free slot inside the capacity
    // gives null.
    return (String) this.entries[position * 2];
  }

  public final boolean containsKey(String key) {
    boolean contains = false;
    int length = entries.length;
    for (int i = 0; i < length; i += 2) {
      if (key.equals(entries[i])) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  public final void remove(String key) {
    int length = entries.length;
    for (int i = 0; i < length; i += 2) {
      if (key.equals(entries[i])) {
        //remove
        Object[] newEntries = new Object[length - 2];
        System.arraycopy(entries, 0, newEntries, 0, i);
        System.arraycopy(entries, i + 2, newEntries, i, length - i - 2);
        entries = newEntries;
        count--;
        break;
      }
    }
  }

  public interface PairIterator {
    Object[] next();
    boolean hasNext();
  }

  public PairIterator iterator() {
    return new PairIterator() {
      private int pos;
      @Override
      public Object[] next() {
        String key = (String) entries[pos];
        Object value = entries[pos + 1];
        pos += 2;
        return new Object[] {key, value};
      }
      @Override
      public boolean hasNext() {
        // Stops at the first empty key cell, which works because keys are contiguous.
        return pos < entries.length && entries[pos] != null;
      }
    };
  }

  @Override
  public Object clone() {
    // -1 skips the allocation, since entries is replaced on the next lines.
    OrderedPairs clone = new OrderedPairs(-1);
    clone.count = this.count;
    clone.entries = new Object[this.entries.length];
    // A shallow copy: keys and values are shared with this instance.
    System.arraycopy(entries, 0, clone.entries, 0, this.entries.length);
    return clone;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    PairIterator it = iterator();
    while (it.hasNext()) {
      Object[] next = it.next();
      sb.append("(");
      sb.append(next[0]);
      sb.append(",");
      sb.append(next[1]);
      sb.append(")");
    }
    sb.append("]");
    return sb.toString();
  }

  public int size() {
    return count;
  }

  public final void putAll(OrderedPairs m) {
    // Walks m by position, so new keys are appended in m's order.
    for (int i = 0; i < m.count; i++) {
      String key = m.keyAt(i);
      put(key, m.get(key));
    }
  }

}
