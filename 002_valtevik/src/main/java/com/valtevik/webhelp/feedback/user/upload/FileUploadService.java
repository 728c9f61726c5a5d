package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * General utility for file uploading.
 */
public class FileUploadService {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadService.class);
	
	/**
	 * The algorithm used for hashing.
	 */
	private static final String HASH_ALGORITHM = "SHA-256";

	/**
	 * The width and height of a generated thumbnail.
	 */
	private static final int THUMBNAIL_SIZE = 94;

	
	/**
	 * Settings.
	 */
	protected FeedbackSettings settings;
	
	/**
	 * Creates the service with the provided settings.
	 * 
	 * @param settings The settings.
	 */
	public FileUploadService(FeedbackSettings settings) {
		this.settings = settings;
	}
	
	/**
	 * Stores the file to the specified path.
	 * 
	 * @param inputStream  The input stream from the uploaded file.
	 * @param targetLocation The target location where this file should be placed.
	 * @param finalExtension The extension of the file to store.
	 * 
	 * @throws IOException For I/O errors.
	 * @throws InvalidFileException If the file does not represent a valid image.
	 *                                    
	 * @return The name of the stored file.
	 */
	protected String storeFile(
			InputStream inputStream,
			Path targetLocation,
			String finalExtension) throws IOException {
		java.io.File targetFile = targetLocation.toFile();
		if (this.settings.shouldGenerateThumbnails()) {
			// Generate a thumbnail for the avatar.
			BufferedImage image = ImageIO.read(inputStream);

			if (image == null) {
				throw new InvalidFileException(ApiErrorMessage.FILE_NOT_AN_IMAGE);
			}

			BufferedImage thumbnail = createThumbnail(image);

			if (!ImageIO.write(thumbnail, finalExtension, targetFile)) {
				throw new IOException("No image writer available for format: " + finalExtension);
			}
		} else {
			// Do not generate a thumbnail for the file.
			Files.copy(inputStream, targetLocation, StandardCopyOption.REPLACE_EXISTING);
		}

		return targetFile.getName();
	}
	
	/**
	 * Deletes the files containing the specified text.
	 *
	 * @param directoryPath The directory path to search in.
	 * @param fileNameSubstring     The substring to be searched inside the file
	 *                        names.
	 */
	protected void deleteFilesContaining(Path directoryPath, final String fileNameSubstring) {
		java.io.File directorFile = directoryPath.toFile();
		java.io.File[] containingFiles = directorFile.listFiles((dir, name) -> name.contains(fileNameSubstring));

		if (containingFiles != null) {
			for (java.io.File file : containingFiles) {
				deleteFile(file.toPath());
			}
		}
	}
	
	/**
	 * Deletes the specified file.
	 * 
	 * @param path The file to be deleted.
	 */
	protected void deleteFile(Path path) {
		try {
			Files.delete(path);
		} catch (SecurityException | IOException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error("File not deleted.", e);
			}
		}
	}

	/**
	 * Generate file extension.
	 * 
	 * @param avatar The avatar data with required file extension.
	 * 
	 * @throws InvalidFileException If the file name do not exist.
	 * 
	 * @return The newly generated file extension.
	 */
	protected String getExtension(MultipartFile avatar) {
		String originalFileName = avatar.getOriginalFilename();

		if (originalFileName == null) {
			throw new InvalidFileException(ApiErrorMessage.NO_FILE_NAME_FOUND);
		}

		String cleanPath = StringUtils.cleanPath(originalFileName);
		return cleanPath.substring(cleanPath.lastIndexOf('.') + 1);
	}
	
	/**
	 * Hashes the provided ID.
	 * 
	 * @param id The id to be hashed.
	 * @return The hash value.
	 * 
	 * @throws NoSuchAlgorithmException When an algorithm could not be found.
	 */
	protected String hashId(Integer id) throws NoSuchAlgorithmException {
		java.security.MessageDigest digest = java.security.MessageDigest.getInstance(HASH_ALGORITHM);
		byte[] hash = digest.digest(String.valueOf(id).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return Base64.getUrlEncoder().encodeToString(hash);
	}
	
	/**
	 * Creates an avatar thumbnail.
	 * 
	 * @param originalImage The original image to create a thumbnail for.
	 * 
	 * @return The newly created thumbnail.
	 */
	private static BufferedImage createThumbnail(BufferedImage originalImage) {
		// Crop the image to a square.
		BufferedImage croppedImg = cropToSquare(originalImage);
		// Scale the image down when it's not small enough.
		if (croppedImg.getWidth() > THUMBNAIL_SIZE) {
			int imgType = croppedImg.getType();
			if (croppedImg.getColorModel().hasAlpha()) {
				imgType = BufferedImage.TYPE_INT_ARGB;
			} else if (imgType == BufferedImage.TYPE_CUSTOM) {
				imgType = BufferedImage.TYPE_INT_RGB;
			}
			BufferedImage scaledImg = scaleImage(croppedImg, THUMBNAIL_SIZE, THUMBNAIL_SIZE, imgType);
			croppedImg = scaleImage(scaledImg, THUMBNAIL_SIZE, THUMBNAIL_SIZE, scaledImg.getType());
		}

		return croppedImg;
	}
	
	/**
	 * Crops given image to a square.
	 * 
	 * @param srcImg Original image.
	 * 
	 * @return Cropped image.
	 */
	private static BufferedImage cropToSquare(BufferedImage srcImg) {
        BufferedImage clipImg = null;

        int clipHeight = srcImg.getHeight();
        int clipWidth = srcImg.getWidth();
        
        if (clipHeight == clipWidth) {
        	// Square image.
        	clipImg = srcImg;
        } else {
        	// Crop the image to a square.
        	int clipSize = (clipHeight > clipWidth ) ? clipWidth : clipHeight;
        	clipImg = srcImg.getSubimage(
                    clipWidth / 2 - clipSize / 2,
                    clipHeight / 2 - clipSize / 2,
                    clipSize, clipSize);
        }
        
        return clipImg;
    }
	
	/**
	 * Scale a given image to specified height and width.
	 * 
	 * @param originalImage The image to process.
	 * @param height The desired height.
	 * @param width The desired width.
	 * @param type Image type.
	 * 
	 * @return New scaled image.
	 */
	private static BufferedImage scaleImage(
			BufferedImage originalImage, 
			int height,
			int width,
			int type) {
		Image resultingImage = originalImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
	    BufferedImage outputImage = new BufferedImage(width, height, type);
	    Graphics2D g2d = outputImage.createGraphics();
	    g2d.drawImage(resultingImage, 0, 0, null);
	    g2d.dispose();
	    return outputImage;
	}
}
