package com.galribex.adapters;

import com.galribex.common.AdLog;
import com.galribex.config.Ration;
import com.galribex.natives.AdNativeManager;

import java.lang.ref.SoftReference;

/**
 * Created by reflection from the class registered for ration.type, so a subclass needs an
 * accessible no-arg constructor.
 */
public abstract class AdViewAdapter
{
    protected SoftReference<AdNativeManager> adNativeMgr;
    protected Ration ration;

    public static void handleNative(AdNativeManager adNativeManager, Ration ration)
    {
        Class adapterClass = adNativeManager.adNativeConfigManager.getAdapterClass(ration.type);
        if (adapterClass == null) {
            AdLog.logInfo("no adapter for type " + ration.type);
            // An unknown type or a failed construction moves on to the next ration instead of
            // throwing.
            adNativeManager.rotateThreadedPri();
            return;
        }
        AdViewAdapter adapter;
        try {
            adapter = (AdViewAdapter) adapterClass.newInstance();
        } catch (ReflectiveOperationException e) {
            AdLog.logError("cannot create adapter " + adapterClass.getName(), e);
            adNativeManager.rotateThreadedPri();
            return;
        }
        adapter.initAdapter(adNativeManager, ration);
        adapter.handle();
    }

    public void initAdapter(AdNativeManager adNativeManager, Ration ration)
    {
        // The SoftReference keeps the adapter from holding the manager alive. handle does nothing
        // once the manager has been collected.
        this.adNativeMgr = new SoftReference<AdNativeManager>(adNativeManager);
        this.ration = ration;
    }

    /**
     * The base version only reports the request.
     */
    public void handle()
    {
        AdNativeManager adNativeManager = adNativeMgr.get();
        if (adNativeManager != null)
            adNativeManager.notifyRequest(ration);
    }
}
