/*
 * Shows the about screen: the build's version name and code together with the chosen update
 * channel, Markdown text read from the "about.md" asset, and a button that checks for updates. A
 * click disables the button, relabels it and starts a background thread that runs
 * UpdateCheckAction, which hands its result back to the UI thread. UpdateCheckAction reads the
 * binding and settings fields directly, so onCreate must set both before a click can happen.
 */
package com.norvabex.ui;

import android.os.Bundle;
import android.view.View;

import kotlin.ResultKt;
import kotlin.concurrent.ThreadsKt;

import kotlin.text.Charsets;

import io.noties.markwon.Markwon;

import com.norvabex.BuildConfig;
import com.norvabex.R;
import com.norvabex.databinding.ActivityAboutBinding;
import com.norvabex.settings.AppSettings;

import com.google.android.material.color.DynamicColors;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.Result;
import kotlin.Unit;

import kotlin.io.TextStreamsKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AboutActivity extends AppCompatActivity {
    /**
     * Package-private so UpdateCheckAction can reach the views; it is null until onCreate inflates
     * it.
     */
    ActivityAboutBinding binding;
    /**
     * Set in onCreate; UpdateCheckAction reads the update channel from it on the background
     * thread.
     */
    AppSettings settings;

    /**
     * Static entry point that forwards to the private click handler.
     */
    public static void dispatchCheckUpdatesClick(AboutActivity activity, View view) {
        onCheckUpdatesClick(activity, view);
    }

    private static final void onCheckUpdatesClick(AboutActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ActivityAboutBinding activityAboutBinding = this$0.binding;
        if (activityAboutBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // While the button is disabled, a second check cannot be started until onUpdateResult
        // re-enables it.
        activityAboutBinding.btnCheckUpdates.setEnabled(false);
        ActivityAboutBinding activityAboutBinding2 = this$0.binding;
        if (activityAboutBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityAboutBinding2.btnCheckUpdates.setText(this$0.getString(R.string.update_checking));
        // The Kotlin thread call takes start=true, isDaemon=false, no class loader, no name and
        // priority -1, which keeps the default priority. The thread begins running
        // UpdateCheckAction immediately.
        ThreadsKt.thread(true, false, null, null, -1, new UpdateCheckAction(this$0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before views are inflated so that the dynamic color theme applies to them.
        DynamicColors.applyToActivityIfAvailable(this);
        super.onCreate(savedInstanceState);
        ActivityAboutBinding inflatedBinding = ActivityAboutBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflatedBinding, "inflate(layoutInflater)");
        this.binding = inflatedBinding;
        setContentView(inflatedBinding.getRoot());
        ActivityAboutBinding activityAboutBinding = this.binding;
        if (activityAboutBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setSupportActionBar(activityAboutBinding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Shows the up arrow; onSupportNavigateUp handles it by finishing the activity.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.settings = new AppSettings(this);
        ActivityAboutBinding activityAboutBinding2 = this.binding;
        if (activityAboutBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The version values are the build's own; the channel is the one chosen in Settings.
        activityAboutBinding2.tvVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, this.settings.getUpdateChannel()));
        Object result;
        // Builds the Markdown renderer for the about text.
        Markwon markwon = Markwon.create(this);
        // Any Throwable while opening, reading or rendering the asset is captured as a failure
        // result instead of being propagated.
        try {
            InputStream inputStream = getAssets().open("about.md");
            Intrinsics.checkNotNullExpressionValue(inputStream, "assets.open(\"about.md\")");
            // Decodes as UTF-8 and reads through an 8192-char buffer.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            String text = TextStreamsKt.readText(new BufferedReader(inputStreamReader, 8192));
            // Closing the reader also closes the underlying asset stream.
            inputStreamReader.close();
            ActivityAboutBinding contentBinding = this.binding;
            if (contentBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            markwon.setMarkdown(contentBinding.tvAboutContent, text);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A Result.Failure here is the caught failure. In that case the content view shows the
        // load-error string instead.
        if (result instanceof Result.Failure) {
            ActivityAboutBinding activityAboutBinding3 = this.binding;
            if (activityAboutBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityAboutBinding3.tvAboutContent.setText(getString(R.string.about_load_error));
        }
        ActivityAboutBinding activityAboutBinding4 = this.binding;
        if (activityAboutBinding4 != null) {
            // The listener routes clicks to onCheckUpdatesClick through dispatchCheckUpdatesClick.
            activityAboutBinding4.btnCheckUpdates.setOnClickListener(new DispatchClickListener(0, this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes this activity rather than starting a parent activity.
        finish();
        return true;
    }
}
