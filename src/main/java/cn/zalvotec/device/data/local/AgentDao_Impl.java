/*
 * Implements AgentDao for the tb_agent_data table on top of Room. It offers a batch insert that
 * replaces rows on key conflict, a delete of every row, and a query returned as LiveData that
 * re-runs when the table changes. Insert and delete each run in their own transaction on the
 * shared RoomDatabase, using statements prepared in the constructor. Writes are reported through
 * the database's InvalidationTracker, so LiveData from queryList refreshes after insertList or
 * deleteTable commits.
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
public class AgentDao_Impl implements AgentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAgentBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public AgentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgentBean = new EntityInsertionAdapter<AgentBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so SQLite assigns a fresh autoincrement key. A
        // nonzero _id replaces the row with that key: two beans with _id 0 become two new rows,
        // while a bean with _id 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `tb_agent_data`(`_id`,`agentid`,`state`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgentBean value) {
        // Bind positions follow the column order in the INSERT: 1 is _id, 2 is agentid, 3 is
        // state.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.agentid);
        stmt.bindLong(3, value.state);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tb_agent_data";
        return _query;
      }
    };
  }

  /**
   * The whole list goes in as one transaction. If any row throws, endTransaction runs without
   * setTransactionSuccessful and every row from this call rolls back. An empty list commits
   * nothing.
   */
  @Override
  public void insertList(List<AgentBean> data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgentBean.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTable() {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, 0 for an already empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AgentBean>> queryList() {
    final String _sql = "select * from tb_agent_data order by _id";
    // The query has no bind arguments. It is released in finalize once the ComputableLiveData
    // wrapping it is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<AgentBean>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AgentBean> compute() {
        // The observer is made once, on the first compute, and stored in _observer. The tracker
        // holds it only weakly, so this field is what keeps it registered while the LiveData
        // lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_agent_data") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are looked up by name once per run, so the column order of select * does not
          // matter. A missing column throws.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfAgentid = _cursor.getColumnIndexOrThrow("agentid");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final List<AgentBean> _result = new ArrayList<AgentBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpAgentid;
            _tmpAgentid = _cursor.getInt(_cursorIndexOfAgentid);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            // AgentBean takes only agentid and state in its constructor, so _id is assigned to the
            // field afterwards.
            final AgentBean _item = new AgentBean(_tmpAgentid,_tmpState);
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
