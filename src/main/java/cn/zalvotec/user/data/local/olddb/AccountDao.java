/*
 * Reads and writes the accountdb table of AccountDB, where an account is paired with a language.
 * Every method opens the writable database through the helper and closes it before returning, so
 * no connection is kept between calls. insert uses isExist and delete to replace an account that
 * is already stored. getAllAccount maps the rows of one language into UserBean objects.
 */
package cn.zalvotec.user.data.local.olddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;

public class AccountDao {

    private static final String TABLE_NAME = "accountdb";
    private AccountDB accountDB;

    public AccountDao(Context context) {
        accountDB = new AccountDB(context);
    }

    /**
     * 插入新账号
     */
    public void insert(String account, String password,String language,String userId,String role) {
        if (isExist(account,language) == false){
            SQLiteDatabase db = accountDB.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("password", password);
            values.put("userId", userId);
            values.put("role", role);
            values.put("language", language);

            // A null argument breaks the table's NOT NULL columns, and db.insert then returns -1
            // instead of adding the row.
            db.insert(TABLE_NAME, null, values);
            db.close();
        } else {
            //当前账号存在，需要先删除原来账号，更新新密码
            delete(account);
            // delete matches on account alone, so it also removes that account's rows under other
            // languages. After it, this check is normally false and the new row is written.
            if (isExist(account,language) == false){
                SQLiteDatabase db = accountDB.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("password", password);
                values.put("userId", userId);
                values.put("role", role);
                values.put("language", language);

                db.insert(TABLE_NAME, null, values);
                db.close();
            }
        }
    }

    /**
     * 删除账号
     */
    public void delete(String account) {
        SQLiteDatabase db = accountDB.getWritableDatabase();

        db.delete(TABLE_NAME, "account=?", new String[]{account});

        db.close();
    }

    /**
     * 更新密码
     */
    public void update(String account, String newPwd,String language) {
        SQLiteDatabase db = accountDB.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("password", newPwd);

        // Only the password changes, and only in the row matching both account and language. With
        // no match, nothing is updated.
        db.update(TABLE_NAME, values, "account=? and language=?", new String[]{account,language});

        db.close();
    }

    /**
     * 判断该语言下账号是否存在
     */
    public boolean isExist(String account,String language) {
        SQLiteDatabase db = accountDB.getWritableDatabase();

        Cursor c = null;
        boolean exist = false;
        try {
            c = db.rawQuery("select * from accountdb where language=? and account=?",
                    new String[]{language,account});
            // A match exists when at least one row has both the given language and account.
            if (c.moveToNext()) {
                exist = true;
            } else {
                exist = false;
            }
        } catch (Exception e) {
            // A failed query is logged, and the method then reports false.
            e.printStackTrace();
        }
        if (c != null) {
            c.close();
        }

        db.close();
        return exist;
    }

    /***
     * 删除整张表
     *
     */
    public void deleteTable() {
        SQLiteDatabase db = accountDB.getWritableDatabase();

        try {
            // A missing table makes execSQL throw SQLException, which is logged rather than passed
            // on. After a drop, accountdb stays absent until onCreate runs again, which
            // SQLiteOpenHelper does only for a new database file.
            db.execSQL("DROP TABLE " + TABLE_NAME + ";");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        db.close();
    }

    /***
     * 查询该语言下的所有账号
     */
    public ArrayList<UserBean> getAllAccount (String language) {
        ArrayList<UserBean> accountList = new ArrayList<>();
        SQLiteDatabase db = accountDB.getWritableDatabase();

        // Rows of other languages are skipped. Each account is upper-cased by UserBean's
        // constructor, so returned accounts may differ in case from the stored ones.
        Cursor cursor = db.rawQuery("select * from accountdb where language=?",new String[]{language});
        while(cursor.moveToNext()){
            String account = cursor.getString(cursor.getColumnIndex("account"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String userId = cursor.getString(cursor.getColumnIndex("userId"));
            String role = cursor.getString(cursor.getColumnIndex("role"));

            UserBean accountBean = new UserBean(account,password,userId,role);
            accountList.add(accountBean);
        }
        cursor.close();
        db.close();

        return accountList;
    }
}
