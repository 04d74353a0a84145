/*
 * Receives the granted permission names along with the builder that requested them.
 */
package com.zalvotec.appelectrocar.util.permission;

import java.util.List;

public interface OnPermissionsGrantedListener {
    void onPermissionsGranted(PermissionBuilder permissionBuilder, List<String> permissions);
}
