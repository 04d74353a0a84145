/*
 * Implements UserDao for the tb_user table on Room's RoomDatabase. Inserts replace any row with
 * the same primary key, and deletes match on account. Two reads map every row into UserBean
 * objects: one returns a list at once, the other returns LiveData. The two statement adapters are
 * built once in the constructor and reused by the write methods, each of which wraps its call in a
 * transaction on __db. The LiveData read registers an invalidation observer on tb_user on its
 * first compute, so later writes to that table make it re-run and emit a fresh list.
 */
package cn.zalvotec.user.data.local.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserBean;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Columns are bound by position 1 to 4 in the order named in the INSERT. A null field is bound
    // as SQL NULL rather than passed to bindString, which does not accept null.
    this.__insertionAdapterOfUserBean = new EntityInsertionAdapter<UserBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes inserting an existing account overwrite that row instead of failing on
        // the primary key.
        return "INSERT OR REPLACE INTO `tb_user`(`account`,`password`,`userId`,`role`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBean value) {
        if (value.account == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.account);
        }
        if (value.password == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.password);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.role == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.role);
        }
      }
    };
    // Deletion keys only on account, the primary key, so the other fields of the passed UserBean
    // play no part in which row is removed.
    this.__deletionAdapterOfUserBean = new EntityDeletionOrUpdateAdapter<UserBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_user` WHERE `account` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBean value) {
        if (value.account == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.account);
        }
      }
    };
  }

  @Override
  public void insertUser(UserBean user) {
    // The transaction makes the insert all-or-nothing. If insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserBean.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteUser(UserBean user) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUserBean.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public LiveData<List<UserBean>> queryUserList() {
    final String _sql = "select * from tb_user";
    // This one _statement serves every recompute of the LiveData. It is released only when the
    // ComputableLiveData is finalized, not after each query as in getUesrs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return (new ComputableLiveData<List<UserBean>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UserBean> compute() {
        // The observer is created lazily on the first compute and registered weakly, so the
        // tracker does not by itself keep this LiveData reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_user") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
                // Marks the data stale, and ComputableLiveData then runs compute again and posts
                // the new list.
                invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name once per query; getColumnIndexOrThrow fails at
          // once if a column is absent.
          final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          // Presized to the row count. An empty table yields an empty list, never null.
          final List<UserBean> _result = new ArrayList<UserBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserBean _item;
            final String _tmpAccount;
            _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            // The account passes through UserBean's constructor, which upper-cases it, so returned
            // accounts are upper-case even if a row was stored otherwise.
            _item = new UserBean(_tmpAccount,_tmpPassword,_tmpUserId,_tmpRole);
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
    }).getLiveData();
  }

  @Override
  public List<UserBean> getUesrs() {
    final String _sql = "select * from tb_user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final List<UserBean> _result = new ArrayList<UserBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserBean _item;
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _item = new UserBean(_tmpAccount,_tmpPassword,_tmpUserId,_tmpRole);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
