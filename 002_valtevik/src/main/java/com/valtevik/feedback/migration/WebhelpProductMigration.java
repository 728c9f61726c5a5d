/*
 * Moves product data from the key-value webhelp table, with rows of product, version, parameter
 * and value, into products and deployments rows. First, each distinct non-empty product that has
 * versions gets its highest version picked by VersionComparator. That version's "name" parameter
 * becomes the display name, falling back to the product key. The product is then inserted, and the
 * generated key is kept in a Product. Next, for each product and each non-empty version, the
 * settings are read through InstallationInfoReader, and a deployments row is inserted when both
 * the path and the install date are present. Products must come first because deployments
 * reference their generated ids.
 */
package com.valtevik.feedback.migration;

import com.valtevik.feedback.migration.data.ColumnValueReader;
import com.valtevik.feedback.migration.data.InstallationInfo;
import com.valtevik.feedback.migration.data.InstallationInfoReader;
import com.valtevik.feedback.migration.data.Product;
import com.valtevik.feedback.migration.data.VersionComparator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates the product info and deployment settings from the old 'webhelp' table
 * to including the new normalized 'products' tables.
 */
public class WebhelpProductMigration implements Migration {
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger(WebhelpProductMigration.class);
  
  private static final int THREE_A = 3;

  private static final int TWO_A = 2;

  private static final int ONE_A = 1;

  private static final int FIVE = 5;

  private static final int FOUR = 4;

  private static final int THREE_B = 3;

  private static final int TWO_B = 2;

  private static final int ONE_B = 1;

  @Override
  public void migrate(Context flywayContext) throws MigrationException {
    try {
      Connection connection = flywayContext.getConnection();
      // Only products created in this call are returned, so deployments are inserted just for
      // those.
      List<Product> products = loadOrCreateProducts(connection);
      insertDeployments(connection, products);
    } catch (SQLException exception) {
      log.error("Error: ", exception);
      throw new MigrationException("Failed to execute script.", exception);
    }
  }

