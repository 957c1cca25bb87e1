/* Stand-in for the native engine's layout core (see UICore, which does the paging). */
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.UICore;

public class LayoutCore extends UICore {
}
