// Stand-in: runs the persistence framework's SelectQuery as SQL with parameters through JDBC.
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryExecutor {
	/** The JDBC URL, from the system property servicedesk.db.url; by default an in-memory H2 database with the schema. */
	public static final String URL = System.getProperty("servicedesk.db.url",
			"jdbc:h2:mem:servicedesk;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");

	/** Runs one SQL statement that changes rows, each value bound as a parameter. */
	public static void execute(String sql, Object... params) throws SQLException {
		try (Connection connection = DriverManager.getConnection(URL);
				PreparedStatement statement = prepare(connection, sql, List.of(params))) {
			statement.executeUpdate();
		}
	}

	public static DataObject get(SelectQuery query) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		String sql = ((SelectQueryImpl) query).toSQL(params);
		DataObject dataObject = new DataObject();
		try (Connection connection = DriverManager.getConnection(URL);
				PreparedStatement statement = prepare(connection, sql, params);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, Row> rows = new LinkedHashMap<String, Row>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					rows.computeIfAbsent(metaData.getTableName(i), table -> new Row()).values
							.put(metaData.getColumnName(i), resultSet.getObject(i));
				}
				rows.forEach(dataObject::addRow);
			}
		}
		return dataObject;
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
		return statement;
	}
}
