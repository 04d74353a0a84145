/*
 * Room entity for table tb_user, keyed by account, holding the password, userId and role strings
 * saved for each login.
 */
package cn.zalvotec.user.data.local.entiry;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "tb_user")
public class UserBean {
    @NonNull
    @PrimaryKey
    public String account;
    public String password;
    public String userId;
    public String role;

    public UserBean(@NonNull String account, String password, String userId, String role) {
        // Upper-casing makes "abc" and "ABC" the same primary key. A null account throws here.
        this.account = account.toUpperCase();
        this.password = password;
        this.userId = userId;
        this.role = role;
    }
}
