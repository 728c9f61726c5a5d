package com.valtevik.license;

import com.valtevik.licensing.key.LicenseException;

import java.util.Properties;

/**
 * Checks that the properties of a license key hold the values that {@link License} reads.
 */
final class PropertiesValidator {

  private PropertiesValidator() {
  }

  /**
   * @param props The properties of a license key.
   * @throws LicenseException A required value is missing.
   */
  static void validate(Properties props) throws LicenseException {
    for (String key : new String[] {License.DATE_KEY, License.CATEGORY_KEY, License.COMPONENT_KEY,
        License.VERSION_KEY}) {
      String value = props.getProperty(key);
      if (value == null || value.trim().isEmpty()) {
        throw new LicenseException("Missing license property: " + key);
      }
    }
  }
}
