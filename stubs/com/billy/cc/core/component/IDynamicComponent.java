/* Stand-in for the CC component framework's IDynamicComponent (CC's build-time register plugin is replaced by the ServiceLoader list): registered at run time with CC.registerComponent. */
package com.billy.cc.core.component;

public interface IDynamicComponent extends IComponent {
}
