// Stand-in for the maker's licensing library (no registry serves it). The content of a licence
// key: the project's own License, read under the names its callers use.
package com.valtevik.licensing.key;

import com.valtevik.license.License;

import java.util.Date;
import java.util.List;
import java.util.Properties;

/** The content of a licence key. */
public class LicenseInfo extends License {

  public LicenseInfo(Properties properties) throws LicenseException {
    super(properties);
  }

  public Date getExpirationDate() {
    return getExpireDate();
  }

  public int getSites() {
    return getSiteCount();
  }

  public List<String> getProducts() {
    return getAllComponents();
  }

  public String getLicensedTo() {
    return getBaseName();
  }

  public String getOwner() {
    return getBaseName();
  }
}
