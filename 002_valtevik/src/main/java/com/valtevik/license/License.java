package com.valtevik.license;

import com.valtevik.licensing.key.LicenseException;
import com.valtevik.licensing.tags.LicenseTag;
import com.valtevik.common.util.LimitParser;
import com.valtevik.common.util.LimitParseException;
import com.valtevik.util.EqualityUtil;
import com.valtevik.common.util.StringListParser;

import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * License information.
 */
public class License {

  /**
   * Short grace period, in days.
   */
  public static final int SHORT_GRACE_DAYS = 8;
  
  /**
   * 15 days.
   */
  public static final int GRACE_DAYS = 15;
  
  /**
   * The number of days in a month.
   */
  public static final int MONTH_DAYS = 31;
  
  /**
   * The number of days in two months.
   */
  public static final int TWO_MONTHS_DAYS = 61;
  
  /**
   * A quarter of a year plus a bit.
   */
  public static final int QUARTER_PLUS_DAYS = 75;
  
  /**
   * The number of days in three months.
   */
  public static final int THREE_MONTHS_DAYS = 91;
  
  /**
   * The number of days in four months.
   */
  public static final int FOUR_MONTHS_DAYS = 121;
  
  /**
   * A bit less than half a year.
   */
  public static final int SIX_MONTHS_MINUS_DAYS = 181;
  
  /**
   * Half a year.
   */
  public static final int HALF_YEAR_DAYS = 183;
  
  /**
   * Number of days in one non-leap year.
   */
  public static final int YEAR_DAYS = 365;
  
  /**
   * The number of days for an evaluation. Also the number of days in a leap year.
   */
  public static final int EVALUATION_DAYS = 366;
  
  /**
   * The number of days in one leap year.
   */
  public static final int LEAP_YEAR_DAYS = 366;
  
  /**
   * Default subscription length in days, equal to HALF_YEAR_DAYS (183).
   */
  public static final int SUBSCRIPTION_DEFAULT_DAYS = HALF_YEAR_DAYS;
  
  /**
   * Name of the Saxon EE licensed environment variable.
   */
  public static final String SAXON_EE_ENV_VAR = "SAXON_EE_LICENSED_ENV";

  /**
   * Name of the Oxygen licensed environment variable.
   */
  public static final String OXYGEN_ENV_VAR = "OXYGEN_LICENSED_ENV";

  /**
   * This suffix is appended to the registration name to designate a contract for redundancy.
   */
  private static final String REDUNDANCY_SUFFIX = " - Redundancy";
  
  /**
   * Suffix for the Classroom edition.
   */
  public static final String CLASSROOM_SUFFIX = "-Classroom";
  
  /**
   * Category suffix for the Departmental edition.
   */
  public static final String DEPARTMENTAL_SUFFIX = "-Departmental";
  
  /**
   * Category suffix for floating licenses, tested by isFloatingCategory.
   */
  public static final String FLOATING_SUFFIX = "-Floating";

  /**
   * Category suffix for site licenses.
   */
  public static final String SITE_SUFFIX = "-Site";

  /**
   * Category suffix for the Corporate edition.
   */
  public static final String CORPORATE_SUFFIX = "-Corporate";

  /**
   * Designates the beginning of the tag describing an instance.   
   */
  private static final String OPEN_DELIMITER = " <<";

  /**
   * Designates the end of the tag describing an instance.   
   */
  private static final String CLOSE_DELIMITER = ">>";

  /**
   * Licenses starting from this year get no extra components. 
   */
  private static final int CUTOVER_YEAR = 2025;

  /**
   * Map from product to its implied extra components.
   */
  private static final Map<String, List<String>> PRODUCT_COMPONENTS = 
      Map.of("Web-Author", new ArrayList<>(List.of("Author-WebApp", "Git", "Conc", "AI-Positron", "Diff-Srv")),
             "Content-Fusion", new ArrayList<>(List.of("Conc", "AI-Positron", "Diff-Srv")));

  /**
   * Company name.
   */
  String company;

  /**
   * Registration name.
   */
  String registrationName;

  /**
   * List of components.
   */
  List<String> components;

  /**
   * List of optional components.
   */
  List<String> extraComponents;

  /**
   * License version.
   */
  String version;

  /**
   * Category (Classroom, etc).
   */
  String category;

  /**
   * Signature.
   */
  String sgn;

  /**
   * Number of licenses (should be 0 for sites).
   */
  int licenseCount;

  /**
   * Number of sites.
   */
  int siteCount;

  /**
   * Duration in days.
   */
  int duration;

  /**
   * Number of Authors.
   */
  int authorCount;

  /**
   * Number of SMEs.
   */
  int smeCount;

  /**
   * Start date.
   */
  Date startDate;

  /**
   * End date. 
   */
  private Date expireDate;

  /**
   * Type of license. 
   */
  private LicenseType licenseType = LicenseType.TRIAL;
  
