/*
 * Bean Validation check for an ownership transfer that fails when the requested new owner's email
 * is exactly the current site owner's email.
 */
package com.valtevik.webhelp.feedback.site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;

public class TransferOwnershipValidator implements ConstraintValidator<TransferOwnership, TransferOwnershipDTO> {

	@Autowired
	private SiteRepository siteRepository;
	
	@Override
	public boolean isValid(TransferOwnershipDTO transferOwnershipDTO, ConstraintValidatorContext context) {
		// The violation is built on the newOwnerEmail property, and the class-level default is
		// suppressed, so the error is reported against that field. Bean Validation discards these
		// built violations when isValid returns true.
		context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
		.addPropertyNode("newOwnerEmail")
		.addConstraintViolation()
		.disableDefaultConstraintViolation();
		
		String newOwnerEmail = transferOwnershipDTO.getNewOwnerEmail();
		Integer siteId = transferOwnershipDTO.getSiteId();
		
		// String.equals is case-sensitive, so an email that differs only in letter case counts as
		// a different owner and passes.
		return !siteRepository.getSiteOwner(siteId).getEmail().equals(newOwnerEmail);
	}

}
