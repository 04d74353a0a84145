/*
 * Room row for the network reply cache, holding a key, the raw reply text and the time it was
 * written.
 */
package cn.zalvotec.base.mykvdb;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 网络缓存：键、应答、写入时间（毫秒）
 */
@Entity(tableName = "tb_net_data")
public class KVBean {
    /**
     * Being the primary key, vkey keeps at most one row per request key, so storing again under
     * the same key overwrites the row.
     */
    @PrimaryKey
    @NonNull
    private String vkey;
    private String vvalue;
    /**
     * Milliseconds since the epoch. Cache readers compare it with the current time to decide
     * whether the row is still fresh.
     */
    private long timeStamp;

    public KVBean(@NonNull String vkey, String vvalue, long timeStamp) {
        this.vkey = vkey;
        this.vvalue = vvalue;
        this.timeStamp = timeStamp;
    }

    @NonNull
    public String getVkey() {
        return vkey;
    }

    public String getVvalue() {
        return vvalue;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