  /**
   * The different license types.
   * 
   */
  public enum LicenseType {
    /**
     * Permanent license.
     */
    PERMANENT,
    /**
     * Trial license.
     */
    TRIAL,
    /**
     * Subscription license.
     */
    SUBSCRIPTION,
    /**
     * Evaluation license.
     */
    EVALUATION,
    /**
     * Not-for-resale license.
     */
    NOT_FOR_RESALE,
    /**
     * Development license.
     */
    DEVELOPMENT,
  };
  
  /**
   * Key for the registration name.
   */
  public static final String REGISTRATION_NAME_KEY = "Registration_Name";
  
  /**
   * Key for the company name.
   */
  public static final String COMPANY_KEY = "Company";
  
  /**
   * Key for the license category.
   */
  public static final String CATEGORY_KEY = "Category";
  
  /**
   * Key for the number of sites in a site license.
   */
  public static final String SITES_KEY = "Number_of_Sites";
  
  /**
   * Key for the number of licenses.
   */
  public static final String LICENSES_KEY = "Number_of_Licenses";
  
  /**
   * Company name used for licenses of the Personal category. 
   */
  public static final String PERSONAL_USE = "Personal Use";
  
  /**
   * Key for the version.
   */
  public static final String VERSION_KEY = "Version";
  
  /**
   * Key for the components.
   */
  public static final String COMPONENT_KEY = "Component";
  
  /**
   * Key for the start date.
   */
  public static final String DATE_KEY = "Date";
  
  /**
   * Key for the trial duration.
   */
  public static final String TRIAL_KEY = "Trial";
  
  /**
   * Key for the subscription duration.
   */
  public static final String SUBSCRIPTION_KEY = "Subscription";
  
  /**
   * Long-term license that cannot be resold.
   */
  public static final String NOT_FOR_RESALE_KEY = "Not-For-Resale";
  
  /**
   * Key for development licenses; its value is the duration in days.
   */
  public static final String DEVELOPMENT_KEY = "Development";
  
  /**
   * Key for eval licenses.
   */
  public static final String EVALUATION_KEY = "EvaluationOnly";

  /**
   * Key for maintenance (i.e. permanent).
   */
  public static final String MAINTENANCE_KEY = "Maintenance";

  /**
   * Signature.
   */
  public static final String SGN_KEY = "SGN";
  
  /**
   * Key for Maximum Authors.
   */
  public static final String AUTHORS_KEY = "Number_of_Authors";

  /**
   * Key for Maximum SMEs.
   */
  public static final String SMES_KEY = "Number_of_SMEs";

  /**
   * Renewal URL.
   */
  private URL renewalUrl;
  
  /**
   * Prefix for the link to renew licenses. 
   */
  private static final String RENEWAL_URL = "http://licensing.example/subscription_management/buy_renewal.php";
  
  /**
   * Fields that are not known and are preserved.
   */
  private Properties extraProperties;
  
  /**
   * Short description of the license type, used in the string form.
   */
  private static final Map<LicenseType, String> LICENSE_DESCRIPTIONS;
  static {
    // PERMANENT has no entry, so toString adds no type line for permanent licenses.
    Map<LicenseType, String> aMap = new HashMap<>(5);
    aMap.put(LicenseType.TRIAL, "IsTrial: true\n");
    aMap.put(LicenseType.SUBSCRIPTION, "IsSubscription: true\n");
    aMap.put(LicenseType.EVALUATION, "IsEvaluation: true\n");
    aMap.put(LicenseType.NOT_FOR_RESALE, "IsNot-For-Resale: true\n");
    aMap.put(LicenseType.DEVELOPMENT, "IsDevelopment: true\n");
    LICENSE_DESCRIPTIONS = Collections.unmodifiableMap(aMap);
  }

  /**
   * List of editions.
   */
  private static final List<String> EDITIONS = Arrays.asList(new String[] {"Professional", "Enterprise"});

  /**
   * Map from license type to property key.
   */
  private static final Map<LicenseType, String> TYPE_KEYS;
  static {
    // Gives the key under which putLicenseType writes the duration for each type; EVALUATION is
    // written as "true" instead.
    Map<LicenseType, String> aMap = new EnumMap<>(LicenseType.class);
    aMap.put(LicenseType.TRIAL, TRIAL_KEY);
    aMap.put(LicenseType.PERMANENT, MAINTENANCE_KEY);
    aMap.put(LicenseType.EVALUATION, EVALUATION_KEY);
    aMap.put(LicenseType.SUBSCRIPTION, SUBSCRIPTION_KEY);
    aMap.put(LicenseType.NOT_FOR_RESALE, NOT_FOR_RESALE_KEY);
    aMap.put(LicenseType.DEVELOPMENT, DEVELOPMENT_KEY);
    TYPE_KEYS = Collections.unmodifiableMap(aMap);
  }
  
