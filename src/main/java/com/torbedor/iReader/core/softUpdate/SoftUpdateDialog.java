/*
 * Contract letting callers close any update dialog through one method.
 */
package com.torbedor.iReader.core.softUpdate;

public interface SoftUpdateDialog {

    /**
     * 关闭弹窗
     */
    void closeDialog();
}
