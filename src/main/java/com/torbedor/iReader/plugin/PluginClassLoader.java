package com.torbedor.iReader.plugin;

/** The class loader of a loaded plugin's dex. */
public class PluginClassLoader extends ClassLoader {

    public PluginClassLoader(ClassLoader parent) {
        super(parent);
    }
}
