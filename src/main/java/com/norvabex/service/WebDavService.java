/*
 * Runs the embedded WebDAV server inside an Android service and reports its state to the rest of
 * the app. `onCreate` builds the settings, the local broadcast manager and the server, which also
 * gets a user manager, an SSL manager and an asset provider; it must run before any start or stop.
 * Start and stop requests arrive as intent actions through `onStartCommand`. A successful start
 * posts an ongoing notification showing the server URL and promotes the service to the foreground.
 * Every start or stop outcome is broadcast locally and recorded in a static flag. The `Companion`
 * helpers build the control intents, read that flag and list the device's IPv4 addresses for
 * display.
 */
package com.norvabex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import kotlin.comparisons.ComparisonsKt;

import kotlin.text.StringsKt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvabex.R;
import com.norvabex.auth.UserManager;
import com.norvabex.server.WebDavServer;
import com.norvabex.settings.AppSettings;
import com.norvabex.ssl.SslManager;
import com.norvabex.ui.MainActivity;

import kotlin.Pair;
import kotlin.Result;

import kotlin.collections.CollectionsKt;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Foreground service that hosts the embedded WebDAV server.
 *
 * Starts the server on ACTION_START intent, stops on
 * ACTION_STOP. Broadcasts state changes locally.
 * Shows a foreground notification with the server URL and a Stop action.
 */
public final class WebDavService extends Service {

    private static final String TAG = "WebDavService";

    public static final String ACTION_START = "com.norvabex.START";

    public static final String ACTION_STOP = "com.norvabex.STOP";

    public static final String BROADCAST_STATE_CHANGED = "com.norvabex.STATE_CHANGED";

    public static final String EXTRA_RUNNING = "running";

    public static final String EXTRA_ERROR = "error";

    private static final int NOTIF_ID = 1;

    private static final String CHANNEL_ID = "webdav_service";

    /**
     * Static and shared by every instance, so the UI can read it through `Companion` without
     * binding. It is set true only by a successful start and false by a failed start or a stop.
     * Being volatile, a write on one thread is visible to readers on others.
     */
    private static volatile boolean serverRunning;

    public static final Companion Companion = new Companion(null);

    private AppSettings settings;

    private WebDavServer server;

    private LocalBroadcastManager lbm;

    /** Client-usable binder. */
    public final class LocalBinder extends Binder {
        /** Returns the service instance. */
        public WebDavService getService() {
            return WebDavService.this;
        }
    }

