package com.valtevik.archive;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Map;

/**
 * Interface for a class that knows how to transform archive files from and to URLs.
 */
public interface ArchiveTransformer {
  
  /**
   * Return true if the URL points to an archive file and this archive is supported.
   * @param url url to check.
   * @return true if the URL is supported
   */
  boolean acceptsUrl(URL url);
  
  /**
   * Return true if the file points to an archive.
   * @param file The file to check.
   * @return return true if the file points to an archive.
   */
  boolean isArchive(File file);
  
  /**
   * Clear the archive transformer cache.
   */
  void clearCache();
  
  /**
   * Transform file to its URL.
   * @param f file to extract the URL.
   * @return the associated URL of file
   * @throws MalformedURLException MalformedURLException
   */
  URL fileToUrl(File f) throws MalformedURLException;
  
  /**
   * Transform file to its URI.
   * @param file the file
   * @return the URI of the file
   * @throws MalformedURLException MalformedURLException
   * @throws URISyntaxException  URISyntaxException
   */
  URI fileToUri(File file) throws URISyntaxException, MalformedURLException;
  
  /**
   * Transform the URI to URL.
   * @param uri uri to transform
   * @return the URL the uri represents
   * @throws MalformedURLException   MalformedURLException
   */
  URL uriToUrl(URI uri) throws MalformedURLException;
  
  /**
   * Transform the a zip url to File.
   * @param url url to transform
   * @return the file the url represents
   * @throws IOException IOException
   */
  File urlToFile(URL url) throws IOException;
  
  /**
   * Get the supported extensions.
   * @return The extensions.
   */
  public List<String> getSupportedExtensions();
  
  /**
   * Lists the content of the archive file.
   * 
   * @param archiveFile The archive file
   * @return The contents.
   * 
   * @throws IOException error when reading the archive.
   */
  public Map<String, String> listEntries(File archiveFile) throws IOException;
  
  /**
   * Method that returns the supported files from the given file list.
   * @param files  the files to filter.
   * @return the filtered files.
   */
  File[] filterFiles(File[] files);
  
  /**
   * Check if the file is read only.
   * @param file the file to check
   * @return true if the file is read only, otherwise false
   */
  boolean isReadOnly(File file);
  
  /**
   * Check if a file can be expanded.
   * @param f The file to check.
   * @return <code>true</code> if the given file can be expanded.
   */
  boolean canExpand(File f);
  
  /**
   * Check if a file is expandable.
   * 
   * @param f The file to check.
   * 
   * @return <code>true</code> if the given file is expandable.
   */
  public boolean isExpandable(File f);
  
  /**
   * Return <code>true</code> if is a supported file from a zip.
   * 
   * @param f The file to check.
   * @return <code>true</code> if <code>f</code> represents a supported file.
   */
  public boolean isSupportedFile(File f);
  
  /**
   * Refresh the given file.
   * 
   * @param file         File to refresh.
   */
  public void refresh(File file);
  
  /**
   * Unmount the archive.
   * @param file the archive
   */
  public void unmountArchive(File file);
  
  /**
   * If we have encoding problems, return an UnsupportedCharsetException that sumary what 
   * happened.
   */
  public UnsupportedCharsetException getCharsetError();
}
