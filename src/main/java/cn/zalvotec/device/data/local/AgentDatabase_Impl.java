/*
 * Concrete Room database behind AgentDatabase. It supplies the open helper that creates, checks
 * and opens the schema, an invalidation tracker over the two tables, a clearAllTables that empties
 * them, and lazily created DAOs. A new file gets tb_agent_data, tb_parent_data and
 * room_master_table, which stores the identity hash also passed to RoomOpenHelper. onOpen keeps
 * the database handle and starts invalidation tracking before running builder callbacks, which is
 * what lets DAO LiveData queries refresh after writes.
 */
package cn.zalvotec.device.data.local;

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
public class AgentDatabase_Impl extends AgentDatabase {
  /**
   * volatile, so the unlocked read in agentDao sees a fully constructed DAO published by another
   * thread.
   */
  private volatile AgentDao _agentDao;

  private volatile ParentDao _parentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches version = 1 on the @Database annotation of AgentDatabase.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must agree with the TableInfo built in validateMigration; any
        // difference makes that check throw.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_agent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_parent_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `agentid` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"74b691dd06e7a895d79c59fe11d83de8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_agent_data`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_parent_data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added through the builder, such as the one in buildDatabase.
        // It may be null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and tracking started before callbacks run, so callbacks and later
        // DAO queries see a tracked, open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Builds the expected shape of each table and compares it with TableInfo.read from the file.
      // Column arguments are name, type, not-null and primary-key position, so _id is key position
      // 1 and the other columns 0. Any mismatch throws IllegalStateException showing the expected
      // and found schemas.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbAgentData = new HashMap<String, TableInfo.Column>(3);
        _columnsTbAgentData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbAgentData.put("agentid", new TableInfo.Column("agentid", "INTEGER", true, 0));
        _columnsTbAgentData.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbAgentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbAgentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbAgentData = new TableInfo("tb_agent_data", _columnsTbAgentData, _foreignKeysTbAgentData, _indicesTbAgentData);
        final TableInfo _existingTbAgentData = TableInfo.read(_db, "tb_agent_data");
        if (! _infoTbAgentData.equals(_existingTbAgentData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_agent_data(cn.zalvotec.device.data.local.AgentBean).\n"
                  + " Expected:\n" + _infoTbAgentData + "\n"
                  + " Found:\n" + _existingTbAgentData);
        }
        final HashMap<String, TableInfo.Column> _columnsTbParentData = new HashMap<String, TableInfo.Column>(2);
        _columnsTbParentData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbParentData.put("agentid", new TableInfo.Column("agentid", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbParentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbParentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbParentData = new TableInfo("tb_parent_data", _columnsTbParentData, _foreignKeysTbParentData, _indicesTbParentData);
        final TableInfo _existingTbParentData = TableInfo.read(_db, "tb_parent_data");
        if (! _infoTbParentData.equals(_existingTbParentData)) {
          throw new IllegalStateException("Migration didn't properly handle tb_parent_data(cn.zalvotec.device.data.local.ParentBean).\n"
                  + " Expected:\n" + _infoTbParentData + "\n"
                  + " Found:\n" + _existingTbParentData);
        }
      }
    }, "74b691dd06e7a895d79c59fe11d83de8", "ae283d3112682c05249b45733fbf2f75");
    // Reuses the configured file name, the account-based name from buildDatabase, and routes open
    // and create events to _openHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to these two table names are tracked, and each DAO observer listens to one of
    // them.
    return new InvalidationTracker(this, "tb_agent_data","tb_parent_data");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, so callers must run this on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_agent_data`");
      _db.execSQL("DELETE FROM `tb_parent_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the transaction ends. VACUUM is skipped while an outer
      // transaction is still open, because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AgentDao agentDao() {
    // Double-checked lazy creation: the fast path skips the lock, and the locked check makes sure
    // only one AgentDao_Impl is made per database instance.
    if (_agentDao != null) {
      return _agentDao;
    } else {
      synchronized(this) {
        if(_agentDao == null) {
          _agentDao = new AgentDao_Impl(this);
        }
        return _agentDao;
      }
    }
  }

  @Override
  public ParentDao parentDao() {
    // Same lazy pattern as agentDao, guarded by the same monitor, giving one ParentDao_Impl per
    // database.
    if (_parentDao != null) {
      return _parentDao;
    } else {
      synchronized(this) {
        if(_parentDao == null) {
          _parentDao = new ParentDao_Impl(this);
        }
        return _parentDao;
      }
    }
  }
}
