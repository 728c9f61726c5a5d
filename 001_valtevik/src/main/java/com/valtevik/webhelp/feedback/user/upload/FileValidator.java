/*
 * Checks an uploaded MultipartFile for the @File constraint using limits from FeedbackSettings.
 * isValid calls checkFileName, which first calls checkFileContent for emptiness and size, then
 * checks the name's extension and path. Each check returns a message-template key or an empty
 * string. A non-empty key replaces the default violation, so the client sees the specific reason.
 */
package com.valtevik.webhelp.feedback.user.upload;

import java.io.IOException;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

/**
 * A {@link ConstraintValidator} that achieves file validation.
 *
 */
@Component
public class FileValidator implements ConstraintValidator<File, MultipartFile> {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(FileValidator.class);
  
  /**
   * The number of bytes inside a kilobyte.
   */
  private static final int KILOBYTE = 1024;

  /**
   * Application settings.
   */
  private FeedbackSettings settings;

  /**
   * Constructor.
   * 
   * @param settings Application settings.
   */
  @Autowired
  public FileValidator(FeedbackSettings settings) {
    this.settings = settings;
  }
  
  @Override
  public boolean isValid(MultipartFile file, ConstraintValidatorContext ctx) {
    boolean valid = true;
    // A null file passes. The constraint alone therefore does not make an upload mandatory.
    if(file != null) {
      String message = checkFileName(file);
      if(!"".equals(message)) {
        // Turning off the default violation leaves only the {...} template, which Bean Validation
        // resolves from its message bundle.
        ctx.disableDefaultConstraintViolation();
        ctx.buildConstraintViolationWithTemplate(message)
          .addConstraintViolation();
        valid = false;
      }
    }
    
    return valid;
  }
  
  /**
   * Check if file is valid.
   * 
   * @param file The file to be checked.
   */
  private String checkFileName(MultipartFile file) {
    // Later failing checks overwrite this message, so only the last failure is reported. The order
    // is content, no extension, bad extension, relative path.
    String fileMessage = checkFileContent(file);
    String fileName = file.getOriginalFilename();
    if (fileName != null) {
      fileName = StringUtils.cleanPath(fileName);
      int extensionPosition = fileName.lastIndexOf('.');
      if (extensionPosition < 0) {
        fileMessage = "{com.valtevik.webhelp.feedback.validation.File.fileHasNoExtension}";
      }

      // With no dot, lastIndexOf gives -1, so the whole name is tested as the extension. For
      // "photo", the invalid-extension key replaces the no-extension key unless "photo" is itself
      // an allowed entry.
      String fileExtension = fileName.substring(extensionPosition + 1);
      if (!isAllowedExtension(fileExtension)) {
        fileMessage = "{com.valtevik.webhelp.feedback.validation.File.invalidFileExtension}";
      }

      // cleanPath has already collapsed inner "dir/.." segments, so this catches any ".." that is
      // still left, such as a leading "../".
      if (fileName.contains("..")) {
        fileMessage = "{com.valtevik.webhelp.feedback.validation.File.fileNameContainsRelativePath}";
      }
    } else {
      fileMessage = "{com.valtevik.webhelp.feedback.validation.File.noFileNameFound}";
    }
    
    return fileMessage;
  }

  /**
   * Check if the file content is valid.
   * 
   * @param file The file to be checked.
   */
  private String checkFileContent(MultipartFile file) {
    String fileMessage = "";
    // An empty file is 0 bytes and passes the size check below, so this message stays.
    if (file.isEmpty()) {
      fileMessage = "{com.valtevik.webhelp.feedback.validation.File.fileIsEmpty}";
    }
    
    try {
      // The limit setting is in kilobytes. For example, 500 allows up to 512000 bytes. getBytes
      // reads the whole upload into memory to count it.
      if(file.getBytes().length > settings.getMaxFileUploadSize() * KILOBYTE) {
        fileMessage = "{com.valtevik.webhelp.feedback.validation.File.sizeExceeded}";
      }
    } catch (IOException e) {
      LOG.error("Temporary store failed", e);
      fileMessage = "{com.valtevik.webhelp.feedback.validation.File.fileCanNotBeAccessed}";
    }
    
    return fileMessage;
  }  

  /**
   * Check if the file extension is valid.
   * 
   * @param fileExtension The file extension to be checked.
   */
  private boolean isAllowedExtension(String fileExtension) {
    boolean isAllowed = false;
    // Entries are split on bare commas and compared as written, ignoring case. With "png,jpg",
    // "PNG" passes, but a space after a comma becomes part of the next entry.
    String[] allowedExtensions = settings.getUploadExtensions().split(",");
    for (String allowedExtension : allowedExtensions) {
      if (fileExtension.equalsIgnoreCase(allowedExtension)) {
        isAllowed = true;
        break;
      }
    }

    return isAllowed;
  }
}
