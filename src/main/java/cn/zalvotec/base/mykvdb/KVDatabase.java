/*
 * Room database for the KVBean table, opened per account in a file named after the account with
 * "_net_data.db" appended. getInstance picks or builds the database for an account and makes it
 * the current one in sInstance. The instance methods then send every read and write to that
 * current database through userDao. Reads run on the calling thread and return the row. Inserts
 * and deletes are handed to the diskIO executor and return at once.
 */
package cn.zalvotec.base.mykvdb;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.zalvotec.base.utils.AppExecutors;

import java.util.HashMap;
import java.util.Map;

@Database(entities = {KVBean.class}, version = 1, exportSchema = false)
public abstract class KVDatabase extends RoomDatabase {
    // Each database object owns its own AppExecutors, used only by the write methods below.
    private final AppExecutors mExecutors = new AppExecutors();
    private static final String DATABASE_NAME = "yuntu_net";
    // Account of the database held in sInstance. Because sInstance starts null, the first
    // getInstance call always selects one.
    private static String sAccount = "";
    private static KVDatabase sInstance;
    // One open database per account, reused when the account comes back; none is closed, as
    // other threads may still be using it.
    private static final Map<String, KVDatabase> sInstances = new HashMap<>();


    public static KVDatabase getInstance(Context context, String account) {

        // Double-checked under the class lock. Asking for a different account switches sInstance
        // to that account's database, built on its first use.
        account = account == null ? DATABASE_NAME : account;
        if (sInstance == null || !sAccount.equals(account)) {
            synchronized (KVDatabase.class) {
                if (sInstance == null || !sAccount.equals(account)) {
                    account = account == null ? DATABASE_NAME : account;
                    KVDatabase db = sInstances.get(account);
                    if (db == null) {
                        // The application context is passed so the database does not keep a
                        // reference to the activity that first asked for it.
                        db = buildDatabase(context.getApplicationContext(), account);
                        sInstances.put(account, db);
                    }
                    sInstance = db;
                    sAccount = account;
                }
            }
        }
        if (sInstance == null || !sAccount.equals(account)) {
            synchronized (KVDatabase.class) {
                if (sInstance == null && sAccount.equals(account)) {
                    sInstance = buildDatabase(context.getApplicationContext(), account);
                    sAccount = account;
                }
            }
        }
        return sInstance;
    }



    private static KVDatabase buildDatabase(Context appContext, String account) {
        // The file name is the account followed by "_net_data.db". Both callbacks only defer to
        // the base class.
        return Room.databaseBuilder(appContext, KVDatabase.class, account
                        + "_net_data.db")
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

    public abstract KVDao userDao();

    public KVBean getKV(String vkey) {
        // Works on sInstance, the database that getInstance last selected, which is not
        // necessarily this object. The query runs on the calling thread.
        return sInstance.userDao().queryKV(vkey);
    }

    public LiveData<KVBean> getKVL(String vkey) {
        // The LiveData is bound to the database that is current at call time, and a later account
        // switch does not redirect it.
        return sInstance.userDao().queryKVL(vkey);
    }


    public void insertKV(final KVBean kvBean) {
        // Returns before the row is written. The task reads sInstance as it stands at the moment
        // the task runs.
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                sInstance.userDao().insertKV(kvBean);
            }
        });
    }

    public void deleteKV(final KVBean kvBean) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes by the bean's key on the executor. The DAO's count of removed rows is
                // dropped.
                sInstance.userDao().deleteKV(kvBean);
            }
        });
    }

    public void deleteKV(final String vkey) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Same as the bean form but keyed by the string, so a null key removes nothing.
                sInstance.userDao().deleteKV(vkey);
            }
        });

    }


}