  private static void insertDeployments(Connection connection, List<Product> products)
      throws SQLException {
    // A single statement serves every product; parameter 1 is rebound on each pass before the
    // versions are read.
    try (PreparedStatement getVersionsForProduct =
        connection.prepareStatement("SELECT DISTINCT `version` FROM `webhelp` where product=?",
            ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
      for (Product product : products) {
        getVersionsForProduct.setString(1, product.getProduct());
        ColumnValueReader versionsReader = new ColumnValueReader("version");
        List<String> versions = versionsReader.readColumnValues(getVersionsForProduct);
        insertDeploymentsForVersions(connection, product, versions);
      }
    }
  }

  private static void insertDeploymentsForVersions(Connection connection, Product product,
      List<String> versions) throws SQLException {
    try (PreparedStatement getDeploymentSettings =
        connection.prepareStatement(
            "SELECT `parameter`, `value` FROM `webhelp` WHERE `product`=? AND `version` =?",
            ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        PreparedStatement insertDeployment =
            connection.prepareStatement("INSERT INTO "
                + "`deployments`(`productId`, `version`, `minVisibleVersion`, `baseURL`, "
                + "`installDate`)" + " VALUES (?,?,?,?,?)")) {
      InstallationInfoReader deploymentReader = new InstallationInfoReader();
      for (String version : versions) {
        // An empty version string is skipped, so no deployment row is created for it.
        if (!"".equals(version)) {
          getDeploymentSettings.setString(1, product.getProduct());
          getDeploymentSettings.setString(2, version);
          InstallationInfo deploymentSettings =
              deploymentReader.readInstallationInfo(getDeploymentSettings);
          // A version missing either its path or its install date is skipped without logging.
          if (deploymentSettings.getPath() != null && deploymentSettings.getInstallDate() != null) {
            String minimumVersion = null;
            // An empty minimum version is stored as NULL; a null value also stays NULL, because
            // "".equals(null) is false.
            if (!"".equals(deploymentSettings.getMinVisibleVersion())) {
              minimumVersion = deploymentSettings.getMinVisibleVersion();
            }

            insertDeployment.setInt(1, product.getProductId());
            insertDeployment.setString(2, version);
            insertDeployment.setString(3, minimumVersion);
            insertDeployment.setString(4, deploymentSettings.getPath());
            // The install date is stored as epoch milliseconds through getTime.
            insertDeployment.setLong(5, deploymentSettings.getInstallDate().getTime());
            insertDeployment.executeUpdate();
          }
        }
      }
    }
  }

  /**
   * Returns one Product per inserted products row, each holding the database-generated id, the
   * product key and the display name.
   */
  private static List<Product> loadOrCreateProducts(Connection connection) throws SQLException {
    List<Product> products = new ArrayList<>();
    try (PreparedStatement getProducts = connection.prepareStatement(
        "SELECT DISTINCT `product` FROM `webhelp`", ResultSet.TYPE_SCROLL_SENSITIVE,
        ResultSet.CONCUR_UPDATABLE);
        PreparedStatement getVersionsForProduct =
            connection.prepareStatement("SELECT DISTINCT `version` FROM `webhelp` WHERE product=?",
                ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        PreparedStatement getProductDisplayName =
            connection.prepareStatement(
                "SELECT `value` FROM `webhelp` WHERE `parameter`=? AND `product`=? "
                    + "AND `version`=?",
                ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        PreparedStatement insertProduct =
            connection.prepareStatement("INSERT INTO `products`(`product`, `name`)" + " VALUES (?,?)",
                Statement.RETURN_GENERATED_KEYS)) {
      ColumnValueReader productsReader = new ColumnValueReader("product");
      List<String> productIds = productsReader.readColumnValues(getProducts);
      for (String productId : productIds) {
        // An empty product key is logged and skipped, so it gets no products row and no
        // deployments.
        if (!productId.isEmpty()) {
          getVersionsForProduct.setString(1, productId);

          ColumnValueReader versionsReader = new ColumnValueReader("version");
          List<String> allVersions = versionsReader.readColumnValues(getVersionsForProduct);

          if (!allVersions.isEmpty()) {
            // VersionComparator decides which version is highest. If that turns out to be the
            // empty string, an error is logged, but the product is still inserted using that
            // version.
            String latestVersion = Collections.max(allVersions, new VersionComparator());
            if (latestVersion.isEmpty() && log.isErrorEnabled()) {
              log.error("Inserting new product {}, empty version found.", productId);
            }

            getProductDisplayName.setString(1, "name");
            getProductDisplayName.setString(2, productId);
            getProductDisplayName.setString(3, latestVersion);
            
            String productName = "";
            try (ResultSet resultSet = getProductDisplayName.executeQuery();) {
              // first() needs a scrollable result set, which is why this statement was prepared
              // with TYPE_SCROLL_SENSITIVE. If several name rows exist, only the first is used.
              if (resultSet.first()) {
                productName = resultSet.getString(1);
              } else {
                // No product name found. Use the product as the name.
                log.warn("No name found for the product: {}.", productId);
                productName = productId;
              }
            }

            insertProduct.setString(1, productId);
            insertProduct.setString(2, productName);
            insertProduct.executeUpdate();

            // The -1 is replaced by the key the database generates for the inserted row, read
            // through RETURN_GENERATED_KEYS.
            int generatedProductId = -1;
            try (ResultSet resultSet = insertProduct.getGeneratedKeys();) {
              resultSet.first();
              generatedProductId = resultSet.getInt(1);
            }

            Product productInfo = new Product();
            productInfo.setProductId(generatedProductId);
            productInfo.setProduct(productId);
            productInfo.setName(productName);
            products.add(productInfo);
          } else {
            // A product with no versions is never inserted, so it gets no deployments either.
            if (log.isErrorEnabled()) {
              log.error("No version for the product: {}. Skipping it...", productId);
            }
          }
        } else {
          if (log.isErrorEnabled()) {
            log.error("Empty product found. Skipping it...");
          }
        }
      }
    }

    return products;
  }
}
