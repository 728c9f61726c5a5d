/*
 * Stores users' avatar images in the directory named by the avatar setting. The constructor
 * creates that directory. store writes an upload under a name built from the user id. exists and
 * delete look up plain names inside the same directory. Names that UrlValidator.isValidUrl accepts
 * count as external and are never looked up on disk. The helper methods and the settings field
 * come from AbstractFileUploadService.
 */
package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.url.UrlValidator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service for uploading avatars to the server and storing them on the disk.
 *
 */
@Service("avatarUploadService")
public class AvatarUploadService extends AbstractFileUploadService implements FileUploadService {
 /**
  * Logger for logging.
  */
  private static final Logger LOG = LoggerFactory.getLogger(AvatarUploadService.class);
  
  /**
   * Constructor.
   * 
   * @param settings Application specific settings.
   */
  @Autowired
  public AvatarUploadService(FeedbackSettings settings) {
    super(settings);
    
    try {
      // The directory is created when the bean is built, so later store calls can resolve into it.
      // An IO failure stops the bean from being created.
      Files.createDirectories(Paths.get(this.settings.getAvatarUrl()));
    } catch (IOException ioExc) {
      throw new FileStorageException("Could not initialize avatar location", ioExc);
    }         
  }

  @Override
  public String store(Integer userId, MultipartFile file) {
    Path tempDir = null;
    Path targetDir = Paths.get(settings.getAvatarUrl());
    String fileExtension = getFileExtension(file);
    try (InputStream inputStream = file.getInputStream()) {
      String fileName = generateFileName(userId);

      // Gets the base name without an extension and runs before writeFile, so nothing it removes
      // can be the file written next.
      removeExistingFiles(targetDir, fileName);
      
      Path targetLocation = targetDir.resolve(fileName + "." + fileExtension);
      // The returned string, not the name built above, is what the controller saves and puts in
      // its response path.
      return writeFile(inputStream, targetLocation, fileExtension);
    } catch (IOException | NoSuchAlgorithmException e) {
      LOG.error(e.getMessage());
      throw new StoreFileException(ApiErrorMessage.FAILED_TO_STORE_FILE, e);
    }
  }
 
  @Override
  public boolean delete(String fileName) {
    boolean isDeleted = false;
    Path targetDir = Paths.get(settings.getAvatarUrl());
    // Returns true as soon as the name is non-empty and not a URL, without checking that the file
    // exists; the controller therefore calls exists first.
    if (!StringUtils.isEmpty(fileName) && !UrlValidator.isValidUrl(fileName)) {
      deleteFile(targetDir.resolve(fileName));
      isDeleted = true;
    }
    
    return isDeleted;
  }
  
  @Override
  public boolean exists(String fileName) {
    boolean isExist = false;
    if (!StringUtils.isEmpty(fileName) && !UrlValidator.isValidUrl(fileName)) {
      java.io.File file = Paths.get(this.settings.getAvatarUrl()).resolve(fileName).toFile();
      isExist = file.exists();
    }
    return isExist;
  }
}
