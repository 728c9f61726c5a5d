package com.valtevik.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * ArrayList that adds content in  previous sort order.
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class SortedArrayList<E> extends ArrayList<E> implements Serializable {

  /**
   * For java serialization.
   */
  public static final long serialVersionUID = 2751121163240L;
  
  /** 
   * The comparator used to order the elements in this list 
   */
  private Comparator<? super E> comparator;

  /** 
   * Constructor with comparator defining order access.
   * @param comparator - used to order the elements in this list
   */
  public SortedArrayList(Comparator<? super E> comparator) {
    // The comparator may be null; then elements keep insertion order and indexOf and remove fall
    // back to the linear ArrayList search.
    this.comparator = comparator;
  }

  /** 
   * Constructor with comparator defining order access.
   * @param comparator - used to order the elements in this list
   * @param capacity - initial capacity of the list
   */
  public SortedArrayList(Comparator<? super E> comparator, int capacity) {
    super(capacity);
    this.comparator = comparator;
  }


  /**
   * Not implemented because it cannot maintain a valid order
   * @throws UnsupportedOperationException
   */
  @Override
  @Deprecated
  public void add(int index, E element) {
    throw new UnsupportedOperationException("Not implemented");
  }


  /**
   * Add the element using sort order.
   * @param element - The element to add
   * @return true
   */
  @Override
  public boolean add(E element) {
    // insertSorted never returns -1 (a found or decoded index is at least 0, and the unsorted
    // branch returns a size of at least 1), so this always returns true.
    return insertSorted(element) != -1;
  }


  /**
   * Insert sorted.
   * 
   * @param element The element to add
   * @return The insert index, or the new size when there is no comparator.
   */
  public int insertSorted(E element) {
    int index = -1;
    if (comparator != null)  {
      // Binary search is only valid while the list stays sorted by the comparator, which is why
      // positional add, addAll and set throw. A duplicate is inserted at whichever matching index
      // the search reports.
      index = Collections.binarySearch(this, element, comparator);
      if (index < 0) {
        // Decodes the search result -(insertionPoint) - 1, for example -3 becomes insertion index
        // 2.
        index = -index - 1;
        super.add(index, element);
      } else {
        super.add(index, element);
      }
    }
    else {
      // Default, just add
      super.add(element);
      // Here the result is the new size, one past the index the element landed at.
      index = size();
    }
    return index;
  }


  /**
   * Insert the elements in the sort order.
   * @param c the elements to add
   * @return true since it can always add elements.
   */
  @Override
  public boolean addAll(Collection<? extends E> c) {
    Iterator<? extends E> nodesIt = c.iterator();
    while (nodesIt.hasNext()) {
      E node = nodesIt.next();
      // Each element goes through add, so each one is binary-inserted on its own and the list
      // stays sorted after every step.
      add(node);
    }
    return true;
  }


  /**
   * Not implemented because it cannot maintain a valid order
   * @throws UnsupportedOperationException
   */
  @Override
  @Deprecated
  public boolean addAll(int index, Collection<? extends E> c) {
    throw new UnsupportedOperationException("Not implemented");
  }


  /**
   * Not implemented because it cannot maintain a valid order
   * @throws UnsupportedOperationException
   */
  @Override
  @Deprecated
  public E set(int index, E element) {
    throw new UnsupportedOperationException("Not implemented");
  }
  
  
  /**
   * Overriden to use binary search.
   * 
   * @param o The object
   * 
   * @return The object index or -insertionPoint -1 if the object was not found
   * 
   * @see java.util.ArrayList#indexOf(java.lang.Object)
   */
  @Override
  public int indexOf(Object o) {
    if (comparator != null)  {
      // A miss returns the negative insertion-point encoding rather than always -1. Any element
      // that compares as 0 counts as found, even if equals would say otherwise.
      return Collections.binarySearch(this, (E) o, comparator);
    } else {
      // Default, since it is not sorted
      return super.indexOf(o);
    }
  }


  /**
   * Overriden to use binary search.
   * 
   * @param o The object
   * 
   * @see java.util.ArrayList#remove(java.lang.Object)
   * 
   * @return True if element was removed.
   */
  @Override
  public boolean remove(Object o) {
    if (comparator != null) {
      int index = Collections.binarySearch(this, (E) o, comparator);
      if (index >= 0) {
        // Removes the single element that compares as 0 with the argument, which is not
        // necessarily one that is equal to it.
        return super.remove(index) != null; 
      } else {
        return false;
      }
    } else {
      return super.remove(o);
    }
  }
}
