/*
 * Room access methods for the network reply cache table.
 */
package cn.zalvotec.base.mykvdb;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

@Dao
public interface KVDao {

    /**
     * REPLACE overwrites an existing row with the same vkey, so re-storing a reply also refreshes
     * its timestamp.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertKV(KVBean kvBean);

    /**
     * Matches the row by its primary key and returns how many rows were deleted, which is 0 or 1.
     */
    @Delete
    int deleteKV(KVBean kvBean);

    @Query("delete from tb_net_data where vkey=(:vkeys)")
    int deleteKV(String vkeys);

    /**
     * Returns null when no row has this key.
     */
    @Query("select vkey,vvalue,timeStamp from tb_net_data where vkey=(:vkey)")
    KVBean queryKV(String vkey);

    /**
     * Observable variant. It emits again whenever the row changes.
     */
    @Query("select vkey,vvalue,timeStamp from tb_net_data where vkey=(:vkey)")
    LiveData<KVBean> queryKVL(String vkey);
}
