package com.norvabex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import a0.CoreUtils;

import app.text.Charsets;

import spannable.f_2;
import spannable.g_2;
import spannable.h_2;
import spannable.j_2;
import spannable.l_2;
import spannable.n_2;

import com.norvabex.R;
import com.norvabex.databinding.ActivityAboutBinding;
import com.norvabex.settings.AppSettings;

import d3.p_2;
import d3.r_2;

import e.ActionBar;
import e.AppCompatActivity;

import i3.Result;
import i3.Unit;

import l4.c_2;

import v3.Intrinsics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Shows the version and a Markdown rendering of assets/about.md, and starts a manual update check.
 */
public final class AboutActivity extends AppCompatActivity {
    ActivityAboutBinding binding;
    AppSettings settings;

    public static void dispatchCheckUpdatesClick(AboutActivity activity, View view) {
        onCheckUpdatesClick(activity, view);
    }

    /**
     * The button is disabled and relabelled before the worker thread starts, so repeated taps
     * cannot start a second check. onUpdateResult restores both.
     */
    private static final void onCheckUpdatesClick(AboutActivity this$0, View view) {
        Intrinsics.e(this$0, "this$0");
        ActivityAboutBinding activityAboutBinding = this$0.binding;
        if (activityAboutBinding == null) {
            Intrinsics.g("binding");
            throw null;
        }
        activityAboutBinding.btnCheckUpdates.setEnabled(false);
        ActivityAboutBinding activityAboutBinding2 = this$0.binding;
        if (activityAboutBinding2 == null) {
            Intrinsics.g("binding");
            throw null;
        }
        activityAboutBinding2.btnCheckUpdates.setText(this$0.getString(R.string.update_checking));
        CoreUtils.thread(null, new AboutActivity$onCreate$3$1(this$0), 31);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        y1.a_2.a(this);
        super.onCreate(savedInstanceState);
        ActivityAboutBinding inflatedBinding = ActivityAboutBinding.inflate(getLayoutInflater());
        Intrinsics.d(inflatedBinding, "inflate(layoutInflater)");
        this.binding = inflatedBinding;
        setContentView(inflatedBinding.getRoot());
        ActivityAboutBinding activityAboutBinding = this.binding;
        if (activityAboutBinding == null) {
            Intrinsics.g("binding");
            throw null;
        }
        setSupportActionBar(activityAboutBinding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.m(true);
        }
        this.settings = new AppSettings(this);
        ActivityAboutBinding activityAboutBinding2 = this.binding;
        if (activityAboutBinding2 == null) {
            Intrinsics.g("binding");
            throw null;
        }
        // The version values are fixed format arguments, not read from settings.
        activityAboutBinding2.tvVersion.setText(getString(R.string.about_version, "1.0.0", 6, "stable"));
        Object result;
        // Builds the Markdown renderer for the about text.
        TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
        // Plugin list for the renderer. At least one plugin is required, or building fails below.
        ArrayList arrayList = new ArrayList(3);
        arrayList.add(new p_2());
        arrayList.add(new p_2());
        if (arrayList.isEmpty()) {
            throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
        }
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        HashSet hashSet = new HashSet(3);
        // Orders plugins into arrayList2 without duplicates. A plugin found in hashSet while it is
        // being processed was reached again during its own processing, and that is reported as a
        // cycle. Instances of p_2 go to the front; all others are appended in order.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            h_2 plugin = (h_2) it.next();
            if (!arrayList2.contains(plugin)) {
                if (hashSet.contains(plugin)) {
                    throw new IllegalStateException("Cyclic dependency chain found: " + hashSet);
                }
                hashSet.add(plugin);
                plugin.e();
                hashSet.remove(plugin);
                if (!arrayList2.contains(plugin)) {
                    if (p_2.class.isAssignableFrom(plugin.getClass())) {
                        arrayList2.add(0, plugin);
                    } else {
                        arrayList2.add(plugin);
                    }
                }
            }
        }
        c_2.a_2 parserBuilder = new c_2.a_2();
        f_2.a_2 configBuilder = new f_2.a_2();
        float density = getResources().getDisplayMetrics().density;
        r_2.a_2 themeBuilder = new r_2.a_2();
        // Converts dp to pixels with rounding. At density 2.75, 8 dp gives 22 px, 24 dp gives 66,
        // 4 dp gives 11, and 1 dp gives 3 (2.75 + 0.5 truncated).
        themeBuilder.d = (int) ((8 * density) + 0.5f);
        themeBuilder.a = (int) ((24 * density) + 0.5f);
        themeBuilder.b = (int) ((4 * density) + 0.5f);
        themeBuilder.e = themeBuilder.c = (int) ((1 * density) + 0.5f);
        themeBuilder.f = themeBuilder.b;
        n_2.a_2 visitorBuilder = new n_2.a_2();
        j_2.a_2 spansBuilder = new j_2.a_2();
        // Every plugin, in list order, gets a turn at the visitor and span builders before they
        // are frozen below.
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            h_2 plugin = (h_2) it2.next();
            plugin.k();
            plugin.d();
            plugin.j();
            plugin.f(visitorBuilder);
            plugin.g(spansBuilder);
        }
        r_2 theme = new r_2(themeBuilder);
        // The span map is wrapped read-only, so it cannot change after the factory is built.
        j_2 spansFactory = new j_2(Collections.unmodifiableMap(spansBuilder.a));
        configBuilder.a = theme;
        configBuilder.g = spansFactory;
        // Unset configuration slots get default instances before the configuration is built.
        if (configBuilder.b == null) {
            configBuilder.b = new CoreUtils();
        }
        if (configBuilder.c == null) {
            configBuilder.c = new CoreUtils(0);
        }
        if (configBuilder.d == null) {
            configBuilder.d = new c3.d();
        }
        if (configBuilder.e == null) {
            configBuilder.e = new h3.a_2.a_3();
        }
        if (configBuilder.f == null) {
            configBuilder.f = new CoreUtils();
        }
        f_2 configuration = new f_2(configBuilder);
        l_2 visitorFactory = new l_2(visitorBuilder, configuration);
        g_2 markwon = new g_2(bufferType, new c_2(parserBuilder), visitorFactory, Collections.unmodifiableList(arrayList2), true);
        try {
            // Any failure while opening, reading or rendering is caught and turned into a failure
            // result instead of crashing the screen.
            InputStream inputStream = getAssets().open("about.md");
            Intrinsics.d(inputStream, "assets.open(\"about.md\")");
            // Decodes with the charset from Charsets.a and reads through an 8192-char buffer.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.a);
            String text = CoreUtils.readText((Object) inputStreamReader instanceof BufferedReader ? (BufferedReader) (Object) inputStreamReader : new BufferedReader(inputStreamReader, 8192));
            ActivityAboutBinding contentBinding = this.binding;
            if (contentBinding == null) {
                Intrinsics.g("binding");
                throw null;
            }
            markwon.e(contentBinding.tvAboutContent, text);
            result = Unit.a;
        } catch (Throwable th) {
            result = CoreUtils.createFailure(th);
        }
        // A non-null value here is the caught failure. In that case the content view shows the
        // load-error string instead.
        if (Result.a(result) != null) {
            ActivityAboutBinding activityAboutBinding3 = this.binding;
            if (activityAboutBinding3 == null) {
                Intrinsics.g("binding");
                throw null;
            }
            activityAboutBinding3.tvAboutContent.setText(getString(R.string.about_load_error));
        }
        ActivityAboutBinding activityAboutBinding4 = this.binding;
        if (activityAboutBinding4 != null) {
            activityAboutBinding4.btnCheckUpdates.setOnClickListener(new DispatchClickListener(0, this));
        } else {
            Intrinsics.g("binding");
            throw null;
        }
    }

    /**
     * Up navigation just closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
