// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.manager;

import com.velrilio.sdk.strategy.AdStrategy;

public class AdapterClassResolver {
    /** The strategy's adapter class when it is on the class path, else null. */
    public static String getAdapterClassName(AdStrategy strategy) {
        String name = strategy == null ? null : strategy.getAdapterClass();
        try {
            return name == null ? null : Class.forName(name).getName();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
