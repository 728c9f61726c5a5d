/*
 * Implements ArchiveTransformer by treating nothing as an archive. Every yes/no check returns
 * false. All four URL/URI/File conversions throw MalformedURLException, and listing entries throws
 * IOException. Cache, refresh and unmount calls do nothing. Callers can therefore use this object
 * wherever archive support is absent, without null checks.
 */
package com.valtevik.archive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Empty archive transformer (NoOp). 
 */
public class NoOpArchiveTransformer implements ArchiveTransformer {

  @Override
  public boolean acceptsUrl(URL url) {
    return false;
  }

  @Override
  public boolean isArchive(File file) {
    return false;
  }

  @Override
  public void clearCache() {
    
  }

  @Override
  public URL fileToUrl(File file) throws MalformedURLException {
    throw new MalformedURLException("Cannot transform");
  }

  @Override
  public URI fileToUri(File file) throws URISyntaxException, MalformedURLException {
    // Fails with MalformedURLException rather than URISyntaxException, so a caller catching only
    // URISyntaxException will not see it.
    throw new MalformedURLException("cannot transform");
  }

  @Override
  public URL uriToUrl(URI uri) throws MalformedURLException {
    throw new MalformedURLException("cannot transform");
  }

  @Override
  public File urlToFile(URL url) throws IOException {
    // MalformedURLException is a subclass of IOException, so a catch for either type handles it.
    throw new MalformedURLException("cannot transform");
  }

  @Override
  public List<String> getSupportedExtensions() {
    // A new empty list on each call, so a caller adding to it changes nothing shared.
    return new ArrayList<String>();
  }

  @Override
  public Map<String, String> listEntries(File archive) throws IOException {
    throw new IOException("cannot transform");  
  }

  @Override
  public File[] filterFiles(File[] files) {
    // Returns the very array passed in, not a copy; a null argument comes back as null.
    return files;
  }

  @Override
  public boolean isReadOnly(File file) {
    return false;
  }

  @Override
  public boolean canExpand(File f) {
    return false;
  }

  @Override
  public boolean isExpandable(File f) {
    return false;
  }

  @Override
  public boolean isSupportedFile(File f) {
    return false;
  }

  @Override
  public void refresh(File file) {
   
  }

  @Override
  public void unmountArchive(File file) {
    
  }
  
  @Override
  public UnsupportedCharsetException getCharsetError() {
    // Null here means no charset problem was recorded.
    return null;
  }
}
