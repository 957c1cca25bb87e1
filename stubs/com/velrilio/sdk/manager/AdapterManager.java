// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.manager;

import com.velrilio.sdk.custom.BaseAdAdapter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdapterManager {
    private static final AdapterManager instance = new AdapterManager();
    private final Set<BaseAdAdapter> adapters = new CopyOnWriteArraySet<>();

    public static AdapterManager getInstance() {
        return instance;
    }

    public void addAdapter(BaseAdAdapter adapter) {
        adapters.add(adapter);
    }

    public void removeAdapter(BaseAdAdapter adapter) {
        adapters.remove(adapter);
    }
}
