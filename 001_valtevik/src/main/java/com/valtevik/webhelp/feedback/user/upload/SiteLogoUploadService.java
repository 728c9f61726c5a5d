/*
 * Stores site logos in the directory named by the site logo setting. The constructor creates that
 * directory. store writes an upload under a name built from the site id. delete removes a file
 * only when exists finds it in that directory. Every name is resolved on disk; there is no URL
 * check.
 */
package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service for uploading site logo to the server and storing them on the disk.
 *
 */
@Service("siteLogoUploadService")
public class SiteLogoUploadService extends AbstractFileUploadService implements FileUploadService {
  /**
   * Constructor.
   * 
   * @param settings Application specific settings.
   */
  @Autowired
  public SiteLogoUploadService(FeedbackSettings settings) {
    super(settings);

    try {
      // Created when the bean is built so that store can resolve into it. An IO failure stops the
      // bean from being created.
      Files.createDirectories(Paths.get(this.settings.getSiteLogoUrl()));
    } catch (IOException ioExc) {
      throw new FileStorageException(
          "Could not initialize site logo location", ioExc);
    }
  }
  
  @Override
  public String store(Integer siteId, MultipartFile file) {
    Path tempDir = null;
    Path targetDir = Paths.get(settings.getSiteLogoUrl());
    String fileExtension = getFileExtension(file);
    try (InputStream inputStream = file.getInputStream()) {
      String fileName = generateFileName(siteId);

      // Gets the base name without an extension and runs before writeFile, so nothing it removes
      // can be the file written next.
      removeExistingFiles(targetDir, fileName);

      Path targetLocation = targetDir.resolve(fileName + "." + fileExtension);
      return writeFile(inputStream, targetLocation, fileExtension);
    } catch (IOException | NoSuchAlgorithmException e) {
      // IO and missing-algorithm failures both become StoreFileException, which carries
      // BAD_REQUEST.
      throw new StoreFileException(ApiErrorMessage.FAILED_TO_STORE_FILE, e);
    }
  }

  @Override
  public boolean delete(String fileName) {
    boolean isDeleted = false;
    Path targetDir = Paths.get(settings.getSiteLogoUrl());
    // Going through exists means null, empty and missing names all return false, and deleteFile is
    // reached only for a file that was found.
    if (this.exists(fileName)) {
      deleteFile(targetDir.resolve(fileName));
      isDeleted = true;
    }

    return isDeleted;
  }

  @Override
  public boolean exists(String fileName) {
    boolean isExist = false;
    // Spring's isEmpty treats both null and "" as empty, so resolve never sees a null name.
    if(!StringUtils.isEmpty(fileName)) {
    java.io.File file = Paths.get(this.settings.getSiteLogoUrl()).resolve(fileName).toFile();
    isExist = file.exists();
    }
    return isExist;
  }
}
