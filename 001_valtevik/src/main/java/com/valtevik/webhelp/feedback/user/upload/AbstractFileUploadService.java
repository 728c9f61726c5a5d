package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stores the uploaded pictures (avatars and logos) in a folder of the server: under a name derived
 * from the owner's id, as a square thumbnail when the images are checked.
 */
public abstract class AbstractFileUploadService {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractFileUploadService.class);

  private static final int THUMBNAIL_SIZE = 94;

  /**
   * Application settings: the folders, the upload limits and the image check.
   */
  protected FeedbackSettings settings;

  protected AbstractFileUploadService(FeedbackSettings settings) {
    this.settings = settings;
  }

  /**
   * @return The extension of the uploaded file's name.
   */
  protected String getFileExtension(MultipartFile file) {
    String originalName = file.getOriginalFilename();
    if (originalName == null) {
      throw new InvalidFileException(ApiErrorMessage.NO_FILE_NAME_FOUND);
    }
    String name = StringUtils.cleanPath(originalName);
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * @return The file name of the owner with the given id: its SHA-256 hash, URL safe.
   */
  protected String generateFileName(Integer id) throws NoSuchAlgorithmException {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
    return Base64.getUrlEncoder().encodeToString(hash);
  }

  /**
   * Deletes the files of the folder whose names contain the given name (the same owner's picture
   * under another extension).
   */
  protected void removeExistingFiles(Path directory, String fileName) {
    File[] existing = directory.toFile().listFiles((dir, name) -> name.contains(fileName));
    if (existing != null) {
      for (File file : existing) {
        deleteFile(file.toPath());
      }
    }
  }

  /**
   * Writes the uploaded content to the target: a square thumbnail of the image when the images
   * are checked (a content that is no image is refused), the content as it is otherwise.
   *
   * @return The name of the written file.
   */
  protected String writeFile(InputStream content, Path target, String extension) throws IOException {
    if (Boolean.TRUE.equals(settings.getImageValidation())) {
      BufferedImage image = ImageIO.read(content);
      if (image == null) {
        throw new InvalidFileException(ApiErrorMessage.FILE_NOT_AN_IMAGE);
      }
      ImageIO.write(thumbnail(image), extension, target.toFile());
    } else {
      Files.copy(content, target, StandardCopyOption.REPLACE_EXISTING);
    }
    return target.toFile().getName();
  }

  protected void deleteFile(Path path) {
    try {
      Files.delete(path);
    } catch (SecurityException | IOException e) {
      LOG.error("File not deleted.", e);
    }
  }

  /**
   * @return The middle square of the image, scaled down to the thumbnail size when larger.
   */
  private static BufferedImage thumbnail(BufferedImage image) {
    int size = Math.min(image.getWidth(), image.getHeight());
    BufferedImage square = image.getSubimage((image.getWidth() - size) / 2, (image.getHeight() - size) / 2, size, size);
    if (size <= THUMBNAIL_SIZE) {
      return square;
    }
    int type = square.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    BufferedImage scaled = new BufferedImage(THUMBNAIL_SIZE, THUMBNAIL_SIZE, type);
    Graphics2D graphics = scaled.createGraphics();
    graphics.drawImage(square.getScaledInstance(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Image.SCALE_SMOOTH), 0, 0, null);
    graphics.dispose();
    return scaled;
  }
}
