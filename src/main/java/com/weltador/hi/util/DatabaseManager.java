/*
 * Process-wide registry that opens each named SQLite database once and then hands out the cached
 * DbSession for it. getDatabase opens the file through DbSchema.SchemaUpgradeHelper and stores the
 * session by name. closeDatabase closes the underlying database and drops the entry, so the next
 * getDatabase opens the file again.
 */
package com.weltador.hi.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import com.weltador.data.db.DbSchema;
import com.weltador.data.db.DbSession;

public class DatabaseManager {
	private static DatabaseManager instance;

	private Context context;
	private HashMap<String, DbSession> databases;

	private DatabaseManager(Context context) {
		this.context = context;
		this.databases = new HashMap<String, DbSession>();
	}

	/**
	 * The Context given on the first call is kept for the life of the process, and contexts passed
	 * later are ignored.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	/**
	 * Get database session, opening the database on first use
	 * 
	 * @param dbName database name
	 * @return the cached session for that database
	 */
	public DbSession getDatabase(String dbName) {

		if (!databases.containsKey(dbName)) {
			SQLiteDatabase db = (new DbSchema.SchemaUpgradeHelper(this.context,
					dbName)).getWritableDatabase();
			// Records the opened file's path as a Crashlytics key, so crash reports show which
			// database was in use.
			com.crashlytics.android.Crashlytics.setString("dbPath",db.getPath());
			DbSchema schema = new DbSchema(db);
			DbSession session = schema.newSession();
			databases.put(dbName, session);
		}

		return databases.get(dbName);
	}

	/** Closes and forgets the session, so that a replaced file is opened anew. */
	public void closeDatabase(String dbName) {
		DbSession session = databases.remove(dbName);
		if (session != null) {
			session.getDatabase().close();
		}
	}
}
