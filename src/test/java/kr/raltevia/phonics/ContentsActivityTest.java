/*
 * Drives the screen that shows a downloaded book in a WebView, under Robolectric with the
 * PageWebView shadow. Each test starts the activity on a fake book folder and then calls the
 * WebView's clients and JavaScript bridge as the page or the system would. It then checks the
 * resulting intents, toasts, dialogs, orientation and injected scripts.
 */
package kr.raltevia.phonics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentsActivityTest.PageWebView.class)
public class ContentsActivityTest {
    /**
     * The host's WebView, which keeps no history of its own: as in a real one, a page that loads joins
     * the history, and a javascript: URL runs in the page instead of replacing it.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Holds the bodies of javascript: URLs in load order, without the prefix:
         * "javascript:app.backEvt();" is kept as "app.backEvt();".
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            } else {
                super.loadUrl(url);
                // The stock shadow records no history on a load, so each real page load is pushed
                // here to let back navigation find earlier pages.
                pushEntryToHistory(url);
            }
        }
    }

    private File book;
    private ActivityController<ContentsActivity> controller;
    private ContentsActivity contents;
    private WebView webView;
    private PageWebView page;

    @Before
    public void setUp() throws Exception {
        // Creates book folder 001, with an index.html, in the download folder and passes its path
        // as the "path" extra; setup() takes the activity through create, start and resume.
        book = Host.downloadedBook("001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentsActivity.class).putExtra("path", book.getPath());
        controller = Robolectric.buildActivity(ContentsActivity.class, intent).setup();
        contents = controller.get();
        webView = contents.findViewById(R.id.webView);
        // The @Config above makes this WebView's shadow a PageWebView, so its list of scripts can
        // be read.
        page = Shadow.extract(webView);
    }

    @Test
    public void opensTheBooksIndexWithItsSettingsAndBridge() {
        assertEquals("file:///" + book.getPath() + "/index.html", page.getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getDomStorageEnabled());
        assertNotNull(page.getJavascriptInterface("appConnector"));
    }

    @Test
    public void theBridgeClicksTurnsTheScreenAndCloses() throws Exception {
        SoundPool sounds = ReflectionHelpers.getField(contents, "soundPool");
        // Each bridge call's effect is checked before the next call; close comes last because it
        // finishes the activity.
        callBridge("clickButton");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_click_sound));
        callBridge("toLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, contents.getRequestedOrientation());
        callBridge("toPortrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, contents.getRequestedOrientation());
        callBridge("close");
        assertTrue(contents.isFinishing());
    }

    @Test
    public void backRunsThePagesBackEventThenGoesBackOrCloses() {
        String index = "file:///" + book.getPath() + "/index.html";
        follow("file:///" + book.getPath() + "/page2.html");
        contents.onBackPressed();
        // The page's own back handler is injected first, then the WebView goes back from page2 to
        // the index, and the screen stays open.
        assertEquals("app.backEvt();", page.scripts.get(0));
        assertEquals(index, webView.getUrl());
        assertFalse(contents.isFinishing());

        controller.pause();
        // Pausing injects a stop for the page's sounds, recorded after the earlier back script.
        assertEquals("app.soundsStop();", page.scripts.get(1));

        follow("file:///" + book.getPath() + "/page2.html");
        follow(index);
        contents.onBackPressed();
        // Back on the index page finishes the screen even though earlier pages now sit in the
        // history.
        assertTrue(contents.isFinishing());
    }

    @Test
    public void backOnAPageWithNoHistoryCloses() {
        contents.onBackPressed();
        assertTrue(contents.isFinishing());
    }

    @Test
    public void linksOpenTheDialerMessagesAndMailOrLoadInThePage() {
        // A tel: link opens the dialer with the number rather than placing a call.
        Intent dial = follow("tel:0101234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0101234", dial.getDataString());

        // The number and the decoded body are split into extras: "sms:0101234?body=Read%20it"
        // gives address 0101234 and body "Read it".
        Intent sms = follow("sms:0101234?body=Read%20it");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0101234", sms.getStringExtra("address"));
        assertEquals("Read it", sms.getStringExtra("sms_body"));
        // Without a ?body part, the link is passed on whole as a SENDTO intent.
        Intent malformed = follow("sms:0101234");
        assertEquals(Intent.ACTION_SENDTO, malformed.getAction());
        assertEquals("sms:0101234", malformed.getDataString());

        // The mailto address becomes a one-element EXTRA_EMAIL array; the subject and body go to
        // the subject and text extras.
        Intent mail = follow("mailto:kid@books.example?subject=Hi&body=Read");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"kid@books.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A file: link starts no activity, so null comes back, and the link loads in this WebView
        // instead; the client still reports it as handled.
        assertEquals(null, follow("file:///" + book.getPath() + "/page2.html"));
        assertEquals("file:///" + book.getPath() + "/page2.html", webView.getUrl());
    }

    @Test
    public void pageDialogsAndLoadErrors() {
        boolean[] confirmed = new boolean[1];
        // JsResult calls the receiver on confirm or cancel; the one-element array lets the lambda
        // record which.
        JsResult.ResultReceiver receiver = result -> confirmed[0] = result.getResult();
        // An alert becomes a toast and is confirmed at once, so the page never waits on a dialog.
        page.getWebChromeClient().onJsAlert(webView, webView.getUrl(), "Well done", new JsResult(receiver));
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);

        confirmed[0] = false;
        JsResult cancelled = new JsResult(receiver);
        page.getWebChromeClient().onJsConfirm(webView, webView.getUrl(), "Again?", cancelled);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(contents.getString(R.string.alert), shadowOf(confirm).getTitle().toString());
        assertEquals("Again?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button click reaches its listener through a handler message, so the main looper must
        // run before its effect shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertFalse(confirmed[0]);
        page.getWebChromeClient().onJsConfirm(webView, webView.getUrl(), "Again?", new JsResult(receiver));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        page.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", webView.getUrl());
        // The toast joins the error_by_close text, the code in brackets and the description, here
        // ending "\n[-14]not found".
        assertEquals(contents.getString(R.string.error_by_close) + "\n[" + WebViewClient.ERROR_FILE_NOT_FOUND + "]not found",
                ShadowToast.getTextOfLatestToast());
    }

    /** Taps a link in the page; returns the activity that it starts, if any. */
    private Intent follow(String url) {
        // Every link the tests follow must be reported as handled; getNextStartedActivity takes
        // the intent off the queue of started activities, so a link that starts nothing gives
        // null.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(contents).getNextStartedActivity();
    }

    /** Calls the bridge as the page's JavaScript does, which reaches only the methods marked for it. */
    private void callBridge(String name) throws Exception {
        Object bridge = page.getJavascriptInterface("appConnector");
        // getMethod finds only public methods, and the annotation check mirrors what WebView
        // exposes to scripts.
        Method method = bridge.getClass().getMethod(name);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        // This lets the call through even when the bridge's class itself is not public.
        method.setAccessible(true);
        method.invoke(bridge);
    }
}
