package com.valtevik.archive;

/**
 * Singleton instance, used as a lock when unmounting archives.
 */
public class ArchiveTransformerHolder {
  /**
   * Created eagerly, so every caller synchronizes on the same monitor.
   */
  private static final ArchiveTransformerHolder INSTANCE = new ArchiveTransformerHolder();
  
  private ArchiveTransformerHolder() {
    
  }
  
  public static ArchiveTransformerHolder getInstance() {
    return INSTANCE;
  }

}
