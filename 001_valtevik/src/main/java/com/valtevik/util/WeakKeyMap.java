package com.valtevik.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * WeakKeyMap class is equivalent to <code>java.util.WeakHashMap</code>, except this doesn't use
 * <code>equals</code> and <code>hashCode</code> to work on its keys. It used <code>==</code> instead.
 */
public class WeakKeyMap<K,V> implements Map<K, V> {
  /**
   * Every WeakKey registers here. The collector enqueues it once its referent is gone, and
   * expungeStale then drops the entry.
   */
  private final ReferenceQueue<K> queue = new ReferenceQueue<>();
  /**
   * The real map.
   */
  private Map<WeakKey, V> map = new HashMap<>();

  /* (non-Javadoc)
   * @see java.util.Map#clear()
   */
  @Override
  public void clear() {
    map.clear();
    // Drains references queued for keys that clear just removed.
    expungeStale();
  }

  /* (non-Javadoc)
   * @see java.util.Map#containsKey(java.lang.Object)
   */
  @Override
  public boolean containsKey(Object key) {
    expungeStale();
    // A temporary WeakKey finds the entry because equality is by referent identity and the hash is
    // the identity hash.
    return map.containsKey(new WeakKey(key));
  }

  /* (non-Javadoc)
   * @see java.util.Map#containsValue(java.lang.Object)
   */
  @Override
  public boolean containsValue(Object value) {
    expungeStale();
    return map.containsValue(value);
  }

  /* (non-Javadoc)
   * @see java.util.Map#entrySet()
   */
  @Override
  public Set<Entry<K, V>> entrySet() {
    expungeStale();
    Set<Entry<K, V>> emset = new HashSet<>();
    for (Entry<WeakKey, V> entry : map.entrySet()) {
      // A referent collected but not yet enqueued gives null here, and that entry is skipped.
      final K key = entry.getKey().get();
      final V value = entry.getValue();
      if (key != null) {
        // Entries are snapshots taken now, and setValue is refused. Later changes to the map do
        // not show in the returned set.
        emset.add(new Entry<K, V>() {
          /*
           * (non-Javadoc)
           * @see java.util.Map.Entry#getKey()
           */
          @Override
          public K getKey() {
            return key;
          }

          /*
           * (non-Javadoc)
           * @see java.util.Map.Entry#getValue()
           */
          @Override
          public V getValue() {
            return value;
          }

          /*
           * (non-Javadoc)
           * @see java.util.Map.Entry#setValue(java.lang.Object)
           */
          @Override
          public V setValue(V value) {
            throw new UnsupportedOperationException();
          }
        });
      }
    }
    // Make an unmodifiable set
    return Collections.unmodifiableSet(emset);
  }

  /* (non-Javadoc)
   * @see java.util.Map#keySet()
   */
  @Override
  public Set<K> keySet() {
    expungeStale();
    Set<K> keys = new HashSet<>();
    for (WeakKey key : map.keySet()) {
      K k = key.get();
      if (k != null) {
        keys.add(k);
      }
    }

    // Make an unmodifiable set.
    return Collections.unmodifiableSet(keys);
  }

  /* (non-Javadoc)
   * @see java.util.Map#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (getClass() != other.getClass()) {
      return false;
    }
    WeakKeyMap<?, ?> otherMap = (WeakKeyMap<?, ?>) other;
    // Compares the inner maps, so two maps are equal only when they hold the same key objects, not
    // merely equal ones.
    return map.equals(otherMap.map);
  }

  /* (non-Javadoc)
   * @see java.util.Map#get(java.lang.Object)
   */
  @Override
  public V get(Object key) {
    expungeStale();
    return map.get(new WeakKey(key));
  }

  /* (non-Javadoc)
   * @see java.util.Map#put(K, V)
   */
  @Override
  public V put(K key, V value) {
    expungeStale();
    return map.put(new WeakKey(key), value);
  }

  /* (non-Javadoc)
   * @see java.util.Map#hashCode()
   */
  @Override
  public int hashCode() {
    expungeStale();
    return map.hashCode();
  }

  /* (non-Javadoc)
   * @see java.util.Map#isEmpty()
   */
  @Override
  public boolean isEmpty() {
    expungeStale();
    return map.isEmpty();
  }

  /* (non-Javadoc)
   * @see java.util.Map#putAll(java.util.Map)
   */
  @Override
  public void putAll(Map<? extends K, ? extends V> m) {
    // Refused, so every key goes through put and gets wrapped in a WeakKey.
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#remove(java.lang.Object)
   */
  @Override
  public V remove(Object key) {
    expungeStale();
    return map.remove(new WeakKey(key));
  }

  /* (non-Javadoc)
   * @see java.util.Map#size()
   */
  @Override
  public int size() {
    expungeStale();
    return map.size();
  }

  /* (non-Javadoc)
   * @see java.util.Map#values()
   */
  @Override
  public Collection<V> values() {
    expungeStale();
    // Returns the inner map's live values view, not a copy.
    return map.values();
  }

  /**
   * Remove the entries whose keys were garbage collected.
   */
  private synchronized void expungeStale() {
    Reference<? extends K> r;
    while ((r = queue.poll()) != null) {
      WeakKey weakReference = (WeakKey) r;
      // The queued reference is the same instance stored as the map key. Its cached hash and the
      // this == obj check find it even after get() returns null.
      map.remove(weakReference);
    }
  }

  /**
   * This class contains the real reference.
   * For hashing operations we use identity hash code.
   * For comparisons operator (==) is used instead of <code>equals</code> method.
   */
  class WeakKey extends WeakReference<K> {
    /**
     * Hash code
     */
    int hash;

    /**
     * Constructor
     * @param referent The real value for which we get the reference.
     */
    WeakKey(Object referent) {
      super((K) referent, queue);
      // The hash is taken now because get() returns null once the referent is collected, and the
      // hash must not change while the key is in the map.
      hash = System.identityHashCode(referent);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      return hash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
      boolean equals = this == obj;
      if (!equals) {
        if (obj == null) {
          equals = false;
        } else if (getClass() != obj.getClass()) {
          equals = false;
        } else {
          WeakKey other = (WeakKey) obj;
            // Live keys match only when they refer to the same object.
            equals = this.get() == other.get();
        }
      }
      return equals;
    }
  }
}
