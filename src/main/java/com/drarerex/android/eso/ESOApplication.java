/*
 * Sets up the whole application and keeps a two-way Messenger link to ESOService. On creation it
 * prepares local directories, the image loader, analytics and OpenUDID, then binds the service.
 * When the binding connects, it hands the service its own Messenger, tells registered listeners,
 * and asks for the configuration. Replies reach IncomingHandler, which stores a returned
 * configuration in preferences and forwards every message to the listeners. Other components share
 * this link through the listener methods and sendMessageToService.
 */
package com.drarerex.android.eso;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;
import com.drarerex.android.eso.util.LocalFileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.openudid.android.OpenUDID;

public class ESOApplication extends Application {

    /**
     * Receives the service's replies on the main thread; onServiceConnected sends it to the
     * service as the reply address.
     */
    private Messenger mInMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; sendMessageToService
     * checks it before sending.
     */
    private Messenger mOutMessenger;
    private List<ESOServiceListener> mServiceListeners = new ArrayList<ESOServiceListener>();

    private boolean mServiceBound;
    private boolean mServiceConnected;

    private GoogleAnalytics mGoogleAnalytics;
    private Tracker mGATracker;

    public interface ESOServiceListener {
        void onServiceConnected();
        void onServiceDisconnected();
        void onServiceMessageReceived(Message msg);
    }

    private static class IncomingHandler extends Handler {
        /**
         * The handler reaches the application only through this reference, and does nothing for a
         * message once it has been cleared.
         */
        private SoftReference<ESOApplication> mAppRef;

        public IncomingHandler(ESOApplication app) {
            mAppRef = new SoftReference<ESOApplication>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mAppRef.get() != null) {
                switch (msg.what) {
                    case ESOService.OUT_MSG_RETRIEVE_CONFIG_FINISHED:
                        // The service sent the current configuration
                        Bundle data = msg.getData();
                        if (data != null) {
                            // The stored value is read back from preferences under the "ESOConfig"
                            // group and the "eso_config" key.
                            ESOConfig esoConfig = (ESOConfig) data.get("eso_config");
                            Preferences.writeValue(mAppRef.get(), "ESOConfig", "eso_config", esoConfig);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every message code, including the configuration reply after it is
                // saved, so listeners see all service traffic.
                mAppRef.get().notifyServiceListeners(msg);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Directories come before the image loader, whose disc cache uses the images directory.
        initDirectories();
        initImageLoader();
        initGoogleAnalytics();
        // Binding is asynchronous; the connection and the first configuration request happen
        // later, in mConnection.
        initOpenUDID();
        doBindService();

        // Any stored value other than the text "true", in any letter case, gives false; a missing
        // value that reads as null becomes "null" and so disables the event.
        boolean acceptCookie = Boolean.valueOf(String.valueOf(Preferences.readValue(this, "ESOConfig", "accept_cookie")));
        if (acceptCookie) {
            // Valid only because initGoogleAnalytics has already run; before that the tracker is
            // null.
            getGoogleAnalyticsTracker().trackEvent("APP", "APP_STARTED", null, 0L);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void initDirectories() {
        LocalFileUtils.createDirectories(this);
    }

    public void initImageLoader() {
        // Priority is NORM_PRIORITY - 2 = 3. The memory cache is 1024*1024*2 = 2,097,152 bytes,
        // and disc entries expire after 60*60*24 = 86,400 s (24 hours); the disc cache takes its
        // maximum age in seconds. LIFO loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(1024*1024*2)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new LimitedAgeDiscCache(LocalFileUtils.getImagesDirectory(this), new Md5FileNameGenerator(), 60*60*24))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void initGoogleAnalytics() {
        mGoogleAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
        mGATracker = mGoogleAnalytics.getTracker("UA-XXXXXXXX-X");
        // Also makes this tracker the library's default, besides keeping it in mGATracker for
        // getGoogleAnalyticsTracker.
        mGoogleAnalytics.setDefaultTracker(mGATracker);
    }

    public void initOpenUDID() {
        OpenUDID.syncContext(getApplicationContext());
    }

    public void doBindService() {
        Intent intent = new Intent(this, ESOService.class);
        intent.putExtra("messenger", mOutMessenger);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mServiceBound = true;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mOutMessenger = new Messenger(service);
            mServiceConnected = true;

            // Register our messenger to the service to reply back
            Bundle data = new Bundle();
            data.putParcelable("messenger", mInMessenger);
            // The reply messenger is sent before the configuration request below, so the service
            // already has a reply address when that request comes in.
            Message msg = Message.obtain(null, ESOService.IN_MSG_SET_OUT_MESSENGER);
            msg.setData(data);
            try {
                mOutMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (mServiceListeners != null) {
                // A copy is iterated, so listeners may register or unregister inside these callbacks.
                for (ESOServiceListener listener : new ArrayList<ESOServiceListener>(mServiceListeners)) {
                    listener.onServiceConnected();
                }
            }

            // mOutMessenger is already set at this point, so this request is not dropped by
            // sendMessageToService.
            requestConfiguration();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mOutMessenger = null;
            mServiceConnected = false;
            if (mServiceListeners != null) {
                // This loop walks the live list, not a copy, so these callbacks must not register
                // or unregister listeners.
                for (ESOServiceListener listener : mServiceListeners) {
                    listener.onServiceDisconnected();
                }
            }
        }
    };

    public void doUnbindService() {
        if (mServiceBound) {
            unbindService(mConnection);
        }
    }

    /**
     * Messages sent while the service is not connected are silently dropped, and a failed send is
     * only logged, so callers get no sign that delivery failed.
     */
    public void sendMessageToService(Message msg) {
        if (mOutMessenger != null) {
            try {
                mOutMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void registerServiceListener(ESOServiceListener listener) {
        // Duplicates are checked with equals, so registering the same listener twice still gives
        // only one callback per event.
        if (mServiceListeners != null && !mServiceListeners.contains(listener)) {
            mServiceListeners.add(listener);
        }
    }

    public void unregisterServiceListener(ESOServiceListener listener) {
        if (mServiceListeners != null) {
            mServiceListeners.remove(listener);
        }
    }

    public void clearServiceListeners() {
        if (mServiceListeners != null) {
            mServiceListeners.clear();
        }
    }

    public void notifyServiceListeners(Message msg) {
        if (mServiceListeners != null) {
            // A snapshot lets a listener unregister itself while it handles a message.
            for (ESOServiceListener listener : new ArrayList<ESOServiceListener>(mServiceListeners)) {
                listener.onServiceMessageReceived(msg);
            }
        }
    }

    public void requestConfiguration() {
        // The answer comes back through IncomingHandler as OUT_MSG_RETRIEVE_CONFIG_FINISHED, with
        // the configuration in the "eso_config" entry.
        sendMessageToService(Message.obtain(null, ESOService.IN_MSG_RETRIEVE_CONFIG));
    }

    public boolean isServiceConnected() {
        // True from onServiceConnected until onServiceDisconnected; binding alone does not set it.
        return mServiceConnected;
    }

    public GoogleAnalytics getGoogleAnalytics() {
        return mGoogleAnalytics;
    }

    public Tracker getGoogleAnalyticsTracker() {
        return mGATracker;
    }
}
