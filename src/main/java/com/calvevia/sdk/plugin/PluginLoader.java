/*
 * Lazily creates the single channel plugin named by the channel configuration and hands the same
 * object to every later caller. The class must implement PluginProtocol and have an accessible
 * no-argument constructor. A missing class, a wrong type or a failed instantiation logs an error
 * and ends the process.
 */
package com.calvevia.sdk.plugin;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.log.Logger;

/**
 * 插件加载器
 */
public final class PluginLoader {
    /**
     * Public and non-final, so it can be assigned directly. getPlugin builds a new one only while
     * it is null.
     */
    public static PluginProtocol plugin;

    //获取插件对象
    public static synchronized PluginProtocol getPlugin() {
        if (plugin == null) {
            try {
                Class<PluginProtocol> pluginIn = PluginProtocol.class;
                Class<?> pluginType = Class.forName(Configurationer.getChannelConf().getChannelplugin());
                // isAssignableFrom accepts the interface's implementors and subtypes, so any other
                // class stops the process before it is instantiated.
                if (!pluginIn.isAssignableFrom(pluginType)) {
                    Logger.dev().e("fatal exception:init faild,plugin is not the required type");
                    System.exit(1);
                }
                plugin = (PluginProtocol) pluginType.newInstance();

            } catch (ClassNotFoundException e) {
                Logger.dev().e("fatal exception:can not instance plugin,please check the plugin name or channel plugin");
                e.printStackTrace();
                System.exit(1);
            } catch (IllegalAccessException e) {
                Logger.dev().e("fatal exception:can not instance plugin");
                e.printStackTrace();
                System.exit(1);
            } catch (InstantiationException e) {
                Logger.dev().e("fatal exception:can not instance plugin");
                e.printStackTrace();
                System.exit(1);

            }
        }
        return plugin;
    }


}
