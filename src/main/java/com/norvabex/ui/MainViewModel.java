/*
 * Keeps three LiveData values for the UI. Each is backed by a private mutable twin that only this
 * class writes. The broadcast receiver updates them with postValue, so it may run on any thread,
 * while syncRunningState uses setValue and must run on the main thread. Each time the server is
 * seen running, the URL list is rebuilt from the current SSL flag, port and device addresses. When
 * the server is seen stopped, the list is emptied. The receiver is registered in the constructor
 * and removed in onCleared, so it lives exactly as long as the view model.
 */
package com.norvabex.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvabex.service.WebDavService;
import com.norvabex.settings.AppSettings;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(app, "app");
        this.settings = new AppSettings(app);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);
        Intrinsics.checkNotNullExpressionValue(broadcastManager, "getInstance(app)");
        this.lbm = broadcastManager;
        Boolean bool = Boolean.FALSE;
        MutableLiveData<Boolean> runningData = new MutableLiveData<>(bool);
        this._running = runningData;
        this.running = runningData;
        MutableLiveData<List<String>> serverUrlsData = new MutableLiveData<>(EmptyList.INSTANCE);
        this._serverUrls = serverUrlsData;
        this.serverUrls = serverUrlsData;
        // Null means there is no error to show.
        MutableLiveData<String> errorData = new MutableLiveData<>(null);
        this._error = errorData;
        this.error = errorData;
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // A broadcast without a "running" extra counts as stopped.
                boolean booleanExtra = intent.getBooleanExtra("running", false);
                MainViewModel.this._running.postValue(Boolean.valueOf(booleanExtra));
                if (booleanExtra) {
                    MainViewModel.this._serverUrls.postValue(MainViewModel.this.buildServerUrls());
                    // A successful start clears any earlier error.
                    MainViewModel.this._error.postValue(null);
                } else {
                    MainViewModel.this._serverUrls.postValue(EmptyList.INSTANCE);
                    String stringExtra = intent.getStringExtra("error");
                    // A stop with no "error" extra leaves the previous error value in place.
                    if (stringExtra != null) {
                        MainViewModel.this._error.postValue(stringExtra);
                    }
                }
            }
        };
        this.receiver = broadcastReceiver;
        IntentFilter intentFilter = new IntentFilter(WebDavService.BROADCAST_STATE_CHANGED);
        LocalBroadcastManager localBroadcastManager = this.lbm;
        // Registers the receiver with the local broadcast manager.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public final List<String> buildServerUrls() {
        String str;
        if (this.settings.getUseSSL()) {
            str = "https";
        } else {
            str = "http";
        }
        int port = this.settings.getPort();
        // Only the second element of each Pair is used, as the host part of the URL.
        Iterable ips = WebDavService.Companion.allDeviceIps();
        // Sizes the list to the collection's size, or to 10 when the size is not known.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(ips, 10));
        for (Object ip : ips) {
            arrayList.add(str + "://" + (String) ((Pair) ip).getSecond() + ":" + port);
        }
        return arrayList.isEmpty() ? CollectionsKt.listOf(str + "://0.0.0.0:" + port) : arrayList;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        LocalBroadcastManager localBroadcastManager = this.lbm;
        BroadcastReceiver receiver = this.receiver;
        // Unregisters the receiver from the local broadcast manager.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    public final void syncRunningState() {
        // Returns early when the stored state already matches the service, so URLs are only
        // rebuilt on a change. While the server stays running, a changed port or SSL flag is not
        // picked up here.
        boolean serverRunning = WebDavService.Companion.getServerRunning();
        Object value = this._running.getValue();
        if (Intrinsics.areEqual(value, Boolean.valueOf(serverRunning))) {
            return;
        }
        // setValue applies the value synchronously and, unlike the receiver's postValue, requires
        // the main thread.
        this._running.setValue(Boolean.valueOf(serverRunning));
        if (serverRunning) {
            this._serverUrls.setValue(buildServerUrls());
        } else {
            this._serverUrls.setValue(EmptyList.INSTANCE);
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
