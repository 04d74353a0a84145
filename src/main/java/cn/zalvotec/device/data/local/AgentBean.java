/*
 * Room row caching one entry of the agent list together with its expand state.
 */
package cn.zalvotec.device.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 代理商列表缓存：显示的代理及其展开状态
 */
@Entity(tableName = "tb_agent_data")
public class AgentBean {
    @PrimaryKey(autoGenerate = true)
    public int _id;
    public int agentid;
    public int state;

    public AgentBean(int agentid, int state) {
        this.agentid = agentid;
        this.state = state;
    }
}
