/*
 * Opens the SQLite file named by NAME and owns the accountdb schema, where each row stores
 * account, password, userId, role and language under an autoincrement _id.
 */
package cn.zalvotec.user.data.local.olddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDB extends SQLiteOpenHelper {
    
    public static final String NAME ="user";
    public AccountDB(Context context){
        // 3 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on an existing
        // database.
        super(context,NAME,null,3);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table accountdb(" +
                "_id integer primary key autoincrement, " +
                "account varchar(20) not null, "+
                "password varchar(20) not null, "+
                "userId varchar(20) not null, "+
                "role varchar(20) not null, "+
                "language varchar(20) not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, so every stored account is lost on a
        // version change.
        sqLiteDatabase.execSQL("drop table accountdb");
        onCreate(sqLiteDatabase);
    }
}
