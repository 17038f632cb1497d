/*
 * Starts and binds CmdService for an activity, keeping one ServiceBinder per wrapped context in a
 * static map and the connected service in a static field. bindToService returns a ServiceToken
 * that unbindFromService later uses to find and release that binding; the shared service reference
 * is cleared once the map empties or the connection drops.
 */
package com.admob.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.audio.util.MediaSettings;

import java.util.HashMap;

public class ServiceUtils {

    public static CmdService sService;
    public static final HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /**
     * Uses the parent activity when this one is embedded, starts the service with the encoding
     * extra before binding with no flags, and returns null if binding fails.
     */
    public static ServiceToken bindToService(final Activity context, final ServiceConnection callback, int encoding) {         Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        final ContextWrapper cw = new ContextWrapper(realActivity);
        cw.startService(new Intent(cw, CmdService.class).putExtra(MediaSettings.processTypeKey, encoding));
        final ServiceBinder sb = new ServiceBinder(callback);
        if (!cw.bindService((new Intent()).setClass(cw, CmdService.class), sb, 0)) {
            return null;
        }
        sConnectionMap.put(cw, sb);

        return new ServiceToken(cw);
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper cw = token.mWrappedContext;
        // A token that was already unbound, or never registered, finds nothing and returns
        // quietly.
        final ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            return;
        }
        cw.unbindService(sb);
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    public static class ServiceBinder implements ServiceConnection {
        public final ServiceConnection mCallback;

        public ServiceBinder(final ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The binder must be CmdService's LocalBinder; any other binder makes this cast throw.
            sService = ((CmdService.LocalBinder) service).getService();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sService = null;
        }
    }

    public static class ServiceToken {
        public final ContextWrapper mWrappedContext;

        /**
         * Constructor
         * 
         * @param context The {@link ContextWrapper} to use
         */
        public ServiceToken(final ContextWrapper context) {
            mWrappedContext = context;
        }
    }

}