  /**
   * Keys known to the license format. 
   */
  private static final List<String> KNOWN_KEYS =
      Collections.unmodifiableList(
          Arrays.asList(new String[] {COMPANY_KEY, CATEGORY_KEY, COMPONENT_KEY, VERSION_KEY, 
                           LICENSES_KEY, REGISTRATION_NAME_KEY, DATE_KEY, TRIAL_KEY, SUBSCRIPTION_KEY,
                           MAINTENANCE_KEY, NOT_FOR_RESALE_KEY, DEVELOPMENT_KEY, EVALUATION_KEY, 
                           SITES_KEY, SGN_KEY}));

  /**
   * Constructor.
   * 
   * @param props Properties.
   * 
   * @throws LicenseException If something is not as expected.
   */
  public License(Properties props) throws LicenseException {
    // The Personal check comes before validation; a Personal license must have exactly "1" license
    // and always gets the company PERSONAL_USE, whatever Company says.
    setRegistrationName(props.getProperty(REGISTRATION_NAME_KEY));
    setCompany(props.getProperty(COMPANY_KEY));
    if ("Personal".equals(props.getProperty(CATEGORY_KEY))) {
      if ("1".equals(props.getProperty(LICENSES_KEY))) {
        setCompany(PERSONAL_USE);
      } else {
        throw new LicenseException("Number of licenses cannot be different than 1 if license category is Personal");
      }
    }
    PropertiesValidator.validate(props);

    sgn = props.getProperty(SGN_KEY);

    // startDate must be set before resolveExtraComponents runs, because the cutover year is read
    // from it.
    DateFormat df = dateFormat();
    try {
      setStartDate(df.parse(props.getProperty(DATE_KEY).trim()), df);
    } catch (ParseException pe) {
      throw new LicenseException("Unparsable date: " + props.getProperty(DATE_KEY));
    }

    // Only one count is read, in this order of precedence: licenses, then sites, then Authors and
    // SMEs.
    readLicenseCounts(props);

    // The result is 0 for maintenance licenses, so setDates makes the expiry equal to the start
    // date; the maintenance days stay in duration.
    int expiryInDays = readDuration(props);

    List<String> componentList = StringListParser.parse(props.getProperty(COMPONENT_KEY), true, false, null);
    setComponents(componentList);
    extraComponents = resolveExtraComponents(componentList);

    // Only the first entry of the parsed Version value is kept.
    setVersion((String) StringListParser.parse(props.getProperty(VERSION_KEY), true, false, null).get(0));

    setCategory(props.getProperty(CATEGORY_KEY));

    // The start date is normalized a second time here, which leaves it unchanged because it is
    // already at midnight.
    setDates(startDate, expiryInDays, df);

    // A copy of the input, so removing the known keys does not change the caller's Properties.
    extraProperties = new Properties();
    extraProperties.putAll(props);
    extraProperties.remove(REGISTRATION_NAME_KEY);
    extraProperties.remove(COMPANY_KEY);
    extraProperties.remove(CATEGORY_KEY);
    extraProperties.remove(LICENSES_KEY);
    extraProperties.remove(SGN_KEY);
    extraProperties.remove(DATE_KEY);
    extraProperties.remove(COMPONENT_KEY);
    extraProperties.remove(VERSION_KEY);
    extraProperties.remove(COMPANY_KEY);
    extraProperties.remove(TRIAL_KEY);
    extraProperties.remove(SUBSCRIPTION_KEY);
    extraProperties.remove(NOT_FOR_RESALE_KEY);
    extraProperties.remove(DEVELOPMENT_KEY);
    extraProperties.remove(EVALUATION_KEY);
    extraProperties.remove(MAINTENANCE_KEY);
    // Matching keys are collected first and removed afterwards, because removing from a Hashtable
    // while iterating its keySet throws ConcurrentModificationException.
    List<Object> additionalKeysToRemove = new ArrayList<>();
    for (Object key: extraProperties.keySet()) {
      // Trimmed and upper-cased, so the key-block markers match in any case and with surrounding
      // spaces.
      String stringKey = ((String) key).trim().toUpperCase();
      if (stringKey.contains("START-LICENSE-KEY")
          || stringKey.contains("END-LICENSE-KEY")) {
        additionalKeysToRemove.add(key);
      }
    }
    for (Object key: additionalKeysToRemove) {
      extraProperties.remove(key);
    }
}

  /**
   * Read the number of licenses/site/Authors.
   * 
   * @param props Key-value pairs.
   * 
   * @throws LicenseException Unable to parse license count.
   */
  private void readLicenseCounts(Properties props) throws LicenseException {
    if (props.containsKey(LICENSES_KEY)) {
      try {
        licenseCount = LimitParser.parseLimit(props.getProperty(LICENSES_KEY).trim());
      } catch (LimitParseException e) {
        throw new LicenseException("Unparsable number of licenses: " + props.getProperty(LICENSES_KEY));
      }
    } else if (props.containsKey(SITES_KEY)) {
      try {
        siteCount = LimitParser.parseLimit(props.getProperty(SITES_KEY).trim());
      } catch (LimitParseException e) {
        throw new LicenseException("Unparsable number of sites: " + props.getProperty(SITES_KEY));
      }
    } else if (props.containsKey(AUTHORS_KEY)) {
      // When AUTHORS_KEY is present, SMES_KEY must be present too; a missing value fails on trim
      // with a NullPointerException.
      readAuthorCounts(props);
    }
  }

