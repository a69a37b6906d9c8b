/*
 * Shows one book in a Compose reader screen and keeps the shared activity reference in BookCacheKt
 * pointed at the reader in front. onCreate reads the book URL, title and cover from the launching
 * intent and finishes at once if the URL is absent. It then sets content whose back callback
 * requests an interstitial and finishes, and requests an interstitial itself right after. onResume
 * re-registers the activity, and onDestroy clears the reference only if it still points here.
 */
package com.priratra.chengziqipao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import androidx.activity.compose.ComponentActivityKt;
import androidx.core.view.WindowCompat;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import unnamed.BookCacheKt;
import unnamed.WelfareReaderKt;

public final class ReaderActivity extends ComponentActivity {
    public static final int $stable = 8;
    private final String TAG = "ReaderActivity";

    /**
     * Composable body set in onCreate: it passes the three book strings and a back callback to
     * renderBookstoreWelfareReader. When shouldExecute reports nothing to redo, skipToGroupEnd
     * keeps the UI already emitted instead of rendering again.
     */
    public static Unit onCreate$lambda$3$lambda$2(String bookUrl, String title, String bookCover, ReaderActivity read, Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) { ComposerKt.traceEventStart(-286811084, $changed, -1, "com.priratra.chengziqipao.ReaderActivity.onCreate.<anonymous> (ReaderActivity.kt:33)"); }

            // The back callback is remembered across recompositions and recreated only when the activity changes
            boolean changedInstance = $composer.changedInstance(read);
            Object rememberedValue = $composer.rememberedValue();
            if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new Function0<Unit>() {
                    public final Unit invoke() { return ReaderActivity.onCreate$lambda$0$0$0(read); }
                };
                $composer.updateRememberedValue(rememberedValue);
            }
            WelfareReaderKt.renderBookstoreWelfareReader(bookUrl, title, bookCover, (Function0<Unit>) rememberedValue, $composer, 0);
            if (ComposerKt.isTraceInProgress()) { ComposerKt.traceEventEnd(); }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as soon as the activity is created; onResume repeats this and onDestroy
        // undoes it.
        BookCacheKt.setActivity(this);
        Window window = getWindow();
        View view = getWindow().getDecorView();
        WindowCompat.getInsetsController(window, view).setAppearanceLightStatusBars(true);
        String bookUrl = "";
        String bookTitle = "";
        String bookCover = "";
        try {
            String extra = getIntent().getStringExtra("book_url");
            // The URL is the one required extra, so without it the activity ends before any
            // content is set, while title and cover fall back to empty strings.
            if (extra == null) { finish(); return; }
            bookUrl = extra;
            Intent intent = getIntent();
            String string = intent.getStringExtra("book_title");
            if (string == null) { string = bookTitle; }
            bookTitle = string;
            intent = getIntent();
            String string2 = intent.getStringExtra("book_cover");
            if (string2 == null) { string2 = bookCover; }
            bookCover = string2;
        } catch (Exception e) {
            Log.e(this.TAG, "params error", e);
            finish();
            return;
        }
        String string3 = this.TAG;
        String name2 = "open: url=" + bookUrl + ", title=" + bookTitle;
        Log.d(string3, name2);
        // bookUrl and the others are reassigned above, so these unchanging copies are what the
        // anonymous class below captures.
        String url = bookUrl;
        String title = bookTitle;
        String cover = bookCover;
        ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(-286811084, true, new Function2<Composer, Integer, Unit>() {
            public final Unit invoke(Composer obj, Integer obj2) { return ReaderActivity.onCreate$lambda$3$lambda$2(url, title, cover, ReaderActivity.this, obj, obj2.intValue()); }
        }));
        // Requested with true when the reader opens; the back callback makes the same call with
        // false before calling finish().
        InterstitialAdManager.getInstance().showInterstitialOnClickNovel(this, true);
    }

    private static final Unit onCreate$lambda$0$0$0(ReaderActivity read) {
        InterstitialAdManager.getInstance().showInterstitialOnClickNovel(read, false);
        read.finish();
        return Unit.INSTANCE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer ReaderActivity may have registered itself since, so the reference is cleared
        // only when it is still this instance, leaving the newer one in place.
        if (BookCacheKt.getActivity() == this) {
            BookCacheKt.setActivity(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BookCacheKt.setActivity(this);
    }
}
