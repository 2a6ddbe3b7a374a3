// Stand-in for the payment form SDK's PrivonorObject: a registry that hands out ids for
// objects so they can travel through an Intent as a long.
package com.privonor.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class PrivonorObject {

    private static long sNextId = 1;
    private static final Map<Long, Object> sObjects = new HashMap<Long, Object>();

    public static synchronized long registerObject(Object o) {
        long id = sNextId++;
        sObjects.put(id, o);
        return id;
    }

    public static synchronized Object getRegisteredObject(long id) {
        return sObjects.get(id);
    }
}
