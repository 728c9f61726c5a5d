package com.valtevik.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Provides an empty map that cannot be filled.
 */
public class ReadOnlyLinkedMap {
  
  /**
   * The read-only map.
   */
  private static final LinkedHashMap map = 
      new LinkedHashMap() {

        /**
         * @return Nothing.
         * @throws UnsupportedOperationException when attempting to 
         * set map elements.
         * 
         * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
         */
        @Override
        public Object put(Object key, Object value) {
          // One instance is shared by every caller of getMap, so every insertion (put, putAll,
          // putIfAbsent, computeIfAbsent, compute, merge) must throw for it to stay empty.
          throw new UnsupportedOperationException();
        }
        
        /**
         * Throws UnsupportedOperationException.
         * 
         * @throws UnsupportedOperationException always.
         * @see java.util.HashMap#putAll(java.util.Map)
         */
        @Override
        public void putAll(Map t) {
          throw new UnsupportedOperationException();
        }      

        /**
         * Throws UnsupportedOperationException.
         * 
         * @throws UnsupportedOperationException always.
         * @see java.util.HashMap#putIfAbsent(java.lang.Object, java.lang.Object)
         */
        @Override
        public Object putIfAbsent(Object key, Object value) {
          throw new UnsupportedOperationException();
        }

        /**
         * Throws UnsupportedOperationException.
         * 
         * @throws UnsupportedOperationException always.
         * @see java.util.HashMap#computeIfAbsent(java.lang.Object, java.util.function.Function)
         */
        @Override
        public Object computeIfAbsent(Object key, Function mappingFunction) {
          throw new UnsupportedOperationException();
        }

        /**
         * Throws UnsupportedOperationException.
         * 
         * @throws UnsupportedOperationException always.
         * @see java.util.HashMap#compute(java.lang.Object, java.util.function.BiFunction)
         */
        @Override
        public Object compute(Object key, BiFunction remappingFunction) {
          throw new UnsupportedOperationException();
        }

        /**
         * Throws UnsupportedOperationException.
         * 
         * @throws UnsupportedOperationException always.
         * @see java.util.HashMap#merge(java.lang.Object, java.lang.Object, java.util.function.BiFunction)
         */
        @Override
        public Object merge(Object key, Object value, BiFunction remappingFunction) {
          throw new UnsupportedOperationException();
        }
      };
  
  /**
   * @return An empty unmodifiable LinkedHashMap.
   */
  @SuppressWarnings("unchecked")
  public final static <K, V> LinkedHashMap<K, V> getMap() {
    // The same instance is returned for every K and V. The unchecked cast holds only because the
    // map never receives entries.
    return map;
  }
}
