package com.valtevik.feedback.database.configuration;

import com.valtevik.feedback.database.dbtype.DatabaseType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database utility methods
 *
 */
public class DatabaseUtils {

	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseUtils.class);

	/**
	 * Finds out the database type.
	 * 
	 * @param ds The data source to inspect.
	 * @return the database type matching the product name of the database.
	 */
	public static DatabaseType findDatabaseType(DataSource ds) {
		String dbProductName = null;
		// try-with-resources closes the connection once the metadata has been read.
		try(Connection conn = ds.getConnection()) {
			DatabaseMetaData metaData = conn.getMetaData();
			dbProductName = metaData.getDatabaseProductName();
		} catch (SQLException e) {
			// On failure the product name stays null and is still passed to fromName. No exception
			// reaches the caller.
			LOGGER.warn("Connection to the databse could not be fetched.", e);
		}
		
		// NOT_SUPPORTED is only logged here. The caller must handle it.
		DatabaseType dbType = DatabaseType.fromName(dbProductName);
		if(dbType == DatabaseType.NOT_SUPPORTED) {
			LOGGER.warn("No matching databse type found");
		}
		return dbType;
	}
}
