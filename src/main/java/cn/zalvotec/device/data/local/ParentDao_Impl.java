/*
 * Implements ParentDao for tb_parent_data on Room, mirroring the agent DAO but with only _id and
 * agentid columns. insertList and deleteTable each wrap their statement in a transaction on the
 * shared database. queryList returns LiveData that recomputes after either write commits, because
 * the tracker reports changes to this table.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ParentDao_Impl implements ParentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfParentBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public ParentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParentBean = new EntityInsertionAdapter<ParentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes an _id of 0 insert as a new autoincrement row. Any other _id replaces
        // the existing row with that key, so reinserting a bean read back with _id 3 overwrites
        // row 3.
        return "INSERT OR REPLACE INTO `tb_parent_data`(`_id`,`agentid`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParentBean value) {
        // Position 1 is _id and position 2 is agentid, in the same order as the column list in the
        // INSERT.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_parent_data";
        return _query;
      }
    };
  }

  /**
   * A failure on any bean rolls back every row of this call, because setTransactionSuccessful is
   * only reached after all inserts succeed.
   */
  @Override
  public void insertList(List<ParentBean> data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfParentBean.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTable() {
    // Acquired outside and released inside finally, so the shared statement goes back to its pool
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is returned to the caller; cleanTable in AgentDatabase ignores
      // it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ParentBean>> queryList() {
    final String _sql = "select * from tb_parent_data order by _id";
    // A zero-argument query object, released when the ComputableLiveData holding it is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ParentBean>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ParentBean> compute() {
        // Registration happens once, on the first compute. _observer keeps the weakly held
        // observer reachable for the life of this LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_parent_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute opens a new cursor; the finally closes it even if a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
          final List<ParentBean> _result = new ArrayList<ParentBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpAgentid;
            _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
            // ParentBean's constructor takes only agentid; _id is filled in directly after
            // construction.
            final ParentBean _item = new ParentBean(_tmpAgentid);
            _item._id = _cursor.getInt(_cursorIndexOfId);
            _result.add(_item);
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
