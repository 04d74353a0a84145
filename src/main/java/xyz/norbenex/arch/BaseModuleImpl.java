/*
 * Resolves a module instance: itself when its class matches exactly, otherwise the implementation
 * from ModuleManager.
 */
package xyz.norbenex.arch;

public class BaseModuleImpl {
    public BaseModuleImpl() {
    }

    protected <T extends BaseModuleImpl> T getModule(Class<T> moduleClazz) {
        if (this.getClass().equals(moduleClazz))
            return (T) this;
        return ModuleManager.getImpl(moduleClazz);
    }
}
