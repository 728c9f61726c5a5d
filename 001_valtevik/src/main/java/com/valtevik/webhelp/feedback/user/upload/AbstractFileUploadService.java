package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Base of the upload services: names, writes and deletes the uploaded files in their folder.
 */
public abstract class AbstractFileUploadService {
  private static final Logger LOG = LoggerFactory.getLogger(AbstractFileUploadService.class);

  /**
   * Application settings.
   */
  protected FeedbackSettings settings;

  protected AbstractFileUploadService(FeedbackSettings settings) {
    this.settings = settings;
  }

  /**
   * Writes the file to the target location. When image validation is on, only an image is written.
   *
   * @return The name of the written file.
   */
  protected String writeFile(InputStream inputStream, Path targetLocation, String fileExtension)
      throws IOException {
    byte[] content = inputStream.readAllBytes();
    if (Boolean.TRUE.equals(settings.getImageValidation())
        && ImageIO.read(new ByteArrayInputStream(content)) == null) {
      throw new InvalidFileException(ApiErrorMessage.FILE_NOT_AN_IMAGE);
    }
    Files.write(targetLocation, content);
    return targetLocation.getFileName().toString();
  }

  /**
   * Deletes the files of the folder that stand under the given name, whatever their extension.
   */
  protected void removeExistingFiles(Path directory, String fileName) {
    java.io.File[] files = directory.toFile().listFiles((dir, name) -> name.startsWith(fileName + "."));
    if (files != null) {
      for (java.io.File file : files) {
        deleteFile(file.toPath());
      }
    }
  }

  protected void deleteFile(Path path) {
    try {
      Files.deleteIfExists(path);
    } catch (IOException e) {
      LOG.error("File not deleted.", e);
    }
  }

  protected String getFileExtension(MultipartFile file) {
    return StringUtils.getFilenameExtension(StringUtils.cleanPath(file.getOriginalFilename()));
  }

  /**
   * @return The file name of the owner with the given id: its SHA-256 hash.
   */
  protected String generateFileName(Integer id) throws NoSuchAlgorithmException {
    byte[] hash = MessageDigest.getInstance("SHA-256")
        .digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
    return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
  }
}
