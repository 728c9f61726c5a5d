package com.valtevik.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for array manipulation.
 */
public class ArrayUtil {
  /**
   * Insert an empty column at the specified position.
   *
   * @param oldArray initial array
   * @param position position where the column is inserted
   */
  public static final Object[][] insertColumn(Object[][] oldArray, final int position) {
    // The result keeps the element type of row 0 and is one column wider than row 0; all rows
    // should have that width. Example: row [a, b] with position 1 becomes [a, null, b]. An empty
    // outer array throws.
    Object[][] newArray = (Object[][]) Array.newInstance(oldArray[0].getClass().getComponentType(), oldArray.length, oldArray[0].length+1);

    for (int i = 0; i < oldArray.length; i++) {
      System.arraycopy(
          oldArray[i], 0,
          newArray[i], 0,
          position);
      System.arraycopy(
          oldArray[i], position,
          newArray[i], position + 1,
          oldArray[i].length - position);
    }

    return newArray;
  }

  /**
   * Remove the row at the specified position.
   *
   * @param oldArray initial array
   * @param position position of the row to remove
   */
  public static final Object[][] removeRow(Object[][] oldArray, final int position) {
    Object[][] newArray = (Object[][]) Array.newInstance(oldArray[0].getClass().getComponentType(), oldArray.length-1, oldArray[0].length);

    // startFrom becomes 1 after the removed row, so later rows move up by one. Example: rows [r0,
    // r1, r2] with position 1 give [r0, r2].
    int startFrom = 0;
    for (int i = 0; i < oldArray.length; i++) {
      if (i!=position)
        System.arraycopy(
            oldArray[i], 0,
            newArray[i-startFrom], 0,
            oldArray[i].length);
      else
        startFrom = 1;
    }

    return newArray;
  }
  
  public static final Object[][] removeColumn(Object[][] oldArray, final int position) {
    Object[][] newArray = (Object[][]) Array.newInstance(oldArray[0].getClass().getComponentType(), oldArray.length, oldArray[0].length-1);

    for (int i = 0; i < oldArray.length; i++) {
      // Example: row [a, b, c] with position 1 becomes [a, c].
      System.arraycopy(oldArray[i], 0, newArray[i], 0, position);
      System.arraycopy(oldArray[i], position + 1, newArray[i], position, newArray[i].length-position);
    }

    return newArray;
  }
  
  public static final Object[][] copyWithColumnWidth(Object[][] sourceArray, final int newWidth) {
    // newWidth must be at least each row's length; extra cells are null.
    Object[][] newArray = (Object[][]) Array.newInstance(sourceArray[0].getClass().getComponentType(), sourceArray.length, newWidth);

    for (int i = 0; i < sourceArray.length; i++) {
      System.arraycopy(
          sourceArray[i], 0,
          newArray[i], 0,
          sourceArray[i].length);
    }

    return newArray;
  }
   
  public static final Object[][] insertRows(Object[][] oldArray, final int position, final int count, final int width) {
    Object[][] newArray = (Object[][]) Array.newInstance(oldArray[0].getClass().getComponentType(), oldArray.length + count, oldArray[0].length);

    // From position on, rows shift down by count, leaving count rows of null cells before them.
    // Only the first width cells of each row are copied. A position past the end leaves the new
    // rows at the end.
    int startFrom = 0;
    for (int i = 0; i < oldArray.length; i++) {
      if (i==position)
        startFrom = count;
      System.arraycopy(
          oldArray[i], 0,
          newArray[i + startFrom], 0,
          width);
    }

    return newArray;
  }
  
  /**
   * @param orig An array to transform.
   * @param newSize The new size.
   *
   * @return The truncated array. If the array is less that the new size the original array
   * is returned.
   */
  public static final Object[] truncate(Object[] orig, int newSize) {
    Object[] copy = orig;
    // When newSize is not smaller than the length, the same instance is returned, not a copy.
    if (orig != null && orig.length > newSize) {
      copy = (Object[])Array.newInstance(orig.getClass().getComponentType(), newSize);
      System.arraycopy(orig, 0, copy, 0, newSize);
    }
    
    return copy;
  }
  
  /**
   * Copy the array changing its length.
   * 
   * @param array The array.
   * @param newSize The new length.
   * 
   * @return The copy. <code>null</code> if the array was <code>null</code>.
   */
  public static final Object[] copyWithLength(Object[] array, int newSize) {
    Object[] newArray = array;
    // newSize must be at least array.length; new cells are null.
    if (array != null) {
      newArray = (Object[])Array.newInstance(array.getClass().getComponentType(), newSize);
      System.arraycopy(array, 0, newArray, 0, array.length);
    }
    
    return newArray;
  }
  
  public static final Object[][] truncateColumns(Object[][] oldArray, final int width) {
    // width must not exceed any row's length.
    Object[][] newArray = (Object[][]) Array.newInstance(oldArray[0].getClass().getComponentType(), oldArray.length, width);

    for (int i = 0; i < oldArray.length; i++) {
      System.arraycopy(oldArray[i], 0, newArray[i], 0, width);
    }

    return newArray;
  }
  
