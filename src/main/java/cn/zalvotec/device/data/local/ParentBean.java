/*
 * Room row caching one step of the agent navigation path.
 */
package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 代理商导航路径缓存
 */
@Entity(tableName = "tb_parent_data")
public class ParentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;

    public ParentBean(int agentid) {
        this.agentid = agentid;
    }
}
