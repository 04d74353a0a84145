/* Stand-in for the CC component framework's IComponentCallback (CC's build-time register plugin is replaced by the ServiceLoader list). */
package com.billy.cc.core.component;

public interface IComponentCallback {

    void onResult(CC cc, CCResult result);
}
