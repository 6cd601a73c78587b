/*
 * Maps plain Java objects to SQLite rows by reflection. A table is created with CREATE TABLE IF
 * NOT EXISTS the first time a class is saved, queried or deleted through an instance, and the
 * class is then remembered so the statement runs once per class per instance. Writes go through
 * ContentValues; reads fill objects built with their no-argument constructor, matching columns by
 * field name. Where and order clauses are raw SQL text joined into the statement, and the
 * transaction methods delegate straight to the database.
 */
package com.alnedex.se.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * SQLite 对象存储：每个存入的类一张表（表名为类名），列为它的 String 和基本类型字段，字段 id 为主键。
 */
public class FlyshareDb {

	/**
	 * 数据库升级监听（create 的参数；库版本未变，不会升级）
	 */
	public interface DbUpdateListener {
	}

	/**
	 * Field name that becomes the primary key; any id whose column type is INTEGER (int, long,
	 * short, byte or boolean) is declared AUTOINCREMENT.
	 */
	private static final String PK = "id";
	private SQLiteDatabase db;
	/**
	 * When true, SQL built in exec and findAllByWhere is logged; save and deleteById go through
	 * the Android helpers and are not logged.
	 */
	private boolean debug;
	/**
	 * Grows only; an existing table is never altered, so a field added to an already stored class
	 * has no column, making later saves fail and reads leave that field at its default.
	 */
	private HashSet<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FlyshareDb(Context context, String dbName, boolean debug, int dbVersion) {
		this.debug = debug;
		// onCreate and onUpgrade are empty because tables come from checkTable; a new dbVersion
		// therefore changes no schema.
		db = new SQLiteOpenHelper(context, dbName, null, dbVersion) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static FlyshareDb create(Context context, String dbName, boolean debug, int dbVersion,
			DbUpdateListener updateListener) {
		// Each call opens a new helper and writable database handle; nothing is shared between
		// instances.
		return new FlyshareDb(context, dbName, debug, dbVersion);
	}

	/**
	 * Only fields declared on the class itself count, inherited ones are skipped; setAccessible
	 * lets private fields be read and written. getDeclaredFields gives no guaranteed order, so
	 * column order in a new table is not fixed.
	 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
					|| null == sqlType(field.getType())) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	/**
	 * Any other type, including boxed types such as Integer, yields null and is dropped from the
	 * columns, so it is neither stored nor read.
	 */
	private static String sqlType(Class<?> type) {
		if (String.class == type) {
			return "TEXT";
		} else if (int.class == type || long.class == type || short.class == type || byte.class == type
				|| boolean.class == type) {
			return "INTEGER";
		} else if (float.class == type || double.class == type) {
			return "REAL";
		}
		return null;
	}

	private void checkTable(Class<?> clazz) {
		if (checkedTables.contains(clazz)) {
			return;
		}
		// The table name is the simple class name, so classes with the same simple name in
		// different packages share one table.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName()).append(" (");
		List<Field> fields = columns(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			String type = sqlType(field.getType());
			sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(type);
			if (PK.equals(field.getName())) {
				// A String id gets a plain PRIMARY KEY; only an INTEGER id gets AUTOINCREMENT.
				sql.append("INTEGER".equals(type) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		exec(sql.toString());
		// Recorded only after execSQL succeeds, so a failed create is retried on the next call.
		checkedTables.add(clazz);
	}

	private void exec(String sql) {
		if (debug) {
			LogTools.showLog("FlyshareDb", sql);
		}
		db.execSQL(sql);
	}

	/**
	 * 存入一行；主键重复时抛出 SQLException
	 */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(clazz)) {
				Object value = field.get(entity);
				// Only a String field can be null here, since primitive fields come back boxed and
				// non-null.
				if (null == value) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					// Booleans are stored as 1 or 0 and read back as non-zero means true.
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					// Float and double are both widened to double; a float column is read back
					// with getFloat.
					values.put(field.getName(), ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					// int, long, short and byte all go in as long.
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), String.valueOf(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// The id field is always supplied, so AUTOINCREMENT never picks a value: each saved object
		// needs its own id, e.g. saving two objects whose int id is 0 makes the second insert
		// throw.
		db.insertOrThrow(clazz.getSimpleName(), null, values);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	/**
	 * strWhere 为 where 条件（不含 WHERE），orderBy 原样接在语句后（如 " ORDER BY collectTime desc"）
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		// Ensuring the table first means querying a class never saved returns an empty list
		// instead of failing.
		checkTable(clazz);
		String sql = "SELECT * FROM " + clazz.getSimpleName();
		if (StringTools.isNotEmpty(strWhere)) {
			sql += " WHERE " + strWhere;
		}
		if (StringTools.isNotEmpty(orderBy)) {
			// orderBy is appended with no separator, so it must start with its own space.
			sql += orderBy;
		}
		if (debug) {
			LogTools.showLog("FlyshareDb", sql);
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			List<Field> fields = columns(clazz);
			// The class needs a no-argument constructor of any visibility; without one the
			// exception is rethrown as RuntimeException and the cursor is still closed in finally.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					// A column missing from the table or NULL in the row leaves the field at the
					// value its constructor set.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (String.class == type) {
						field.set(entity, cursor.getString(index));
					} else if (int.class == type) {
						field.setInt(entity, cursor.getInt(index));
					} else if (long.class == type) {
						field.setLong(entity, cursor.getLong(index));
					} else if (short.class == type) {
						field.setShort(entity, cursor.getShort(index));
					} else if (byte.class == type) {
						// Stored as long, read back as int and narrowed to byte.
						field.setByte(entity, (byte) cursor.getInt(index));
					} else if (boolean.class == type) {
						field.setBoolean(entity, cursor.getInt(index) != 0);
					} else if (float.class == type) {
						field.setFloat(entity, cursor.getFloat(index));
					} else {
						// columns only admits the listed types, so what reaches this branch is
						// double.
						field.setDouble(entity, cursor.getDouble(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * strWhere 为 null 或空时删除整表的数据
	 */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		// Ensuring the table first makes deleting for a never-saved class a harmless no-op.
		checkTable(clazz);
		String sql = "DELETE FROM " + clazz.getSimpleName();
		if (StringTools.isNotEmpty(strWhere)) {
			sql += " WHERE " + strWhere;
		}
		exec(sql);
	}

	public void deleteById(Class<?> clazz, Object id) {
		checkTable(clazz);
		// The id is bound as a text argument via String.valueOf, unlike the raw strWhere of
		// deleteByWhere.
		db.delete(clazz.getSimpleName(), PK + "=?", new String[] { String.valueOf(id) });
	}

	public void beginTransaction() {
		// Use on one thread in the order begin, setTransactionSuccessful, end; ending without
		// marking success rolls the work back.
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}
}
