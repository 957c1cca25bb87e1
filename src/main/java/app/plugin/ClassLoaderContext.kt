/*
 * Wraps a context and returns, through getClassLoader, the class loader captured from it at
 * construction.
 */
package app.plugin

import android.content.Context
import android.content.ContextWrapper

class ClassLoaderContext(context: Context) : ContextWrapper(context) {
    private var classLoader: ClassLoader?

    init {
        classLoader = context.classLoader
    }

    override fun getClassLoader(): ClassLoader? {
        return classLoader
    }

}
