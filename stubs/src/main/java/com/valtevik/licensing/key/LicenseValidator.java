// Stand-in for the maker's licensing library (no registry serves it). Checks a licence key
// for the product, its term, its version and its signature; the signature check refuses every
// key (see LicenseUtil.verify).
package com.valtevik.licensing.key;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Checks a licence key for a product. */
public class LicenseValidator {
  private final ProductDescriptor descriptor;
  private LicenseInfo licenseInfo;

  public LicenseValidator(ProductDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public void validate(String licenseKey, String version, String[] productIds)
      throws LicenseException, LicenseExpiredException {
    LicenseInfo info = new LicenseInfo(LicenseUtil.parseProperties(licenseKey));
    List<String> products = Arrays.asList(productIds);
    if (info.getProducts() == null || info.getProducts().stream().noneMatch(products::contains)) {
      throw new LicenseException(MessageFormat.format(descriptor.getNotSuitableMessage(),
          descriptor.getProductLabel(products)));
    }
    if (info.getExpirationDate() != null && info.getExpirationDate().before(new Date())) {
      throw new LicenseExpiredException("The license key expired on " + info.getExpirationDate());
    }
    if (version != null && !version.equals(info.getVersion())) {
      throw new LicenseVersionException(info.getVersion());
    }
    LicenseUtil.verify(info);
    licenseInfo = info;
  }

  public LicenseInfo getLicenseInfo() {
    return licenseInfo;
  }
}
