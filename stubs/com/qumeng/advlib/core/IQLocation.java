/* Stand-in for the Qumeng ad SDK's location value (com.qumeng.advlib.core.IQLocation): the app never hands one over. */
package com.qumeng.advlib.core;

public interface IQLocation {
}
