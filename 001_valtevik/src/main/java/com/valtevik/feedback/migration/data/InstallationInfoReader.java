package com.valtevik.feedback.migration.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to read the information from the InstallationInfo.
 * @see InstallationInfo.
 */
public class InstallationInfoReader {
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(InstallationInfoReader.class);
  
  /**
   * Read the information about the installations.
   * 
   * @param preparedStatement The select script in which the parameter is a column name from the 
   * statement it is concatenated the value parameter.
   * 
   * @return The installation information.
   * 
   * @throws SQLException
   */
  public InstallationInfo readInstallationInfo(PreparedStatement preparedStatement) throws SQLException {
    // An empty result gives an InstallationInfo whose three fields are all null.
    InstallationInfo installationInfo = new InstallationInfo();
    
    try (ResultSet resultSet = preparedStatement.executeQuery();) {
      // first() needs a scrollable result set; on a forward-only one JDBC throws. The do-while
      // handles the first row before calling next().
      if (resultSet != null && resultSet.first()) {
        do {
          String currentParameter = resultSet.getString(SettingColumns.PARAMETER);
          // Rows with other parameter names are ignored, and if a parameter appears twice the last
          // row read wins.
          if (currentParameter.equals(SettingColumns.INSTALL_DATE)) {
            String installDateStr = resultSet.getString(SettingColumns.VALUE);
            Timestamp installDate = parseInstallDate(installDateStr);
            installationInfo.setInstallDate(installDate);
          } else if (currentParameter.equals(SettingColumns.MIN_VISIBLE_VERSION)) {
            installationInfo.setMinVisibleVersion(resultSet.getString(SettingColumns.VALUE));
          } else if (currentParameter.equals(SettingColumns.PATH)) {
            installationInfo.setPath(resultSet.getString(SettingColumns.VALUE));
          }
        } while (resultSet.next());
      }
    }
    
    return installationInfo;
  }
  
  /**
   * Parse the install date. If the given date cannot be parsed null it will be returned.
   * 
   * @param installDateStr The date with the following format: yyyyMMddHHmmss.
   * 
   * @return The timestamp of the given date or null if the date cannot be parsed as a date.
   */
  private static Timestamp parseInstallDate(String installDateStr) {
    Timestamp installDate = null;
    
    // A new formatter on each call, since SimpleDateFormat keeps state and is not thread-safe.
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    try {
      java.util.Date javaDate = inputFormat.parse(installDateStr);
      installDate = new Timestamp(javaDate.getTime());
    } catch (ParseException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("The given date string: {} cannot be parsed as a date for the yyyyMMddHHmmss "
            + "format", installDateStr);
      }
    }
    
    return installDate;
  }
}