  private void readAuthorCounts(Properties props) throws LicenseException {
    try {
      authorCount = LimitParser.parseLimit(props.getProperty(AUTHORS_KEY).trim());
    } catch (LimitParseException e) {
      throw new LicenseException("Unparsable number of Authors: "
          + props.getProperty(AUTHORS_KEY));
    }
    try {
      smeCount = LimitParser.parseLimit(props.getProperty(SMES_KEY).trim());
    } catch (LimitParseException e) {
      throw new LicenseException("Unparsable number of SMEs: "
          + props.getProperty(SMES_KEY));
    }
  }

  /**
   * Find the license duration and type.
   * 
   * @param props Key-value pairs.
   * 
   * @return The number of days until expiration, 0 for permanent licenses.
   * 
   * @throws LicenseException A duration is unparsable.
   */
  private int readDuration(Properties props) throws LicenseException {
    // A missing EvaluationOnly key is read as "false", so it never takes precedence.
    String evaluationOnly = props.getProperty(EVALUATION_KEY,
        Boolean.FALSE.toString());
    String trial = props.getProperty(TRIAL_KEY);
    String subscription = props.getProperty(SUBSCRIPTION_KEY);
    String notForResale = props.getProperty(NOT_FOR_RESALE_KEY);
    String development = props.getProperty(DEVELOPMENT_KEY);
    String maintenance = props.getProperty(MAINTENANCE_KEY);

    int days = 0;
    LicenseType type = null;
    
    // Stays true for every type except maintenance; it decides whether the days become an expiry
    // or 0.
    boolean fallbackPermanent = true;

    // Precedence: evaluation, then trial, subscription, not-for-resale and development;
    // maintenance applies only when none of the others is present.
    if (Boolean.parseBoolean(evaluationOnly.trim())) {
      type = LicenseType.EVALUATION;
      days = EVALUATION_DAYS;
    } else if (trial != null) {
      type = LicenseType.TRIAL;
      try {
        days = LimitParser.parseLimit(trial.trim());
      } catch (LimitParseException e) {
        throw new LicenseException("Unparsable trial duration: " + trial);
      }
    } else if (subscription != null) {
      type = LicenseType.SUBSCRIPTION;
      try {
        days = LimitParser.parseLimit(subscription.trim());
      } catch (LimitParseException e) {
        throw new LicenseException("Unparsable license subscription: " + subscription);
      }
    } else if (notForResale != null) {
      type = LicenseType.NOT_FOR_RESALE;
      // 366 days is kept when the value does not parse; no exception is raised for this type.
      days = LEAP_YEAR_DAYS;
      try {
        days = LimitParser.parseLimit(notForResale.trim());
      } catch (LimitParseException ignored) {
        // Keep the default duration.
      }
    } else if (development != null) {
      type = LicenseType.DEVELOPMENT;
      days = LEAP_YEAR_DAYS;
      try {
        days = LimitParser.parseLimit(development.trim());
      } catch (LimitParseException ignored) {
        // Keep the default duration.
      }
    } else {
      // No trigger property: we're getting into maintenance.
      type = LicenseType.PERMANENT;
      // With no other type key, Maintenance must be present; a missing value fails on trim with a
      // NullPointerException.
      try {
        days = LimitParser.parseLimit(maintenance.trim());
        fallbackPermanent = false;
      } catch (LimitParseException e) {
        throw new LicenseException("Unparsable license maintenance: "
            + maintenance);
      }
    }
    setLicenseType(type);
    setDuration(days);
    
    // Example: Trial=30 returns 30; Maintenance=365 returns 0 while duration holds 365.
    return fallbackPermanent ? days : 0;
  }

  /**
   * Constructor. For feedback licenses the count is stored as the number of sites.
   * 
   * @param registrationName Registration name.
   * @param company Company name.
   * @param licenseType Type of license.
   * @param duration Duration (days).
   * @param start Start date. 
   * @param componentList List of components.
   * @param version Version.
   * @param category Category
   * @param count Site or licence count.
   * 
   * @throws LicenseException If something is not as expected.
   * 
   * @deprecated Use the more standard signature.
   */
  @Deprecated
  public License(String registrationName, 
      String company, 
      LicenseType licenseType, 
      int duration, 
      Date start, 
      List<String> componentList, 
      String version, 
      String category, 
      int count)
      throws LicenseException {
    // legacyProperties runs before the checks in setComponents, so an empty componentList fails
    // there with an IndexOutOfBoundsException.
    this(registrationName, company, licenseType, duration, start, componentList, version, category, count,
        legacyProperties(componentList, count));
  }

