/*
 * Answers a component call with a new user map fragment bound to the User passed under
 * user_key_user, returned as the success result under map_key_user_fragment.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.map.ui.UserMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetUserMapFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        UserMapFragment userMapFragment = new UserMapFragment();
        // The cast fails with ClassCastException if the value under this key is not a User.
        User user = (User) cc.getParamItem("user_key_user");
        userMapFragment.setUser(user);
        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_user_fragment",userMapFragment));
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_user_map_fragment";
    }
}
