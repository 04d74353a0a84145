/*
 * Room database for the agent and parent tables, kept as one process-wide instance tied to the
 * current account. getInstance builds a new instance whenever the requested account differs from
 * the last one, and each account gets its own file named after the account. The write helpers
 * queue DAO work on the disk I/O executor and return at once. The read helpers return LiveData
 * straight from the DAOs.
 */
package cn.zalvotec.device.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.zalvotec.base.mykvdb.KVDatabase;
import cn.zalvotec.base.utils.AppExecutors;

import java.util.List;

@Database(entities = {AgentBean.class, ParentBean.class},version = 1,exportSchema = false)
public abstract class AgentDatabase extends RoomDatabase{

    private final AppExecutors mExecutors = new AppExecutors();
    private static AgentDatabase sInstance;
    private static String sAccount = "";

    public abstract AgentDao agentDao();
    public abstract ParentDao parentDao();

    public static AgentDatabase getInstance(final Context context,final String account) {
        // The first check is unlocked so the common case needs no lock. The second check, inside
        // the lock, makes two threads asking for the same new account build only once. Going from
        // account "a" to "b" and back to "a" builds a fresh instance for "a_agent_data.db" rather
        // than reusing the earlier object. A null account never equals sAccount, so every such
        // call rebuilds, using "null_agent_data.db".
        if ((sInstance == null) || !sAccount.equals(account)) {
            synchronized (KVDatabase.class) {
                if ((sInstance == null) || !sAccount.equals(account)) {
                    // The application context is passed so the singleton keeps no reference to an
                    // Activity or other short-lived context.
                    sInstance = buildDatabase(context.getApplicationContext(), account);
                    sAccount = account;
                }
            }
        }
        return sInstance;
    }
    private static AgentDatabase buildDatabase(final Context appContext,final String account) {
        // Both callback overrides only call super, so they add no behaviour.
        return Room.databaseBuilder(appContext, AgentDatabase.class, account + "_agent_data.db")
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    // These helpers go through this instance, so after an account switch an old
    // reference reads and writes its own account's database.
    public LiveData<List<AgentBean>> getAgentList() {
        return agentDao().queryList();
    }

    public void insertAgentList(final List<AgentBean> list) {
        // Runs later on the disk executor, so the caller learns of completion only through the
        // refreshed LiveData.
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                agentDao().insertList(list);
            }
        });
    }

    public LiveData<List<ParentBean>> getParentList(){
        return parentDao().queryList();
    }

    public void insertParentList(final List<ParentBean> parentList){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                parentDao().insertList(parentList);
            }
        });
    }

    // Both deletes share one runnable but run in separate transactions, so an observer can see the
    // agent table emptied before the parent table.
    public void cleanTable(){
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                agentDao().deleteTable();
                parentDao().deleteTable();
            }
        });
    }
}