  /**
   * Construct legacy properties with site count.
   * 
   * @param componentList List of components in the license.
   * @param count Number of sites.
   * 
   * @return Properties with number of sites, if the first component is "Feedback".
   * 
   * @deprecated Used only by the deprecated constructor.
   */
  @Deprecated
  private static Properties legacyProperties(List<String> componentList, int count) {
    Properties extra = new Properties();
    // Only a first component of exactly "Feedback" causes the site count to be recorded.
    if (componentList.get(0).equals("Feedback")) {
      extra.put(SITES_KEY, String.valueOf(count));
    }
    return extra;
  }

  /**
   * Constructor.
   * 
   * @param registrationName Registration name.
   * @param company Company name.
   * @param licenseType Type of license.
   * @param duration Duration (days).
   * @param start Start date. 
   * @param componentList List of components.
   * @param version Version.
   * @param category Category
   * @param count Site or licence count.
   * @param someProperties Extra properties.
   * 
   * @throws LicenseException If something is not as expected.
   */
  public License(String registrationName, 
      String company, 
      LicenseType licenseType, 
      int duration, 
      Date start, 
      List<String> componentList, 
      String version, 
      String category, int count,
      Properties someProperties)
      throws LicenseException {
    // The caller's Properties object is kept as it is, not copied; later changes to it show in
    // getProperties and writeTo.
    this.extraProperties = someProperties;
    
    // Evaluation licenses always last EVALUATION_DAYS (366), whatever duration is passed.
    if (licenseType == LicenseType.EVALUATION) {
      duration = EVALUATION_DAYS;
    }
    setRegistrationName(registrationName);
    setCompany(company);
    setLicenseType(licenseType);
    setDuration(duration);
    setComponents(componentList);
    setVersion(version);

    // An "SVN-" prefix is stripped, so "SVN-Classroom" is stored as "Classroom".
    if (category.startsWith("SVN-")) {
      category = category.substring("SVN-".length());
    }
    
    setCategory(category);
    
    // Permanent licenses pass 0 days, so the expiry equals the start date while duration keeps the
    // given value.
    setDates(start, licenseType == LicenseType.PERMANENT ? 0 : duration, dateFormat());
    
    // The same count goes to siteCount or licenseCount but never both, depending on the first
    // component.
    if (componentList.get(0).equals("Feedback")) {
      // If this is a feedback component, use the number of sites.
      siteCount = count;
    } else {
      // Use the number of licenses.
      licenseCount = count;
    }
    // Must run after setDates because it reads startDate.
    extraComponents = resolveExtraComponents(componentList);
    
    if (someProperties.containsKey(AUTHORS_KEY)) {
      // Plain integers are required here; unlike the Properties constructor, LimitParser is not
      // used.
      authorCount = Integer.parseInt(someProperties.getProperty(AUTHORS_KEY));
      smeCount = Integer.parseInt(someProperties.getProperty(SMES_KEY));
    }

  }

  /**
   * The date format for the date field in the signature.
   * 
   * @return The date format.
   */
  public static DateFormat dateFormat() {
    // A new instance is returned on every call because SimpleDateFormat is not thread-safe;
    // Locale.US keeps the pattern independent of the default locale.
    return new SimpleDateFormat("MM-dd-yyyy", Locale.US);
  }

  /**
   * Set the registration name.
   * 
   * @param registrationName Registration name.
   * 
   * @throws LicenseException No name set.
   */
  private void setRegistrationName(String registrationName) throws LicenseException {
    if (registrationName != null) {
      registrationName = registrationName.trim();
    }

    // Blank names count as missing, so a name of spaces only is rejected.
    if (registrationName == null || registrationName.isEmpty()) {
      throw new LicenseException("Registration name cannot be void");
    } 

    this.registrationName = registrationName;
  }

  /**
   * Resolve extra components associated to the components in the base license.
   * 
   * @param components Base components.
   */
  private List<String> resolveExtraComponents(List<String> components) {
    // Extra components apply only to licenses starting before the cutover year.
    Calendar cal = new Calendar.Builder().setLocale(Locale.US).setInstant(startDate.toInstant().toEpochMilli()).build();

    // The year is taken in the default time zone; a start date of 01-01-2025 or later gets no
    // extra components.
    if (cal.get(Calendar.YEAR) < CUTOVER_YEAR) {
      // Web-Author matches with any "@" suffix, e.g. "Web-Author@x"; other products must match
      // exactly.
      if (components.stream().anyMatch(e -> e.split("@")[0].equals("Web-Author"))) {
        // The list held in PRODUCT_COMPONENTS itself is returned, not a copy.
        return PRODUCT_COMPONENTS.get("Web-Author"); 
      }
      for (Map.Entry<String, List<String>> e: PRODUCT_COMPONENTS.entrySet()) {
        if (components.contains(e.getKey())) {
          return e.getValue();
        }
      }
              
    }
    // A fresh empty list, so callers never see null.
    return new ArrayList<>();
  }

