/*
 * Implements the Room database in the shape Room generates. It creates and checks the single
 * tb_user table, registers it with the invalidation tracker so LiveData queries refresh after
 * writes, and creates the DAO lazily. On open, RoomOpenHelper checks the identity hash stored at
 * creation against the first hash passed to it, and also accepts the second as a legacy hash. A
 * schema change therefore needs new hashes, a new version and a migration together.
 */
package cn.zalvotec.user.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import cn.zalvotec.user.data.local.dao.UserDao;
import cn.zalvotec.user.data.local.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/* Written in the shape of Room 1.1.1's generated code (no annotation processing runs here). */
@SuppressWarnings("unchecked")
public class UserDatabase_Impl extends UserDatabase {
  /**
   * volatile so the double-checked creation in userDao never hands out a partly built DAO.
   */
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version here must match version = 1 on the @Database annotation, or Room looks for a
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // account is the primary key, so the table holds at most one row per account. The other
        // columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_user` (`account` TEXT NOT NULL, `password` TEXT, `userId` TEXT, `role` TEXT, PRIMARY KEY(`account`))");
        // Room stores the identity hash in a one-row master table and reads it back on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"34ec621066f6dcbc1b5f588a9959265e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this only when it recreates the database destructively instead of migrating.
        _db.execSQL("DROP TABLE IF EXISTS `tb_user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to any callbacks registered on the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first because the invalidation tracker needs the open database to
        // install its tracking.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbUser = new HashMap<String, TableInfo.Column>(4);
        _columnsTbUser.put("account", new TableInfo.Column("account", "TEXT", true, 1));
        _columnsTbUser.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsTbUser.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsTbUser.put("role", new TableInfo.Column("role", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbUser = new TableInfo("tb_user", _columnsTbUser, _foreignKeysTbUser, _indicesTbUser);
        final TableInfo _existingTbUser = TableInfo.read(_db, "tb_user");
        if (! _infoTbUser.equals(_existingTbUser)) {
          throw new IllegalStateException("Migration didn't properly handle tb_user(cn.zalvotec.user.data.local.entiry.UserBean).\n"
                  + " Expected:\n" + _infoTbUser + "\n"
                  + " Found:\n" + _existingTbUser);
        }
      }
    }, "34ec621066f6dcbc1b5f588a9959265e", "5b0b0a0c2f5a4e3c8c1d9e7f6a1b2c3d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Naming tb_user here lets observers of that table re-query after each write.
    return new InvalidationTracker(this, "tb_user");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which this one
    // does not.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM shrink the file after the delete. SQLite cannot VACUUM inside a
      // transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // The fast path skips the lock once the DAO exists. Only the first callers synchronize.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
