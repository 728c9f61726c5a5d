/*
 * IOException subtype thrown by ZipSecurity when an entry's resolved path lies outside the target
 * directory, so callers can tell it apart from ordinary I/O failures.
 */
package com.valtevik.stream.zip;

import java.io.IOException;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * Zip slip vulnerability exception.
 */
@SkipObfuscate(
    classes = SkipLevel.NOT_SPECIFIED,
    fields = SkipLevel.NOT_SPECIFIED,
    methods = SkipLevel.PUBLIC
  )
public class ZipSlipException extends IOException {
  
  /**
   * Constructor.
   */
  public ZipSlipException() {
    super();
  }
  
  /**
   * Constructor.
   */
  public ZipSlipException(String msg) {
    // ZipUtil.unzip catches this and rethrows it as the cause of a new IOException.
    super(msg);
  }

}