  /**
   * Set the list of components.
   * 
   * @param componentList Component list.
   * 
   * @throws LicenseException Component list missing.
   */
  public void setComponents(List<String> componentList)
      throws LicenseException {
    // Null and empty lists are both rejected with the same message.
    if (componentList == null || componentList.isEmpty()) {
      throw new LicenseException("Components cannot be null");
    } 
    for (int i = 0; i < componentList.size(); i++ ) {
      // Entries are trimmed in place, so the list must be modifiable and the caller's list is
      // changed and then kept.
      componentList.set(i, componentList.get(i).trim());
    }
    this.components = componentList;
  }

  /**
   * Set the company name.
   * 
   * @param company The company name.
   */
  private void setCompany(String company) {
    // A null company becomes an empty string, so getCompany never returns null.
    this.company = company == null ? "" : company.trim();
  }

  /**
   * Set the version.
   * 
   * @param version A version string.
   * 
   * @throws LicenseException Version is absent.
   */
  private void setVersion(String version) throws LicenseException {
    if(version == null || version.trim().isEmpty()) {
      throw new LicenseException("Version cannot be void");
    } else {
      this.version = version.trim();
    }
  }

  /**
   * Set the type of license.
   * 
   * @param licenseType Type of license.
   */
  private void setLicenseType(LicenseType licenseType) {
    this.licenseType = licenseType;
  }

  /**
   * Set the "duration" (date) of the license.
   * 
   * @param duration Duration in days. Could be a subscription.
   */
  private void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * Set the start date.
   * 
   * @param date The date.
   * @param df The date format.
   */
  private void setStartDate(Date date, DateFormat df) {
    try {
      // Formatting and reparsing with "MM-dd-yyyy" drops the time of day, e.g. 03-14-2024 15:30
      // becomes 03-14-2024 00:00 in the default time zone.
      startDate = df.parse(df.format(date));
    } catch (ParseException e) {
      // If reparsing fails, the date is kept with its time of day.
      startDate = date;
    } catch (NumberFormatException e) {
      startDate = date;
    }
  }

  /**
   * Set the start and expiration dates.
   * 
   * @param date Start date. 
   * @param days Number of days until expiration.
   * @param df The date format.
   */
  private void setDates(Date date, int days, DateFormat df) {
    setStartDate(date, df);
    long start = startDate.getTime();
    if(days > 0) {
      // The long cast avoids int overflow: 366 days is 31,622,400,000 ms, far beyond
      // 2,147,483,647. Days are a fixed 24 hours, with no daylight-saving adjustment.
      long expire = (start + ((long)days) * 24 * 3600 * 1000);
      expireDate = new Date(expire);
    } else {
      // Zero or negative days give an expiry equal to the start.
      expireDate = new Date(start);
    }
  }

  /**
   * Sets the category. The category should not be void.
   * 
   * @param category A category.
   * 
   * @throws LicenseException Category not set.
   */
  private void setCategory(String category) throws LicenseException {
    if (category == null || category.trim().isEmpty()) {
      throw new LicenseException("License category cannot be void");
    } else {
      this.category = category.trim();
    }
  }

  /**
   * Adds a given tag in the registration name string.
   * 
   * @param tag The current tag.
   */
  public void addTag(LicenseTag tag) {
    if (tag != null) {
      // Each call appends another " <<tag>>"; getTag returns the last one and getBaseName strips
      // them all.
      registrationName += OPEN_DELIMITER + tag.toString() + CLOSE_DELIMITER;
    }
  }

  /**
   * Get the registration name.
   * 
   * @return The registration name.
   */
  public String getRegistrationName() {
    return registrationName;
  }

  /**
   * Get the registration name without the rear parts that designate additional licenses.
   * These rear parts contain disambiguating information. 
   * 
   * @return The registration name without the redundancy suffix.
   */
  public String getBaseName() {
    String main = registrationName;
    // A delimiter at index 0 is not treated as a tag.
    int n = registrationName.indexOf(OPEN_DELIMITER);
    if (n > 0) {
      // Get rid of the tag.
      main = registrationName.substring(0, n);
    }
    
    // Only the last redundancy suffix is removed, e.g. "Acme - Redundancy <<x>>" gives "Acme".
    n = main.lastIndexOf(REDUNDANCY_SUFFIX);
    if (n > 0) {
      // Get rid of the suffix.
      main = main.substring(0, n);
    }
    
    return main;
  }

  /**
   * Get the company.
   * 
   * @return The company.
   */
  public String getCompany() {
    return company;
  }

