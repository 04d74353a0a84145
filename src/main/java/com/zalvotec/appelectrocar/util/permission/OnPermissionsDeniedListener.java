/*
 * Receives the denied permission names along with the builder that requested them.
 */
package com.zalvotec.appelectrocar.util.permission;

import java.util.List;

public interface OnPermissionsDeniedListener {
    void onPermissionsDenied(PermissionBuilder permissionBuilder, List<String> permissions);
}
