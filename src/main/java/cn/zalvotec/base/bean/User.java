/*
 * Carries an account with its password, role and ID strings, and can be stored or sent through
 * Java serialization. ExtraData nests a second User.
 */
package cn.zalvotec.base.bean;

import cn.zalvotec.base.base.BaseModel;

import java.io.Serializable;

public class User  extends BaseModel implements Serializable{
    public User()
    {

    }
    /**
     * The two-argument form leaves Role, AgentID, UserId and ExtraData null.
     */
    public User(String account,String pswd)
    {
        this.Account=account;
        this.password=pswd;
    }
    public User(String account,String pswd,String Role,String AgentID,String UserId){
        this.Account=account;
        this.password=pswd;
        this.Role=Role;
        this.AgentID=AgentID;
        this.UserId=UserId;
    }
    public String Account   ;
    public String Role    ;
    public String AgentID ;   //代理商ID
    public String UserId;
    public String password;
    public User ExtraData;//查询用户的返回数据

}