  /**
   * Get the version.
   * 
   * @return The version.
   */
  public String getVersion() {
    return version;
  }

  /**
   * Get the list of all components, including those computed as aggregates.
   * 
   * @return The list of components.
   */
  public List<String> getAllComponents() {
    // With no extras, the stored list itself is returned; otherwise a new combined list is
    // returned.
    if (extraComponents == null || extraComponents.isEmpty()) {
      return components;
    } else {
      List<String> response = new ArrayList<>(components);
      response.addAll(extraComponents);
      return response;
    }
  }
  
  /**
   * Get the basic list of components from the signature. This is the list of "master" components. 
   * 
   * @return The list of components.
   */
  public List<String> getComponents() {
    return components;
  }

  /**
   * Get the duration of the license.
   * 
   * @return The duration.
   */
  public int getDuration() {
    return duration;
  }

  /**
   * Get the start date.
   * 
   * @return The start date.
   */
  public Date getStartDate() {
    return startDate;
  }

  /**
   * Get the expiration date.
   * 
   * @return The expiration date.
   */
  public Date getExpireDate() {
    return expireDate;
  }

  /**
   * Get the category.
   * 
   * @return The category.
   */
  public String getCategory() {
    return category;
  }
  
  /**
   * Get the tag in the registration name.
   * 
   * @return The tag, <code>null</code> if there is no tag.
   */
  public String getTag() {
    String tag = null;
    
    if(registrationName != null) {
      // lastIndexOf picks the last tag; a name that does not end with ">>" yields null.
      int tagBeginPos = registrationName.lastIndexOf(OPEN_DELIMITER);
      if(tagBeginPos > 0) {
        String answer = registrationName.substring(tagBeginPos + OPEN_DELIMITER.length());
        if(answer.endsWith(CLOSE_DELIMITER)) {
          tag = answer.substring(0, answer.length() - CLOSE_DELIMITER.length());
        }
      }
    }
    
    return tag;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(126);

    sb.append("License for: ").append(registrationName)
      .append("\nLicense category: ").append(category)
      .append("\nCompany: ").append(company)
      .append('\n');

    // Add a small section describing the license.
    String description = LICENSE_DESCRIPTIONS.get(getLicenseType());
    if (description != null) {
      sb.append(description);
    }
    // Not-for-resale and subscription licenses print no duration line.
    if (!isNotForResale() && !isSubscription()) {
      sb.append(getLicenseType() != LicenseType.PERMANENT? "Duration: " : "Maintenance: ");
      sb.append(duration).append('\n');
    }

    sb.append("Licenses: ").append(licenseCount)
        .append("\nComponents: ").append(components)
        .append("\nVersion: ").append(version)
        .append("\nStart date: ").append(startDate)
        .append("\nExpire date: ").append(expireDate)
        .append('\n');    

    return sb.toString();
  }

  /**
   * Get the number of licenses.
   * 
   * @return The number of licenses.
   */
  public int getLicenseCount() {
    return licenseCount;
  }

  /**
   * Get the number of sites.
   * 
   * @return The number of sites.
   */
  public int getSiteCount() {
    return siteCount;
  }


  @Override
  public boolean equals(Object obj) {
    boolean areEqual = this == obj;
    
    if (!areEqual
        && obj != null
        && obj.getClass() == getClass()) {
      License toCompareWith = (License) obj;
      
      // siteCount, authorCount, smeCount and sgn are not compared, so licenses that differ only in
      // those are equal.
      areEqual = getLicenseType() == toCompareWith.getLicenseType()
          && duration == toCompareWith.duration 
          && licenseCount == toCompareWith.licenseCount 
          && EqualityUtil.isEqual((Object) registrationName, 
              (Object) toCompareWith.registrationName)
          && EqualityUtil.isEqual((Object) company, 
              (Object) toCompareWith.company)
          && EqualityUtil.isEqual(startDate, 
              toCompareWith.startDate)
          && EqualityUtil.isEqual((Object) components, 
              (Object) toCompareWith.components)
          && EqualityUtil.isEqual((Object) version, 
              (Object) toCompareWith.version)
          && EqualityUtil.isEqual((Object) category, 
              (Object) toCompareWith.category);
    }
    
    return areEqual;
  }
  
  @Override
  public int hashCode() {
    // Only fields also compared in equals are used, so equal licenses hash the same.
    int hashCode = getLicenseType().hashCode() + duration;
    
    if (registrationName != null) {
      hashCode += registrationName.hashCode();
    }
    
    if (category != null) {
      hashCode += category.hashCode();
    }
    
    return hashCode;
  }

  /**
   * Tells if the category is "floating".
   * 
   * @param category  A category.
   * @return <code>true</code> if the license is a floating license.
   */
  public static boolean isFloatingCategory(String category) {
    return category != null && category.endsWith(FLOATING_SUFFIX);
  }
  
