package com.pridalio.android.gamebase.webview;

import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridalio.android.gamebase.GamebaseTestSupport.link;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.webbrowser.WebViewIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupWebViewTest {
    private static final String PAGE = "https://example.test/page";
    private final List<Object> closed = new ArrayList<>();
    private final List<String> schemeUrls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // A new activity per test, so no popup from an earlier test is on screen.
        activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
    }

    private static WebViewIntent page(String url) {
        WebViewIntent intent = new WebViewIntent();
        intent.setUrl(url);
        return intent;
    }

    /** Shows the popup over the activity; the popup's web view once it is laid out. */
    private WebView show(WebViewIntent intent) {
        // The constructor attaches the popup to the activity by itself, so the returned instance
        // is not kept.
        new GamebasePopupWebView(activity, intent, WebViewPopupConfiguration.newBuilder().build(),
                e -> closed.add(e == null ? "closed" : e), Collections.singletonList("mygame://"), (url, e) -> schemeUrls.add(url));
        // The web view appears only after posted work runs, hence the wait.
        await(() -> activity.findViewById(R.id.webview) != null);
        return activity.findViewById(R.id.webview);
    }

    /** The web view of the popup shown last over the activity. */
    private WebView lastWebView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Newer popups are added last to the content view. Searching only that child's subtree
        // tells the newest web view apart when two popups are stacked.
        return content.getChildAt(content.getChildCount() - 1).findViewById(R.id.webview);
    }

    /**
     * The page loads and shows once finished; a file the page asks for comes back through the
     * activity's result; the close button closes the popup with a null close callback.
     */
    @Test
    public void showsThePageAndClosesOnItsCloseButton() {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // The count is taken before showing so the final check can prove the popup removed the
        // layout listener it added.
        int layoutListeners = globalLayoutListenerCount(observer);
        WebView webView = show(page(PAGE));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // The popup's parent is the dimmed backdrop. It stays INVISIBLE until the page reports it
        // finished loading.
        View dimmed = (View) activity.findViewById(R.id.layout_webview_popup).getParent();
        assertEquals(View.INVISIBLE, dimmed.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        await(() -> dimmed.getVisibility() == View.VISIBLE);

        List<Uri[]> files = new ArrayList<>();
        // Returning true means the popup takes over the chooser. It starts an ACTION_GET_CONTENT
        // activity for result.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri picked = Uri.parse("content://files/1");
        // Passing the activity result back hands the picked URI to the page's callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, files.get(0));

        activity.findViewById(R.id.close_button).performClick();
        await(() -> closed.size() == 1);
        assertEquals("closed", closed.get(0));
        assertNull(activity.findViewById(R.id.webview));
        assertEquals("the closed popup's layout listener is gone", layoutListeners, globalLayoutListenerCount(observer));
    }

    private static int globalLayoutListenerCount(ViewTreeObserver observer) {
        // Reads the observer's hidden listener list by reflection. The field is null until a
        // listener was first added, which counts as 0.
        Object listeners = ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    /** Each option set on the intent is what the popup shows. */
    @Test
    public void optionsSetOnTheIntentReachThePopup() {
        WebViewIntent intent = new WebViewIntent();
        intent.setHtmlString("<p>Hello</p>");
        intent.setPageTypeCode("DEFAULT_HTML");
        intent.setTitleText("Notice");
        intent.setNavigationBarColor(0xFF336699);
        // The height is in dp. The check below converts 60 dp to pixels with the display density,
        // rounded.
        intent.setNavigationBarHeight(60);
        intent.setBackgroundColor(Color.BLACK);
        intent.setFixedFontSize(true);
        intent.setCloseButtonImageResource(R.drawable.gamebase_community_close_button_image);
        intent.setAutoCloseByCustomScheme(false);
        WebView webView = show(intent);

        assertEquals("<p>Hello</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The page's own title does not replace the title text set on the intent.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "page title");
        assertEquals("Notice", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        View bar = activity.findViewById(R.id.navigation_bar);
        assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Math.round(60 * activity.getResources().getDisplayMetrics().density), bar.getLayoutParams().height);
        assertEquals(Color.BLACK, shadowOf(webView).getBackgroundColor());
        // A fixed font size pins text zoom at 100, whatever the system font scale.
        assertEquals(100, webView.getSettings().getTextZoom());
        ImageView close = activity.findViewById(R.id.close_button_image);
        assertEquals(R.drawable.gamebase_community_close_button_image, shadowOf(close.getDrawable()).getCreatedFromResId());
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, link("mygame://done"));
        // The scheme callback is posted, so the looper must run before schemeUrls is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("mygame://done"), schemeUrls);
        // With auto close by custom scheme off, a listed scheme reaches its callback but leaves
        // the popup open.
        assertTrue(closed.isEmpty());
    }

    /**
     * gamebase://showwebview shows its url in another popup, and the first takes focus again
     * when that one closes; a link of a listed scheme reaches the scheme callback and closes the
     * popup.
     */
    @Test
    public void showWebViewOpensAnotherAndASchemeEventCloses() {
        WebViewIntent intent = page(PAGE);
        intent.setWebProtocols(new WebProtocolHandler());
        WebView first = show(intent);
        shadowOf(first).getWebViewClient().onPageFinished(first, PAGE);
        String next = "https://example.test/next";
        // The target URL is URL-encoded into the url parameter. Returning true means the popup
        // handled the link instead of loading it.
        assertTrue(first.getWebViewClient().shouldOverrideUrlLoading(first, link("gamebase://showwebview?url=" + Uri.encode(next))));
        await(() -> lastWebView() != null && lastWebView() != first);
        WebView second = lastWebView();
        assertEquals(next, shadowOf(second).getLastLoadedUrl());
        // Focusability is cleared here so the later wait can show that the first popup regains
        // focus once it is on top again.
        first.setFocusableInTouchMode(false);

        // Only the topmost popup, the second one, closes.
        Gamebase.WebView.closeWebView(activity);
        await(() -> lastWebView() == first);
        await(first::isFocusableInTouchMode);
        // Closing the popup opened by showwebview reports nothing on the first popup's close
        // callback.
        assertTrue(closed.isEmpty());

        // Auto close was left at its default here, so this scheme link both reaches the scheme
        // callback and closes the popup.
        first.getWebViewClient().shouldOverrideUrlLoading(first, link("mygame://done?result=ok"));
        await(() -> closed.size() == 1);
        assertEquals(Collections.singletonList("mygame://done?result=ok"), schemeUrls);
        assertEquals("closed", closed.get(0));
        assertNull(activity.findViewById(R.id.webview));
    }

    /**
     * IGNORE keeps the popup open; ALWAYS_CLOSE closes it though the page could go back;
     * GO_BACK_OR_CLOSE goes back while the page can, then closes.
     */
    @Test
    public void backKeyActsAsTheBackPressActionSays() {
        for (BackPressAction action : BackPressAction.values()) {
            closed.clear();
            // Each action gets a new activity. In the IGNORE case the popup stays open, and a
            // stale popup would confuse findViewById.
            activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
            WebViewIntent intent = page(PAGE);
            intent.setBackKeyAction(action);
            WebView webView = show(intent);
            // Two history entries let the page go back once.
            shadowOf(webView).pushEntryToHistory(PAGE);
            shadowOf(webView).pushEntryToHistory("https://example.test/second");
            View back = activity.findViewById(R.id.back_button);
            back.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            switch (action) {
                case IGNORE:
                    assertTrue(closed.isEmpty());
                    assertEquals(0, shadowOf(webView).getGoBackInvocations());
                    break;
                case ALWAYS_CLOSE:
                    assertEquals(Collections.singletonList("closed"), closed);
                    break;
                case GO_BACK_OR_CLOSE:
                    assertTrue(closed.isEmpty());
                    // The first press goes back instead of closing. The second press below then
                    // closes the popup.
                    assertEquals(1, shadowOf(webView).getGoBackInvocations());
                    back.performClick();
                    await(() -> closed.size() == 1);
                    assertEquals("closed", closed.get(0));
                    break;
            }
        }
    }

    /** A page that never starts loading closes the popup after 10 s with 7002. */
    @Test
    public void loadTimeoutClosesWith7002() {
        show(page(PAGE));
        // 9.9 s of main-looper time with no page events leaves the popup open. Another 0.2 s
        // crosses the 10 s load timeout, which closes it with error 7002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_900));
        assertTrue(closed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> closed.size() == 1);
        assertEquals(7002, ((GamebaseException) closed.get(0)).getCode());
        assertNull(activity.findViewById(R.id.webview));
    }
}
