/*
 * Persists Consult objects over plain JDBC. The non-static fields of Consult are read once by
 * reflection into _fields, and that list gives both the column list of every insert and update and
 * the order of their parameters. _select copies each result column back into the field of the same
 * name, and _column suffixes reserved words. activate creates the table from
 * META-INF/sql/tables.sql when the database lacks it, so it has to run before the other methods.
 */
package as.asac.contact.service.impl;

import as.asac.contact.model.Consult;
import as.asac.contact.service.ConsultLocalService;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.NoSuchModelException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * Stores the consults in the portal's database, in the table of
 * META-INF/sql/tables.sql, one column for each field of Consult.
 */
@Component(immediate = true, service = ConsultLocalService.class)
public class ConsultLocalServiceImpl implements ConsultLocalService {

	@Override
	public Consult addConsult(Consult consult) {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();

		for (Field field : _fields) {
			// The columns follow _fields order, and _values returns the values in that same order,
			// so the nth column gets the nth value.
			columns.append(columns.length() > 0 ? "," : "").append(_column(field));
			// With the 43 fields of Consult, this gives 43 comma-separated placeholders.
			marks.append(marks.length() > 0 ? ",?" : "?");
		}

		_update(
			"insert into " + _TABLE + " (" + columns + ") values (" + marks + ")",
			_values(consult));

		return consult;
	}

	@Override
	public Consult createConsult(long consultId) {
		Consult consult = new Consult();

		consult.setConsultId(consultId);

		return consult;
	}

	@Override
	public Consult createConsultImpl() {
		return new Consult();
	}

	@Override
	public void deleteAllByGroupId(long groupId) {
		_update("delete from " + _TABLE + " where groupId = ?", groupId);
	}

	@Override
	public Consult deleteConsult(long consultId) throws PortalException {
		// Loads the consult first, so an unknown id throws NoSuchModelException before any delete
		// runs, and the removed consult can be returned.
		Consult consult = getConsult(consultId);

		_update("delete from " + _TABLE + " where consultId = ?", consultId);

		return consult;
	}

	@Override
	public Consult getConsult(long consultId) throws PortalException {
		List<Consult> consults = _select("consultId", consultId);

		if (consults.isEmpty()) {
			throw new NoSuchModelException(
				"No Consult exists with the primary key " + consultId);
		}

		return consults.get(0);
	}

	@Override
	public List<Consult> getConsultsByGroupId(long groupId) {
		return _select("groupId", groupId);
	}

	@Override
	public Consult readConsult(long consultId) {
		List<Consult> consults = _select("consultId", consultId);

		if (consults.isEmpty()) {
			return null;
		}

		Consult consult = consults.get(0);

		consult.setRead(true);

		// Writes every column back, not just read, so all other loaded values stay as they were
		// stored.
		return updateConsult(consult);
	}

	@Override
	public Consult updateConsult(Consult consult) {
		StringBuilder columns = new StringBuilder();

		for (Field field : _fields) {
			columns.append(columns.length() > 0 ? "," : "").append(_column(field)).append(" = ?");
		}

		_update(
			"update " + _TABLE + " set " + columns + " where consultId = ?",
			ArrayUtil.append(_values(consult), consult.getConsultId()));

		// If no row has the id, the update changes nothing and the consult is still returned.
		return consult;
	}

	/**
	 * Creates the table when the database does not have it yet.
	 */
	@Activate
	protected void activate() throws Exception {
		try (Connection connection = DataAccess.getConnection();
			ResultSet resultSet = connection.getMetaData().getTables(null, null, null, null)) {

			while (resultSet.next()) {
				// Compares case-insensitively because a database may report the name in upper
				// case, as HSQLDB does for unquoted names; a match means the table exists and
				// nothing is created.
				if (_TABLE.equalsIgnoreCase(resultSet.getString("TABLE_NAME"))) {
					return;
				}
			}

			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate(
					StringUtil.read(ConsultLocalServiceImpl.class.getClassLoader(), "META-INF/sql/tables.sql"));
			}
		}
	}

	private static String _column(Field field) {
		String name = field.getName();

		// For example, read maps to read_, while name stays name.
		return ArrayUtil.contains(_RESERVED_WORDS, name) ? name + "_" : name;
	}

	private static List<Field> _getFields() {
		List<Field> fields = new ArrayList<>();

		for (Field field : Consult.class.getDeclaredFields()) {
			// Static fields are skipped so only instance state maps to columns; setAccessible lets
			// the private fields be read and written.
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}

		return fields;
	}

	private List<Consult> _select(String column, long value) {
		List<Consult> consults = new ArrayList<>();

		try (Connection connection = DataAccess.getConnection();
			PreparedStatement statement = connection.prepareStatement(
				"select * from " + _TABLE + " where " + column + " = ? order by createDate desc")) {

			statement.setLong(1, value);

			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					Consult consult = new Consult();

					for (Field field : _fields) {
						Object fieldValue = resultSet.getObject(_column(field));

						// Timestamps are turned into plain Date so they fit the Date fields.
						if (fieldValue instanceof Timestamp) {
							fieldValue = new Date(((Timestamp)fieldValue).getTime());
						}

						// Null columns are skipped, so a primitive field keeps its default, such
						// as 0 or false, and a reference field stays null.
						if (fieldValue != null) {
							field.set(consult, fieldValue);
						}
					}

					consults.add(consult);
				}
			}
		}
		catch (IllegalAccessException | SQLException exception) {
			throw new SystemException(exception);
		}

		return consults;
	}

	private void _update(String sql, Object... values) {
		try (Connection connection = DataAccess.getConnection();
			PreparedStatement statement = connection.prepareStatement(sql)) {

			for (int i = 0; i < values.length; i++) {
				Object value = values[i];

				if (value instanceof Date) {
					// Dates are bound as Timestamp so the time of day is kept.
					value = new Timestamp(((Date)value).getTime());
				}

				// JDBC parameter indexes start at 1, so array index 0 fills the first placeholder.
				statement.setObject(i + 1, value);
			}

			statement.executeUpdate();
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
	}

	private Object[] _values(Consult consult) {
		Object[] values = new Object[_fields.size()];

		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = _fields.get(i).get(consult);
			}
		}
		catch (IllegalAccessException illegalAccessException) {
			throw new SystemException(illegalAccessException);
		}

		return values;
	}

	private static final String[] _RESERVED_WORDS = {"number", "read", "type"};

	private static final String _TABLE = "Contact_Consult";

	/**
	 * Built once when the class loads; every SQL builder and _values iterate this same list, which
	 * keeps columns and values aligned.
	 */
	private static final List<Field> _fields = _getFields();

}