  /**
   * Tells if the license uses the name of an edition.
   * 
   * @param category Category on the license. 
   */
  public static boolean isEdition(String category) {
    return EDITIONS.contains(category);
  }

  /**
   * Write to a property table using the standard format.
   * 
   * @param props The desired destination. 
   */
  public void writeTo(Properties props) {
    props.put(REGISTRATION_NAME_KEY, registrationName);
    props.put(COMPANY_KEY, company);
    
    props.put(DATE_KEY, dateFormat().format(startDate));

    putLicenseType(props, getLicenseType());

    // The license count is written only when no site or Author count is set and the count is
    // positive.
    if (siteCount <= 0 && authorCount <= 0 && licenseCount > 0) {
      props.put(LICENSES_KEY, String.valueOf(licenseCount));
    }
    
    props.put(CATEGORY_KEY, category);
    // sgn must be non-null here, because Properties rejects null values.
    props.put(SGN_KEY, sgn);
    
    StringBuilder componentValue = new StringBuilder();
    StringBuilder versionValue = new StringBuilder();
    int size = components.size();
    for (int i = 0; i < size; i++) {
      componentValue.append(components.get(i));
      if (i < size - 1) {
        componentValue.append(", ");
      }
    }
    versionValue.append(version);
    
    props.put(COMPONENT_KEY, componentValue.toString());
    props.put(VERSION_KEY, versionValue.toString());
    
    // Extra properties are written last and so overwrite any standard key they share.
    props.putAll(extraProperties);
  }

  private void putLicenseType(Properties props, LicenseType type) {
    switch (type) {
    case EVALUATION:
      props.put(EVALUATION_KEY, Boolean.TRUE.toString());
      break;
    case SUBSCRIPTION: 
    case PERMANENT: 
    case NOT_FOR_RESALE:
    case DEVELOPMENT: 
    case TRIAL: 
      // The duration is written under the type's key, e.g. Trial=30.
      props.put(TYPE_KEYS.get(type), String.valueOf(duration));
      break;
    default: 
      System.err.println("Unknown type of license: " + type);
    }
  }

  /**
   * Get the version for the given component.
   * 
   * @param component The candidate component.
   * 
   * @return The version.
   */
  public String getVersionForComponent(String component) {
    if (component != null
        && components.contains(component)) {
      return version;
    }
    
    return null;
  }
  
  /**
   * Gets the license signature.
   * 
   * @return The signature.
   */
  public String getSgn() {
    return sgn;
  }
  
  /**
   * Sets the license signature.
   * 
   * @param sgn The signature.
   */
  public void setSgn(String sgn) {
    this.sgn = sgn;
  }

  public boolean isPermanent() {
    return getLicenseType() == LicenseType.PERMANENT;
  }

  public boolean isEvaluation() {
    return getLicenseType() == LicenseType.EVALUATION;
  }

  public boolean isSubscription() {
    return getLicenseType() == LicenseType.SUBSCRIPTION;
  }
  
  public boolean isNotForResale() {
    return getLicenseType() == LicenseType.NOT_FOR_RESALE;
  }

  public boolean isTrial() {
    return getLicenseType() == LicenseType.TRIAL;
  }
  
  public boolean isDevelopment() {
    return getLicenseType() == LicenseType.DEVELOPMENT;
  }

  public boolean isFloating() {
    return isFloatingCategory(category);
  }
  
  public boolean hasEditionCategory() {
    return isEdition(category);
  }

  public boolean isRedundant() {
    String main = registrationName;
    int n = registrationName.indexOf(OPEN_DELIMITER);
    if (n > 0) {
      // Get rid of the tag.
      main = registrationName.substring(0, n);
    }
    
    // The suffix must sit at the very end of the name once the tag is removed.
    return main.endsWith(REDUNDANCY_SUFFIX);
  }
  
  public static List<String> getKnownKeys() {
    return KNOWN_KEYS;
  }

  public void setRenewalUrl(URL renewalUrl) {
    this.renewalUrl = renewalUrl;
  }

  public URL getRenewalUrl() {
    return renewalUrl;
  }
  
  public String getRenewalLink() {
    StringBuilder linkBuilder = new StringBuilder(RENEWAL_URL);
    
    if (getLicenseType() == LicenseType.SUBSCRIPTION) {
      // Only subscriptions get query parameters. Components are printed in List form, e.g.
      // "[Editor]"; the count uses locale grouping, e.g. 1,500 in the US locale; the subscription
      // is always 366 days.
      linkBuilder.append(MessageFormat.format(
        "?Category={0}&Component={1}&Number_of_Licenses={2}&Subscription={3}",
        category,
        components,
        licenseCount,
        LEAP_YEAR_DAYS));
    }
    
    return linkBuilder.toString();
  }
  
  /**
   * Getter for the license type.
   * 
   * @return The license type.
   */
  public LicenseType getLicenseType() {
    return licenseType;
  }
  
  public Properties getProperties() {
    return extraProperties;
  }

}
