/*
 * Room access for the navigation path cache. It stores a batch, clears the whole table and
 * observes rows ordered by insertion.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ParentDao {

    /**
     * A new row with _id 0 gets a fresh id, so each insert appends.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<ParentBean> data);

    @Query("delete from tb_parent_data")
    int deleteTable();

    /**
     * Emits again on every change to the table.
     */
    @Query("select * from tb_parent_data order by _id")
    LiveData<List<ParentBean>> queryList();
}