  /**
   * Insert the elements of the second array (or list) into the first one from the specified position.
   * If the position is negative or not less than the first array's length the second array is
   * inserted at the end.
   * 
   * @param array1 The first array.
   * @param array2 The second array.
   * @param position The position to insert at. <code>-1</code> to insert at the end.
   * 
   * @return The new array or list.
   */
  public static Object spliceAt(Object array1, Object array2, int position) {
    // Both arguments must be lists for the list path; otherwise both are treated as arrays, and
    // the result takes the component type of array1.
    if (array1 instanceof List && array2 instanceof List) {
      List<Object> newList = new ArrayList<>(((List<?>) array1).size() + ((List<?>) array2).size());
      newList.addAll((List<?>) array1);
      if (position < 0 || position >= ((List<?>) array1).size()) {
        newList.addAll((List<?>) array2);
      } else {
        newList.addAll(position, (List<?>) array2);
      }
      
      return newList;
    } else {
      int array1Length = Array.getLength(array1);
      int array2Length = Array.getLength(array2);
      
      Object newArray = Array.newInstance(array1.getClass().getComponentType(), array1Length + array2Length);
      // Example: [a, b, c] and [x] at position 1 give [a, x, b, c]; position -1 or 3 gives [a, b,
      // c, x].
      int insertionPoint = (position < 0 || position >= Array.getLength(array1)) ? array1Length : position;
      
      System.arraycopy(array1, 0, newArray, 0, insertionPoint);
      System.arraycopy(array2, 0, newArray, insertionPoint, array2Length);
      System.arraycopy(array1, insertionPoint, newArray, insertionPoint + array2Length, array1Length - insertionPoint);
      
      return newArray;
    }
  }

  /**
   * Insert an empty element at position, shift remaining elements to the right.
   * @param array The initial array.
   * @param position The position of the element to insert.
   * @return The new array.
   */
  static Object[] insertElement(Object[] array, int position) {
    // position may be 0 to array.length; the new slot is null.
    Object[] newArray = (Object[])Array.newInstance(array.getClass().getComponentType(), array.length+1);

    System.arraycopy(array, 0, newArray, 0, position);
    System.arraycopy(array, position, newArray, position+1, array.length-position);

    return newArray;
  }
  
  /**
   * Remove the item at the specified index.
   * A list is modified in place, for an array a new array is created.
   * 
   * @param collection The collection or array.
   * @param index The 0 based index of the item to remove.
   * 
   * @return The collection with the item removed.
   */
  public static Object removeAt(Object collection, int index) {
    // A list is changed in place and returned; an array is copied, so callers must use the return
    // value.
    if (collection instanceof List) {
      ((List<?>)collection).remove(index);
      return collection;
    } else {
      Object newArray = Array.newInstance(collection.getClass().getComponentType(), Array.getLength(collection) - 1);
      System.arraycopy(collection, 0, newArray, 0, index);
      System.arraycopy(collection, index + 1, newArray, index, Array.getLength(newArray) - index);
      
      return newArray;
    }
  }
  
  /**
   * Get the component class for an array or list.
   * 
   * @param array The array.
   * 
   * @return The component type.
   */
  public static Class getComponentClass(Object array) {
    if (array instanceof List) {
      List list = (List)array;
      // For a list the type comes from its first element, not its declared type; an empty list or
      // a null first element gives Object.class.
      if (list.size() > 0) {
        Object listValue = list.get(0);
        return listValue != null ? listValue.getClass() : Object.class;
      } else {
        return Object.class;
      }
    }
    return array.getClass().getComponentType();
  }
  
  /**
   * Get value at position specified location.
   * 
   * @param array The array/list.
   * @param index The index to read.
   * 
   * @return The value at the given location.
   */
  public static Object getAt(Object array, int index) {
    if (array instanceof List) {
      return ((List) array).get(index);
    } else {
      return Array.get(array, index);
    }
  }
  
  /**
   * Get the size of an array or implementation of {@link List}.
   * 
   * @param array The array or list.
   * 
   * @return The size.
   */
  public static int sizeOf(Object array) {
    if (array instanceof List) {
      return ((List) array).size();
    } else {
      // null has size 0; any other non-list must be an array.
      return array != null ? Array.getLength(array) : 0;
    }
  }
  
  /**
   * Set the value at the specified location.
   * 
   * @param array The array.
   * @param index The index to set.
   * @param newValue The new value.
   */
  public static void setAt(Object array, int index, Object newValue) {
    if (array instanceof List) {
      ((List) array).set(index, newValue);
    } else {
      Array.set(array, index, newValue);
    }
  }
  
  /**
   * Insert a new value at the specified location.
   * 
   * @param array The array
   * @param index The index where to insert.
   * @param newValue The new value.
   * 
   * @return If the array is immutable a new one is returned.
   */
  public static Object insertItemAt(Object array, int index, Object newValue) {
    Object newArray = array;
    // A list is changed in place and the same object returned. For an array, spliceAt appends when
    // index is out of range, whereas List.add throws.
    if (array instanceof List) {
      ((List) array).add(index, newValue);
    } else {
      newArray = spliceAt(array, new Object[] {newValue}, index);
    }
    
    return newArray;
  }
  
  /**
   * Check if an array or list is empty.
   * 
   * @param array The array or list.
   * 
   * @return <code>true</code> if there are no items.
   */
  public static boolean isEmpty2(Object array) {
    // null and objects that are neither a list nor an array count as not empty.
    if (array != null) {
      if (array instanceof List) {
        return ((List)array).isEmpty();
      } else if (array.getClass().isArray()) {
        return Array.getLength(array) == 0;
      }
    }
    
    return false;
  }
}
