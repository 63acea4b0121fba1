/*
 * Maps HttpResponse objects to the HTTP_RESPONSE SQLite table for greenDAO. The static methods
 * create or drop the table, bindValues writes an entity into an insert or update statement, and
 * the readEntity variants rebuild entities from cursor columns. Columns 0 to 3 are id, url,
 * response and time everywhere: in Properties, in the CREATE TABLE order, and as the bind index
 * minus one.
 */
package com.veltanex.alym.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table HTTP_RESPONSE（greenDAO 1.3.7生成代码的形式）
 */
public class HttpResponseDao extends AbstractDao<HttpResponse, Long> {

	public static final String TABLENAME = "HTTP_RESPONSE";

	/**
	 * Properties of entity HttpResponse.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 and the true flag make this the primary key, stored in the _id column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Url = new Property(1, String.class, "url", false, "URL");
		public final static Property Response = new Property(2, String.class, "response", false, "RESPONSE");
		public final static Property Time = new Property(3, Long.class, "time", false, "TIME");
	};

	public HttpResponseDao(DaoConfig config) {
		super(config);
	}

	public HttpResponseDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Non-empty only when ifNotExists is true, giving CREATE TABLE IF NOT EXISTS
		// 'HTTP_RESPONSE' (...).
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'HTTP_RESPONSE' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'URL' TEXT," + // 1: url
				"'RESPONSE' TEXT," + // 2: response
				"'TIME' INTEGER);"); // 3: time
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HTTP_RESPONSE'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, HttpResponse entity) {
		// The statement is reused for many entities, so the previous entity's bindings are cleared
		// first; a null field then stays unbound and is stored as SQL NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		// With no id bound, the INTEGER PRIMARY KEY column gets a fresh rowid from SQLite, which
		// updateKeyAfterInsert copies back into the entity.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(2, url);
		}

		String response = entity.getResponse();
		if (response != null) {
			stmt.bindString(3, response);
		}

		Long time = entity.getTime();
		if (time != null) {
			stmt.bindLong(4, time);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, so the key is at offset +
		// 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public HttpResponse readEntity(Cursor cursor, int offset) {
		HttpResponse entity = new HttpResponse( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // response
				cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // time
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, HttpResponse entity, int offset) {
		// Same column order as the constructor-based readEntity, but fills an existing object in
		// place.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setResponse(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(HttpResponse entity, long rowId) {
		// Stores the rowid SQLite assigned, so the entity can later be updated or deleted by key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(HttpResponse entity) {
		// A null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
