/*
 * Starts a one-shot device location lookup in two ways, each gated by an RxPermissions request.
 * getAmapLocation builds and configures an AMapLocationClient that reports to the caller's
 * AMapLocationListener; the returned client is configured here but not started. getLocation picks
 * an enabled platform LocationManager provider and hands a fix to a LocationListener. Neither
 * method returns a position itself: results arrive through the listener. In getLocation, a denied
 * permission or no enabled provider yields a Location at 0,0 passed to the listener.
 */
package com.allevio.module_common_business.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.widget.Toast

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.dratavia.basiclib.toast.ToastManager
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class LocationUtils {

    companion object{
        @SuppressLint("CheckResult")
        fun getAmapLocation(
            permissions: RxPermissions,
            context: Context,
            listener: AMapLocationListener,
            enableCache: Boolean
        ): AMapLocationClient? {
            var mLocationClient: AMapLocationClient? = null
            //初始化定位
            mLocationClient = AMapLocationClient(context)
            //初始化定位参数
            val mLocationOption = AMapLocationClientOption()
            //设置定位回调监听
            mLocationClient?.setLocationListener(listener)

            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Interval is in milliseconds.
            mLocationOption.interval = 100
            // One-shot mode: the client delivers a single result instead of periodic updates, and
            // isOnceLocationLatest asks for the freshest fix within that single request.
            mLocationOption.isOnceLocation = true
            mLocationOption.isOnceLocationLatest = true
            // When enableCache is true, a cached position may be returned instead of a fresh one.
            mLocationOption.isLocationCacheEnable = enableCache

            mLocationClient?.setLocationOption(mLocationOption)
            // RxPermissions emits true only if every requested permission is granted, so refusing
            // either fine or coarse location takes the denial branch.
            permissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { granted ->
                    if (!granted) {
                        mLocationClient = null
                        // On denial, an error toast asks the user to enable location under
                        // permission management.
                        ToastManager.getInstance(context).showToast("定位权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
                    }
                }
            return mLocationClient
        }



        /**
         * Asks only for fine location. Reports the last known fix at once when one exists,
         * otherwise registers the listener for live updates.
         */
        @SuppressLint("CheckResult", "MissingPermission")
        fun getLocation(permissions: RxPermissions, context: Context, listener: LocationListener) {
            //获取地理位置管理器
            permissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(Consumer { granted ->
                    if (granted) {
                        // The manager is looked up only after permission is granted, inside the
                        // callback.
                        val locationManager = context
                            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        //获取所有可用的位置提供器
                        val providers = locationManager.getProviders(true)
                        //如果是可用的
                        val locationProvider: String = when {
                            // Provider priority is network, then GPS, then passive. Passive only
                            // reports fixes that other apps have requested.
                            providers.contains(LocationManager.NETWORK_PROVIDER) -> {
                                LocationManager.NETWORK_PROVIDER
                            }
                            providers.contains(LocationManager.GPS_PROVIDER) -> {
                                LocationManager.GPS_PROVIDER
                            }
                            providers.contains(LocationManager.PASSIVE_PROVIDER) -> {
                                LocationManager.PASSIVE_PROVIDER
                            }
                            else -> {
                                // No enabled provider: show a toast, report a 0,0 Location so the
                                // listener still gets a callback, then leave the Consumer early.
                                Toast.makeText(context, "没有可用的位置提供器", Toast.LENGTH_SHORT).show()
                                val mLocation = Location("")
                                mLocation.longitude = 0.0
                                mLocation.latitude = 0.0
                                listener.onLocationChanged(mLocation)
                                return@Consumer
                            }
                        }
                        // A cached fix gives an immediate answer. For example, if the network
                        // provider already holds a position, it goes straight to onLocationChanged
                        // with no update request.
                        val location = locationManager.getLastKnownLocation(locationProvider)
                        //如果不为空,显示地理位置经纬度
                        if (location != null) {
                            listener.onLocationChanged(location)
                        } else {
                            // With no cached fix, updates come from the chosen provider at most
                            // every 3000 ms, with a minimum distance of 0, so any movement counts.
                            locationManager
                                .requestLocationUpdates(locationProvider, 3000, 0f, listener)
                        }
                    } else {
                        // The denied path mirrors the no-provider path: 0,0 goes to the listener
                        // before the error toast.
                        val mLocation = Location("")
                        mLocation.longitude = 0.0
                        mLocation.latitude = 0.0
                        listener.onLocationChanged(mLocation)
                        ToastManager.getInstance(context).showToast("定位权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
                    }
                })
        }


    }
}
