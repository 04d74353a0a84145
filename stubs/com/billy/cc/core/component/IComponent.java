/* Stand-in for the CC component framework's IComponent (CC's build-time register plugin is replaced by the ServiceLoader list). */
package com.billy.cc.core.component;

public interface IComponent {

    String getName();

    /** false: the result was already sent with CC.sendCCResult; true: it will be sent later. */
    boolean onCall(CC cc);
}
