/*
 * Concrete KVDatabase that Room creates. It describes the tb_net_data schema, creates or validates
 * that table when the file opens, and hands out one KVDao_Impl per database object. RoomOpenHelper
 * uses the delegate to create tables on first open and to check the schema after a migration. On
 * every open it stores the live connection and starts invalidation tracking before user callbacks
 * run. clearAllTables empties the table and then compacts the file.
 */
package cn.zalvotec.base.mykvdb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class KVDatabase_Impl extends KVDatabase {
  /**
   * volatile so that the double-checked creation in userDao publishes a fully built DAO to other
   * threads.
   */
  private volatile KVDao kVDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the version in KVDatabase's @Database annotation. The identity
    // hash written by createAllTables is also passed below, and RoomOpenHelper checks the stored
    // value against it when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // vkey is TEXT NOT NULL and the primary key, which is what lets the DAO's INSERT OR
        // REPLACE overwrite by key. vvalue may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_net_data` (`vkey` TEXT NOT NULL, `vvalue` TEXT, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`vkey`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e8712bc1b4d8747a359f331ffc16d404\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_net_data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the callbacks added with addCallback, including the one from
        // KVDatabase.buildDatabase.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker initialised before the callbacks run, so a callback can
        // already query the database.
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
        // Expected shape of each column: name, type, not-null flag and primary key position (1 for
        // vkey, 0 for the others). The table has no foreign keys and no indices. Any difference
        // from the table actually in the file throws.
        final HashMap<String, TableInfo.Column> _columnsTbNetData = new HashMap<String, TableInfo.Column>(3);
        _columnsTbNetData.put("vkey", new TableInfo.Column("vkey", "TEXT", true, 1));
        _columnsTbNetData.put("vvalue", new TableInfo.Column("vvalue", "TEXT", false, 0));
        _columnsTbNetData.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbNetData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbNetData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbNetData = new TableInfo("tb_net_data", _columnsTbNetData, _foreignKeysTbNetData, _indicesTbNetData);
        final TableInfo _existingTbNetData = TableInfo.read(_db, "tb_net_data");
        if (! _infoTbNetData.equals(_existingTbNetData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_net_data(cn.zalvotec.base.mykvdb.KVBean).\n"
                  + " Expected:\n" + _infoTbNetData + "\n"
                  + " Found:\n" + _existingTbNetData);
        }
      }
    }, "e8712bc1b4d8747a359f331ffc16d404", "3750cac338db0b8a3d8573accb4e1fb7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only tb_net_data is tracked, the table that queryKVL's observer watches.
    return new InvalidationTracker(this, "tb_net_data");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the work below runs synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_net_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, because SQLite refuses VACUUM
      // inside a transaction. The inTransaction check skips VACUUM while a caller still holds an
      // outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KVDao userDao() {
    // Once the DAO exists it is returned without locking. The synchronized block creates it at
    // most once per database object.
    if (kVDao != null) {
      return kVDao;
    } else {
      synchronized(this) {
        if(kVDao == null) {
          kVDao = new KVDao_Impl(this);
        }
        return kVDao;
      }
    }
  }
}