    /**
     * The same binder is returned to every client; its `getService` hands out this instance
     * directly, so it only works for callers in the same process.
     */
    private final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Throws if the system passes a null intent, instead of returning the binder.
        Intrinsics.checkNotNullParameter(intent, "intent");

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.settings = new AppSettings(this);
        LocalBroadcastManager localBroadcastManagerInstance = LocalBroadcastManager.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(localBroadcastManagerInstance, "getInstance(this)");
        this.lbm = localBroadcastManagerInstance;
        UserManager userManager = new UserManager(this);
        SslManager sslManager = new SslManager(this);
        AndroidAssetsProvider assetsProvider = new AndroidAssetsProvider(this);
        // The field was assigned just above, so this guard cannot trigger here; it throws if
        // `settings` was never set.
        AppSettings appSettings = this.settings;
        if (appSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            appSettings = null;
        }
        this.server = new WebDavServer(appSettings, userManager, sslManager, assetsProvider);
        // The channel is created here so it already exists when `showNotification` posts on it.
        createNotificationChannel();
    }

    private final void createNotificationChannel() {
        // Notification channels exist only from API 26 on; older versions post through the builder
        // without registering one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // importance 2: low, no sound
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, this.getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(this.getString(R.string.notif_channel_desc));
            this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * When the system recreates this sticky service it passes a null intent, so the action is null
     * and the server is not restarted. Actions other than start and stop are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action != null) {
            switch (action) {
                case ACTION_START:
                    this.startServer();
                    break;
                case ACTION_STOP:
                    this.stopServer();
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    /** Returns true if the server has been created and is running. */
    public final boolean isRunning() {
        // Asks the server for its live state. It gives false before `onCreate` has run, unlike the
        // static flag, which only records the last start or stop call.
        WebDavServer webDavServer = this.server;
        if (webDavServer != null) {
            if (webDavServer.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public final void startServer() {
        WebDavServer webDavServer = this.server;
        if (webDavServer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("server");
            webDavServer = null;
        }
        // A `Result.Failure` value carries the start error; any other value counts as success.
        Object objStart = webDavServer.start_d1pmJ48();
        // The flag is set before either broadcast, so receivers that call `getServerRunning`
        // already see the new state.
        serverRunning = !(objStart instanceof Result.Failure);
        if (!(objStart instanceof Result.Failure)) {
            // Posting the notification also moves the service to the foreground.
            this.showNotification();
            LocalBroadcastManager localBroadcastManager = this.lbm;
            if (localBroadcastManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lbm");
                localBroadcastManager = null;
            }
            localBroadcastManager.sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_RUNNING, true));
        } else {
            Log.e(TAG, "Failed to start server", ((Result.Failure) objStart).exception);
            LocalBroadcastManager localBroadcastManager2 = this.lbm;
            if (localBroadcastManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lbm");
                localBroadcastManager2 = null;
            }
            Intent intentPutExtra = new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_RUNNING, false);
            Throwable thExceptionOrNull = ((Result.Failure) objStart).exception;
            String str;
            // Falls back to "Unknown error" when the exception has no message, so a failure
            // broadcast always carries a non-null `EXTRA_ERROR` string.
            if (thExceptionOrNull == null || (str = thExceptionOrNull.getMessage()) == null) {
                str = "Unknown error";
            }
            localBroadcastManager2.sendBroadcast(intentPutExtra.putExtra(EXTRA_ERROR, str));
        }
    }

    public final void stopServer() {
        // Cleared before the server is stopped, so status readers see "stopped" even while
        // shutdown is still running.
        serverRunning = false;
        WebDavServer webDavServer = this.server;
        LocalBroadcastManager localBroadcastManager = null;
        if (webDavServer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("server");
            webDavServer = null;
        }
        webDavServer.stop();
        // Leaves foreground state and removes the ongoing notification along with it.
        this.stopForeground(STOP_FOREGROUND_REMOVE);
        LocalBroadcastManager localBroadcastManager2 = this.lbm;
        if (localBroadcastManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lbm");
        } else {
            localBroadcastManager = localBroadcastManager2;
        }
        localBroadcastManager.sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_RUNNING, false));
        // Ends the service. A later start intent creates a new instance, and its `onCreate` builds
        // a fresh server.
        this.stopSelf();
    }

    private final void showNotification() {
        // The Stop action sends `ACTION_STOP` back to `onStartCommand`. Request code 0 with
        // `FLAG_UPDATE_CURRENT` reuses the same pending intent on every start, and
        // `FLAG_IMMUTABLE` keeps receivers from altering it.
        PendingIntent pendingIntentGetService = PendingIntent.getService(this, 0, new Intent(this, WebDavService.class).setAction(ACTION_STOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntentGetActivity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AppSettings appSettings = this.settings;
        if (appSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            appSettings = null;
        }
        String str = appSettings.getUseSSL() ? "https" : "http";
        String strFirstDeviceIp = Companion.firstDeviceIp();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(this.getString(R.string.notif_title));
        AppSettings appSettings2 = this.settings;
        if (appSettings2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            appSettings2 = null;
        }
        String str2 = str + "://" + strFirstDeviceIp + ':' + appSettings2.getPort();
        builder.setContentText(str2);
        builder.setSmallIcon(R.drawable.ic_notification);
        // ongoing, cannot be swiped away
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntentGetActivity);
        String stopLabel = this.getString(R.string.action_stop);
        builder.addAction(R.drawable.ic_notification, stopLabel, pendingIntentGetService);
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "Builder(this, CHANNEL_ID\u2026ent)\n            .build()");
        // Reusing the same `NOTIF_ID` replaces any earlier notification when the server is started
        // again.
        this.startForeground(NOTIF_ID, notification);
    }

    /** Companion with helpers for intents and device addresses. */
    public static final class Companion {
        /**
         * Delegates to the private constructor; the marker is not used.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }

        /** Returns true if the server is currently running. */
        public boolean getServerRunning() {
            return WebDavService.serverRunning;
        }

        /** Returns the foreground service intent to start the server. */
        public Intent startIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intentSetAction = new Intent(context, WebDavService.class).setAction(WebDavService.ACTION_START);
            Intrinsics.checkNotNullExpressionValue(intentSetAction, "Intent(context, WebDavSe\u2026).setAction(ACTION_START)");
            return intentSetAction;
        }

        /** Returns the foreground service intent to stop the server. */
        public Intent stopIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intentSetAction = new Intent(context, WebDavService.class).setAction(WebDavService.ACTION_STOP);
            Intrinsics.checkNotNullExpressionValue(intentSetAction, "Intent(context, WebDavSe\u2026a).setAction(ACTION_STOP)");
            return intentSetAction;
        }

        /** Returns first non-loopback IPv4 address (for display), or "0.0.0.0" if none. */
        public String firstDeviceIp() {
            try {
                // The call can return null when the device reports no interfaces, and that case
                // skips straight to the fallback.
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaces != null) {
                    ArrayList<NetworkInterface> collections = Collections.list(networkInterfaces);
                    Intrinsics.checkNotNullExpressionValue(collections, "list(this)");
                    // wlan interfaces first, then by name
                    Iterator it = ((List<NetworkInterface>) CollectionsKt.sortedWith(collections, ComparisonsKt.compareBy(
                            (NetworkInterface ni) -> !StringsKt.startsWith(ni.getName(), "wlan", false),
                            (NetworkInterface ni) -> ni.getName()))).iterator();
                    while (it.hasNext()) {
                        NetworkInterface niVal = (NetworkInterface) it.next();
                        // Interfaces that are down, loopback or virtual sub-interfaces are
                        // skipped.
                        if (niVal.isUp() && !niVal.isLoopback() && !niVal.isVirtual()) {
                            Enumeration<InetAddress> inetAddresses = niVal.getInetAddresses();
                            if (inetAddresses != null) {
                                ArrayList<InetAddress> collections2 = Collections.list(inetAddresses);
                                Intrinsics.checkNotNullExpressionValue(collections2, "list(this)");
                                Iterator it2 = collections2.iterator();
                                while (it2.hasNext()) {
                                    InetAddress it3 = (InetAddress) it2.next();
                                    String hostAddress = it3.getHostAddress();
                                    // Only IPv4 is kept, because an IPv6 text address always
                                    // contains a colon. The first match wins, so a wlan address
                                    // takes precedence.
                                    if (hostAddress != null && !it3.isLoopbackAddress() && StringsKt.indexOf(hostAddress, ':', 0, false) < 0) {
                                        return hostAddress;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return "0.0.0.0";
        }

        /**
         * Returns all eligible LAN IPv4 addresses as {@code (interfaceName, ip)}
         * pairs, wlan-prefixed interfaces listed first.
         */
        public List<Pair<String, String>> allDeviceIps() {
            // Collects every qualifying address on every interface, so one interface can add
            // several pairs. Nothing found gives an empty list, and an exception partway through
            // returns the pairs gathered so far.
            List result = new ArrayList();
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaces != null) {
                    ArrayList<NetworkInterface> collections = Collections.list(networkInterfaces);
                    Intrinsics.checkNotNullExpressionValue(collections, "list(this)");
                    // wlan interfaces first, then by name
                    Iterator it = ((List<NetworkInterface>) CollectionsKt.sortedWith(collections, ComparisonsKt.compareBy(
                            (NetworkInterface ni) -> !StringsKt.startsWith(ni.getName(), "wlan", false),
                            (NetworkInterface ni) -> ni.getName()))).iterator();
                    while (it.hasNext()) {
                        NetworkInterface niVal = (NetworkInterface) it.next();
                        if (niVal.isUp() && !niVal.isLoopback() && !niVal.isVirtual()) {
                            Enumeration<InetAddress> inetAddresses = niVal.getInetAddresses();
                            if (inetAddresses != null) {
                                ArrayList<InetAddress> collections2 = Collections.list(inetAddresses);
                                Intrinsics.checkNotNullExpressionValue(collections2, "list(this)");
                                Iterator it2 = collections2.iterator();
                                while (it2.hasNext()) {
                                    InetAddress it3 = (InetAddress) it2.next();
                                    String hostAddress = it3.getHostAddress();
                                    if (hostAddress != null && !it3.isLoopbackAddress() && StringsKt.indexOf(hostAddress, ':', 0, false) < 0) {
                                        result.add(new Pair<>(niVal.getName(), hostAddress));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
    }
}
