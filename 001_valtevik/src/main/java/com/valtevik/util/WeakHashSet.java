/*
 * Holds objects without keeping them alive: each element sits in the underlying HashSet as a
 * WeakKey wrapper. add registers the wrapper with a reference queue. Once the collector clears an
 * element, its wrapper appears on that queue, and add, remove, size and iterator drain the queue
 * and delete those wrappers. Lookups wrap the argument in a fresh unqueued WeakKey, which matches
 * a stored one when both point to the same object, or when the objects are equal and useEquals is
 * set.
 */
package com.valtevik.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

/**
 * <p>WeakHashSet</p>
 * <p>Description: A HashSet with weak references to its keys.</p>
 */
public class WeakHashSet<E> extends HashSet {
	
  /**
   * Receives each wrapper made by add once its element is collected; expungeStaleEntries drains
   * it.
   */
  private ReferenceQueue queue = new ReferenceQueue();
  
  private boolean useEquals = false;
	
  public WeakHashSet() {
    this(false);
  }
	
	public WeakHashSet(boolean useEquals) {
	  this.useEquals = useEquals;
	}
  
  public Iterator<E> iterator() {
    expungeStaleEntries();
    
    final Iterator delegate = super.iterator();
    
    return new Iterator() {
      public boolean hasNext() {
        return delegate.hasNext();
      }
      
      public Object next() {
        // Yields null for an element collected after the expunge done when the iterator was
        // created.
        return dereference((WeakReference) delegate.next());
      }
      
      public void remove() {
        delegate.remove();
      }
    };
  }
  
  public boolean contains(Object t) {
    // The probe wrapper is not queued, so dropping it never removes a stored entry.
    return super.contains(WeakKey.wrap(t, useEquals));
  }
  
  public boolean add(Object t) {
    expungeStaleEntries();
    return super.add((E)WeakKey.wrapQueued(t, queue, useEquals));
  }
  
  public boolean remove(Object t) {
    boolean result = super.remove(WeakKey.wrap(t, useEquals));
    expungeStaleEntries();
    return result;
  }
  
  public int size() {
    expungeStaleEntries();
    return super.size();
  }
  
  private final Object dereference(WeakReference ref) {
    return ref == null ? null : ref.get();
  }

  private final void expungeStaleEntries() {
    // Each polled key is the instance stored by add, so remove finds it through the this == that
    // check although its referent is gone.
    for (WeakKey key = null; (key = (WeakKey)queue.poll()) != null;) {
      super.remove(key);
    }
  }
  
  private static class WeakKey extends WeakReference {
    private int hash;
    

    private boolean useEquals;
    
    private WeakKey(Object key, boolean useEquals) {
      super(key);
      this.useEquals = useEquals;
      // Cached so a cleared key still hashes to its original bucket and can be removed.
      this.hash = key.hashCode();
    }

    private WeakKey(Object key, ReferenceQueue queue, boolean useEquals) {
      super(key, queue);
      this.useEquals = useEquals;
      this.hash = key.hashCode();
    }

    private static WeakKey wrap(Object key, boolean useEquals) {
      return key == null ? null : new WeakKey(key, useEquals);
    }

    private static WeakKey wrapQueued(Object key, ReferenceQueue queue, boolean useEquals) {
      return key == null ? null : new WeakKey(key, queue, useEquals);
    }

    public boolean equals(Object that) {
      if (this == that) return true;
      if (!(that instanceof WeakKey)) return false;

      Object thisKey = this.get();
      Object thatKey = ((WeakKey)that).get();
      // Two distinct cleared wrappers both return null here and so compare equal.
      if (thisKey == thatKey) return true;
      else if (thisKey == null || thatKey == null) return false;
      else return this.useEquals ? thisKey.equals(thatKey) : false;
    }
    
    public int hashCode() {
      return hash;
    }
  }
}
