package com.valtevik.webhelp.feedback.site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of {@link TransferOwnership} constraint.
 *
 */
public class TransferOwnershipValidator
    implements ConstraintValidator<TransferOwnership, TransferOwnershipDTO> {

  /**
   * Site Service.
   */
  @Autowired
  private SiteService siteService;

  /**
   * Fails when the requested new owner's email equals the current owner's email. The comparison is
   * case-sensitive String.equals. The violation is placed on newOwnerEmail.
   */
  @Override
  public boolean isValid(TransferOwnershipDTO transferOwnershipDTO,
    ConstraintValidatorContext context) {
    // Report the violation on the newOwnerEmail property instead of the default one.
    context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
        .addPropertyNode("newOwnerEmail").addConstraintViolation().disableDefaultConstraintViolation();
    
    // The site owner returned here is dereferenced without a null check.
    return !siteService.getSiteOwner(transferOwnershipDTO.getSiteId()).getEmail()
        .equals(transferOwnershipDTO.getNewOwnerEmail());
  }
}
