package com.torbedor.iReader.ui.window;

/** Hears that the pendant dialog is about to go, and whether it shrank into the pendant. */
public interface ITransformDialogDismiss {
    void beforeDismiss(boolean toPendant);
}
