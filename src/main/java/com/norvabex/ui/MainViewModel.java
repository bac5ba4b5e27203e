package com.norvabex.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import a0.CoreUtils;

import c1.LocalBroadcastManager;

import com.norvabex.service.WebDavService;
import com.norvabex.settings.AppSettings;

import i3.Pair;

import j3.CollectionsKt;
import j3.EmptyList;

import v3.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the server running state, its reachable URLs and the last error to the UI. State arrives
 * through the "com.norvabex.STATE_CHANGED" local broadcast and can also be refreshed from the
 * service with syncRunningState.
 */
public final class MainViewModel extends AndroidViewModel {
    private final MutableLiveData<String> _error;
    private final MutableLiveData<Boolean> _running;
    private final MutableLiveData<List<String>> _serverUrls;
    private final LiveData<String> error;
    private final LocalBroadcastManager lbm;
    private final BroadcastReceiver receiver;
    private final LiveData<Boolean> running;
    private final AppSettings settings;
    private final LiveData<List<String>> serverUrls;

    public MainViewModel(Application app) {
        super(app);
        Intrinsics.e(app, "app");
        this.settings = new AppSettings(app);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.a(app);
        Intrinsics.d(broadcastManager, "getInstance(app)");
        this.lbm = broadcastManager;
        Boolean bool = Boolean.FALSE;
        MutableLiveData<Boolean> runningData = new MutableLiveData<>(bool);
        this._running = runningData;
        this.running = runningData;
        MutableLiveData<List<String>> serverUrlsData = new MutableLiveData<>(EmptyList.a);
        this._serverUrls = serverUrlsData;
        this.serverUrls = serverUrlsData;
        MutableLiveData<String> errorData = new MutableLiveData<>(null);
        this._error = errorData;
        this.error = errorData;
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.e(context, "context");
                Intrinsics.e(intent, "intent");
                // A missing "running" extra counts as stopped.
                boolean booleanExtra = intent.getBooleanExtra("running", false);
                MainViewModel.this._running.i(Boolean.valueOf(booleanExtra));
                if (booleanExtra) {
                    // While the server is running, URLs are rebuilt from the current settings and
                    // any earlier error is cleared.
                    MainViewModel.this._serverUrls.i(MainViewModel.this.buildServerUrls());
                    MainViewModel.this._error.i(null);
                } else {
                    MainViewModel.this._serverUrls.i(EmptyList.a);
                    String stringExtra = intent.getStringExtra("error");
                    // A stop broadcast without an "error" extra leaves the previous error in
                    // place.
                    if (stringExtra != null) {
                        MainViewModel.this._error.i(stringExtra);
                    }
                }
            }
        };
        this.receiver = broadcastReceiver;
        IntentFilter intentFilter = new IntentFilter("com.norvabex.STATE_CHANGED");
        LocalBroadcastManager localBroadcastManager = this.lbm;
        // Registers the receiver with the local broadcast manager.
        synchronized (localBroadcastManager.b) {
            LocalBroadcastManager.ReceiverRecord record = new LocalBroadcastManager.ReceiverRecord(broadcastReceiver, intentFilter);
            ArrayList<LocalBroadcastManager.ReceiverRecord> arrayList = localBroadcastManager.b.get(broadcastReceiver);
            if (arrayList == null) {
                arrayList = new ArrayList<>(1);
                localBroadcastManager.b.put(broadcastReceiver, arrayList);
            }
            arrayList.add(record);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<LocalBroadcastManager.ReceiverRecord> arrayList2 = localBroadcastManager.c.get(action);
                if (arrayList2 == null) {
                    arrayList2 = new ArrayList<>(1);
                    localBroadcastManager.c.put(action, arrayList2);
                }
                arrayList2.add(record);
            }
        }
    }

    public final List<String> buildServerUrls() {
        String str;
        if (this.settings.getUseSSL()) {
            str = "https";
        } else {
            str = "http";
        }
        int port = this.settings.getPort();
        Iterable ips = WebDavService.Companion.allDeviceIps();
        ArrayList arrayList = new ArrayList(CollectionsKt.A0(ips));
        for (Object ip : ips) {
            arrayList.add(str + "://" + (String) ((Pair) ip).b + ":" + port);
        }
        return arrayList.isEmpty() ? CoreUtils.listOf(str + "://0.0.0.0:" + port) : arrayList;
    }

    @Override
    public void onCleared() {
        // Removal is required. The receiver is an inner class holding this ViewModel, so leaving
        // it registered would keep the ViewModel reachable after it is cleared.
        super.onCleared();
        LocalBroadcastManager localBroadcastManager = this.lbm;
        BroadcastReceiver receiver = this.receiver;
        // Unregisters the receiver from the local broadcast manager.
        synchronized (localBroadcastManager.b) {
            ArrayList<LocalBroadcastManager.ReceiverRecord> records = localBroadcastManager.b.remove(receiver);
            if (records != null) {
                // Lists are walked from the end, so removing an entry does not shift the ones
                // still to be visited.
                for (int size = records.size() - 1; size >= 0; size--) {
                    LocalBroadcastManager.ReceiverRecord record = records.get(size);
                    record.d = true;
                    for (int i = 0; i < record.a.countActions(); i++) {
                        String action = record.a.getAction(i);
                        ArrayList<LocalBroadcastManager.ReceiverRecord> arrayList = localBroadcastManager.c.get(action);
                        if (arrayList != null) {
                            for (int size2 = arrayList.size() - 1; size2 >= 0; size2--) {
                                LocalBroadcastManager.ReceiverRecord actionRecord = arrayList.get(size2);
                                if (actionRecord.b == receiver) {
                                    actionRecord.d = true;
                                    arrayList.remove(size2);
                                }
                            }
                            // An action with no receivers left is dropped from the map.
                            if (arrayList.size() <= 0) {
                                localBroadcastManager.c.remove(action);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the service state directly, which covers changes that happened while no broadcast was
     * received. Returns early when the held value already matches, so nothing is updated for an
     * unchanged state.
     */
    public final void syncRunningState() {
        boolean serverRunning = WebDavService.Companion.getServerRunning();
        Object value = this._running.e;
        if (Intrinsics.a(value == LiveData.k ? null : value, Boolean.valueOf(serverRunning))) {
            return;
        }
        this._running.h(Boolean.valueOf(serverRunning));
        if (serverRunning) {
            this._serverUrls.h(buildServerUrls());
        } else {
            this._serverUrls.h(EmptyList.a);
        }
    }

    public final LiveData<String> getError() {
        return this.error;
    }

    public final LiveData<Boolean> getRunning() {
        return this.running;
    }

    public final LiveData<List<String>> getServerUrls() {
        return this.serverUrls;
    }

    public final AppSettings getSettings() {
        return this.settings;
    }
}
