package com.valtevik.webhelp.feedback.user.upload;

import org.springframework.web.multipart.MultipartFile;

/**
 * Service interface for uploading files to the server and storing them on the disk.
 *
 */
public interface FileUploadService {
  /**
   * Stores a file coming from the client to the server.
   *
   * @param id ID of the object (e.g. user, site, etc.) that is associated with the file.
   * @param file The file to be stored.
   * @return The saved file name.
   */
  String store(Integer id, MultipartFile file);

  /**
   * Deletes a file from the server.
   *
   * @param fileName The file name.
   * @return {@code true} if the file existed and it was successfully deleted, {@code false} otherwise.
   */
  boolean delete(String fileName);

  /**
   * Checks if a file with the given name exists on the server.
   *
   * @param fileName File name.
   * @return {@code true} if the file exists, {@code false} otherwise.
   */
  boolean exists(String fileName);
}
