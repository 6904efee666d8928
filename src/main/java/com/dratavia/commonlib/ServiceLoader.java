/*
 * Process-wide registry that maps service names to implementation objects. The single instance is
 * created lazily with double-checked locking, and add and remove lock on it. Null names or
 * implementations are ignored, and adding under an existing name replaces the earlier object.
 */
package com.dratavia.commonlib;

import java.util.HashMap;

public class ServiceLoader {
    /**
     * volatile is what lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile ServiceLoader mInstance;
    private HashMap<String,Object> services = new HashMap<String,Object>();

    public static ServiceLoader getInstance(){
        if(mInstance==null){
            synchronized (ServiceLoader.class){
                if(mInstance==null){
                    mInstance=new ServiceLoader();
                }
            }
        }
        return mInstance;
    }

    //提供服务
    public synchronized void addService(String serviceName,Object serviceImpl){
        if(serviceName==null || serviceImpl==null) return;
        services.put(serviceName,serviceImpl);
    }

    //移除服务
    public synchronized void removeService(String serviceName){
        if(serviceName==null) return;
        services.remove(serviceName);
    }
}
