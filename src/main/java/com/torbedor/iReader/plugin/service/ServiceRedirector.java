package com.torbedor.iReader.plugin.service;

import android.content.Context;
import android.content.Intent;

/** Points a service intent of a plugin at the host's service; host intents pass unchanged. */
public class ServiceRedirector {

    public static Intent redirect(Context context, Intent intent) {
        if (intent != null && intent.getComponent() != null && !intent.getComponent().getPackageName().equals(context.getPackageName())) {
            intent.setClassName(context.getPackageName(), intent.getComponent().getClassName());
        }
        return intent;
    }
}
