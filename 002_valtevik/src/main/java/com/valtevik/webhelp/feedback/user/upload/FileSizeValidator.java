package com.valtevik.webhelp.feedback.user.upload;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

/**
 * Basic validation of an uploaded file.
 */
@Component
public class FileSizeValidator implements ConstraintValidator<File, MultipartFile> {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FileSizeValidator.class);

	/**
	 * A kilobyte.
	 */
	private static final int KILOBYTE = 1024;

	/**
	 * Settings.
	 */
	private FeedbackSettings settings;

	/**
	 * Creates a FileSizeValidator validator with the provided settings.
	 * 
	 * @param settings The settings.
	 */
	@Autowired
	public FileSizeValidator(FeedbackSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean isValid(MultipartFile request, ConstraintValidatorContext context) {
		boolean valid = true;

		if (request != null) {
			String message = validateFileName(request);
			if (!"".equals(message)) {
				context.disableDefaultConstraintViolation();
				context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Checks if the provided file is valid.
	 * 
	 * @param file The file to check.
	 * 
	 * @return The localization key for the error message or "" if it is valid.
	 */
	private String validateFileName(MultipartFile file) {
		String message = checkFileSize(file);

		String originalFilename = file.getOriginalFilename();
		if (originalFilename != null) {
			originalFilename = StringUtils.cleanPath(originalFilename);

			int lastIndexOf = originalFilename.lastIndexOf('.');
			if (lastIndexOf < 0) {
				message = "{com.valtevik.webhelp.feedback.validation.File.fileHasNoExtension}";
			}

			if (!isAllowedExtension(originalFilename.substring(lastIndexOf + 1))) {
				message = "{com.valtevik.webhelp.feedback.validation.File.invalidFileExtension}";
			}

			if (originalFilename.contains("..")) {
				// Security check that it does not contain a relative path
				message = "{com.valtevik.webhelp.feedback.validation.File.fileNameContainsRelativePath}";
			}
		} else {
			message = "{com.valtevik.webhelp.feedback.validation.File.noFileNameFound}";
		}
		return message;
	}

	/**
	 * Checks if the file is empty or if it is too big.
	 * 
	 * @param file The file to check.
	 * 
	 * @return The localization key for the error message or "" if it is valid.
	 */
	private String checkFileSize(MultipartFile file) {
		String message = "";
		if (file.isEmpty()) {
			message = "{com.valtevik.webhelp.feedback.validation.File.fileIsEmpty}";
		}

		try {
			if (file.getBytes().length > settings.getMaxFileSizeKb() * KILOBYTE) {
				message = "{com.valtevik.webhelp.feedback.validation.File.sizeExceeded}";
			}
		} catch (IOException e) {
			LOGGER.error("Temporary store failed", e);
			message = "{com.valtevik.webhelp.feedback.validation.File.fileCanNotBeAccessed}";
		}
		return message;
	}

	/**
	 * Checks if the file extension is an allowed file extension.
	 * 
	 * @param extension The extension to check.
	 * 
	 * @return <code>true</code> if it is allowed.
	 */
	private boolean isAllowedExtension(String extension) {
		boolean allowed = false;
		String[] allowedExtensions = settings.getAllowedFileExtensions().split(",");
		for (String allowedExpression : allowedExtensions) {
			if (extension.equalsIgnoreCase(allowedExpression)) {
				allowed = true;
				break;
			}
		}
		return allowed;
	}
}
