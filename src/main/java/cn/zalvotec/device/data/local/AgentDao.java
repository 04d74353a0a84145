/*
 * Room access for the agent list cache. The list is stored as a batch, cleared whole and observed
 * in insertion order.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AgentDao {

    /**
     * A new row with _id 0 gets a fresh id, so each insert appends.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<AgentBean> data);

    /**
     * Returns the number of rows removed.
     */
    @Query("delete from tb_agent_data")
    int deleteTable();

    /**
     * Emits again on every change to the table.
     */
    @Query("select * from tb_agent_data order by _id")
    LiveData<List<AgentBean>> queryList();
}
