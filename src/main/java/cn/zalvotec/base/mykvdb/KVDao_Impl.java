/*
 * Implements KVDao over table tb_net_data, which stores a string value and a long timestamp under
 * a string key. Each insert and delete runs in its own transaction on the caller's thread. queryKV
 * returns one row or null. queryKVL wraps the same lookup in LiveData that re-runs whenever Room's
 * InvalidationTracker reports a change to the table. The insert adapter, the delete adapter and a
 * shared delete statement are built once in the constructor and reused by every call on this
 * object.
 */
package cn.zalvotec.base.mykvdb;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class KVDao_Impl implements KVDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfKVBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfKVBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteKV;

  public KVDao_Impl(RoomDatabase db) {
    this.db = db;
    // INSERT OR REPLACE means that inserting an existing vkey overwrites that row, because vkey is
    // the primary key. Null strings are bound as SQL NULL, and the timestamp is always bound as a
    // long.
    this.insertionAdapterOfKVBean = new EntityInsertionAdapter<KVBean>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_net_data`(`vkey`,`vvalue`,`timeStamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KVBean value) {
        if (value.getVkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVkey());
        }
        if (value.getVvalue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVvalue());
        }
        stmt.bindLong(3, value.getTimeStamp());
      }
    };
    // Deletes by key only, so vvalue and timeStamp of the passed bean are ignored.
    this.__deletionAdapterOfKVBean = new EntityDeletionOrUpdateAdapter<KVBean>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_net_data` WHERE `vkey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KVBean value) {
        if (value.getVkey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVkey());
        }
      }
    };
    // SharedSQLiteStatement hands out one compiled statement and reuses it between acquire and
    // release, so each caller must release it when done.
    this.__preparedStmtOfDeleteKV = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_net_data where vkey=(?)";
        return _query;
      }
    };
  }

  @Override
  public void insertKV(KVBean kvBean) {
    // setTransactionSuccessful is reached only if insert does not throw. Otherwise endTransaction
    // rolls the insert back and the exception propagates.
    db.beginTransaction();
    try {
      insertionAdapterOfKVBean.insert(kvBean);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int deleteKV(KVBean kvBean) {
    int _total = 0;
    db.beginTransaction();
    try {
      // handle returns the number of rows removed: 0 when no row had this key, 1 when one did.
      _total +=__deletionAdapterOfKVBean.handle(kvBean);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int deleteKV(String vkeys) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteKV.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null key binds NULL, and vkey=NULL never matches in SQL, so deleteKV(null) returns 0.
      if (vkeys == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, vkeys);
      }
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      // The statement is released after the transaction ends, whether the delete succeeded or
      // threw, so it is free for the next caller.
      __preparedStmtOfDeleteKV.release(_stmt);
    }
  }

  @Override
  public KVBean queryKV(String vkey) {
    final String _sql = "select vkey,vvalue,timeStamp from tb_net_data where vkey=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteKV, a null key finds no row, so the method returns null.
    if (vkey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vkey);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfVkey = _cursor.getColumnIndexOrThrow("vkey");
      final int _cursorIndexOfVvalue = _cursor.getColumnIndexOrThrow("vvalue");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final KVBean _result;
      // vkey is the primary key, so at most one row matches, and an empty cursor gives null. The
      // cursor and the query object are released in finally even when reading throws.
      if(_cursor.moveToFirst()) {
        final String _tmpVkey;
        _tmpVkey = _cursor.getString(_cursorIndexOfVkey);
        final String _tmpVvalue;
        _tmpVvalue = _cursor.getString(_cursorIndexOfVvalue);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _result = new KVBean(_tmpVkey,_tmpVvalue,_tmpTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<KVBean> queryKVL(String vkey) {
    final String _sql = "select vkey,vvalue,timeStamp from tb_net_data where vkey=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vkey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vkey);
    }
    // The statement is bound once here and reused by every recompute, so the key is fixed for the
    // life of this LiveData. It is released only in finalize.
    return new ComputableLiveData<KVBean>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected KVBean compute() {
        // The observer is registered on the first compute and only once. The weak registration
        // keeps the tracker from holding this LiveData alive. Any change to tb_net_data calls
        // invalidate, which runs compute again and posts the new row or null.
        if(_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_net_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfVkey = _cursor.getColumnIndexOrThrow("vkey");
          final int _cursorIndexOfVvalue = _cursor.getColumnIndexOrThrow("vvalue");
          final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
          final KVBean _result;
          if(_cursor.moveToFirst()) {
            final String _tmpVkey;
            _tmpVkey = _cursor.getString(_cursorIndexOfVkey);
            final String _tmpVvalue;
            _tmpVvalue = _cursor.getString(_cursorIndexOfVvalue);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _result = new KVBean(_tmpVkey,_tmpVvalue,_tmpTimeStamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
