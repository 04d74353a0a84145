/*
 * Keeps one Room database, rebuilt when called with a different Application, and passes reads and
 * inserts straight to its DAO.
 */
package cn.zalvotec.user.data.local;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.zalvotec.user.data.local.dao.UserDao;
import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.List;

/**
 * 登录过的账号（tb_user），查询和写入需在子线程
 */
@Database(entities = {UserBean.class}, version = 1, exportSchema = false)
public abstract class UserDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "yuntu_user.db";
    private static Context sAppContext;
    private static UserDatabase sInstance;

    // synchronized so two threads cannot each build a database. The Application is compared by
    // identity, so in one process it is normally built once.
    public static synchronized UserDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // 每个 Application 一个实例
        if (sInstance == null || sAppContext != app) {
            // Room's builder finds and instantiates UserDatabase_Impl by its name at run time.
            sInstance = Room.databaseBuilder(app, UserDatabase.class, DATABASE_NAME).build();
            sAppContext = app;
        }
        return sInstance;
    }

    public abstract UserDao userDao();

    public List<UserBean> getUsers() {
        return userDao().getUesrs();
    }

    public void insertUser(UserBean userBean) {
        userDao().insertUser(userBean);
    }
}
