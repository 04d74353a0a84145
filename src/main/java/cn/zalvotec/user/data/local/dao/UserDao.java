/*
 * Room access to tb_user: an insert replaces any row clashing on a key, a delete returns how many
 * rows it removed, and both reads return every row, once as LiveData that Room refreshes on table
 * changes, once as a plain list.
 */
package cn.zalvotec.user.data.local.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.List;

@Dao
public interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserBean user);

    @Delete
    int deleteUser(UserBean user);

    @Query("select * from tb_user")
    LiveData<List<UserBean>> queryUserList();

    @Query("select * from tb_user")
    List<UserBean> getUesrs();
}
