package com.pridalio.android.gamebase.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.protocol.WebProtocol;
import com.pridalio.android.gamebase.webview.BackPressAction;

/**
 * WebView intent object
 *
 */
public class WebViewIntent extends Intent {

	/**
	 * Extra keys are part of the contract between the sender of this intent and the browser
	 * activity that reads it, so renaming a value breaks intents built by the other side.
	 */
	public static final String URL = "url";
	public static final String LAYOUT_RESOURCE_ID = "layout_resource_id";
	public static final String FIXED_FONT_SIZE = "fixed_font_size";
	public static final String BACKGROUND_COLOR = "background_color";
	public static final String NAVIGATION_BAR_COLOR = "navigation_bar_color";
	public static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
	public static final String NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";
	public static final String TITLE_TEXT = "title_text";
	public static final String BACK_BUTTON_VISIBLE = "back_button_visible";
	public static final String BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
	/**
	 * Used when no back button image was set; any drawable resource id may replace it through
	 * setBackButtonImageResource.
	 */
	public static final int DEFAULT_BACK_BUTTON_IMAGE = R.drawable.gamebase_webview_browser_back_button;
	public static final String CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";
	public static final int DEFAULT_CLOSE_BUTTON_IMAGE = R.drawable.gamebase_webview_browser_close_button;
	public static final String SCREEN_ORIENTATION = "screen_orientation";
	public static final String GAMEBASE_DEBUG_MODE = "isGamebaseDebugMode";
	public static final String HTML_STRING = "html_string";
    public static final String PAGE_TYPE_CODE = "page_type_code";
    /**
     * Returned by getPageTypeCode when no page type code extra was stored.
     */
    public static final String DEFAULT_PAGE_TYPE = "DEFAULT";
    public static final String AUTO_CLOSE_BY_CUSTOM_SCHEME = "autoCloseByCustomScheme";
    /**
     * Stores the int from BackPressAction.getValue(), not the enum itself; getBackKeyAction turns
     * it back by indexing values().
     */
    public static final String BACK_KEY_ACTION = "backKeyAction";
    
    public static final String RENDER_OUTSIDE_SAFE_AREA = "renderOutsideSafeArea";

    // Deprecated
    @Deprecated
    public static final String WEB_PROTOCOLS = "web_protocols";

	/**
	 * Constructor
	 */
	public WebViewIntent() {
		// An empty intent; set a component before starting an activity with it.
		super();
	}

	/**
	 * Constructor
	 *
	 * @param intent Intent object that contains the WebViewIntent data.
	 */
	public WebViewIntent(Intent intent) {
		// Copies the extras of the given intent, so a received intent can be read through these
		// getters.
		super(intent);
	}

	/**
	 * Constructor
	 *
	 * @param context Context of the caller.
	 * @param clazz   Component class to be used for the intent.
	 */
	public WebViewIntent(Context context, Class<?> clazz) {
		super(context, clazz);
	}

	/**
	 * Retrieve extended data from the intent using the key of URL.
	 */
	public String getUrl() {
		return getStringExtra(URL);
	}

	/**
	 * Add extended data to the intent using the URL key.
	 *
	 * @param url URL of page
	 */
	public void setUrl(String url) {
		putExtra(URL, url);
	}

	/**
	 * Add extended data to the intent using the TITLE_TEXT key.
	 *
     * @param text Title to be displayed in the top bar
	 */
	public void setTitleText(String text) {
		putExtra(TITLE_TEXT, text);
	}

	/**
	 * Retrieve extended data from the intent using the key of TITLE_TEXT.
	 */
	public String getTitleText() {
        return getStringExtra(TITLE_TEXT);
	}

	/**
	 * Add extended data to the intent using the FIXED_FONT_SIZE key.
	 *
	 * @param value fixed font option
	 */
	public void setFixedFontSize(boolean value) {
		putExtra(FIXED_FONT_SIZE, value);
	}

	/**
	 * Retrieve extended data from the intent using the key of FIXED_FONT_SIZE.
	 *
	 * @return fixed font info.
	 */
	public boolean isFixedFontSize() {
		// Defaults to false, so the font follows system scaling unless the caller turns fixing on.
		return getBooleanExtra(FIXED_FONT_SIZE, false);
	}

	/**
	 * Add extended data to the intent using the BACKGROUND_COLOR key.
	 *
	 * @param color background color
	 */
	public void setBackgroundColor(int color) {
		putExtra(BACKGROUND_COLOR, color);
	}

	/**
	 * Retrieve extended data from the intent using the key of BACKGROUND_COLOR.
	 *
	 * @return Background color.
	 */
	public int getBackgroundColor() {
		// An unset background falls back to white.
		return getIntExtra(BACKGROUND_COLOR, Color.WHITE);
	}

	/**
	 * Add extended data to the intent using the NAVIGATION_BAR_COLOR key.
	 *
	 * @param color navigation bar color
	 */
	public void setNavigationBarColor(int color) {
		putExtra(NAVIGATION_BAR_COLOR, color);
	}

	/**
	 * Retrieve extended data from the intent using the key of NAVIGATION_BAR_COLOR.
	 *
	 * @param defaultColor default navigation bar color
	 * @return Navigation bar color.
	 */
	public int getNavigationBarColor(int defaultColor) {
		return getIntExtra(NAVIGATION_BAR_COLOR, defaultColor);
	}

	/**
	 * Add extended data to the intent using the NAVIGATION_BAR_HEIGHT key.
	 *
	 * @param height navigation bar height
	 */
	public void setNavigationBarHeight(int height) {
		putExtra(NAVIGATION_BAR_HEIGHT, height);
	}

	/**
	 * Retrieve extended data from the intent using the key of NAVIGATION_BAR_HEIGHT.
	 *
	 * @param defaultHeight default navigation bar height
	 * @return Navigation bar height.
	 */
	public int getNavigationBarHeight(int defaultHeight) {
		return getIntExtra(NAVIGATION_BAR_HEIGHT, defaultHeight);
	}

	/**
	 * Add extended data to the intent using the NAVIGATION_BAR_VISIBLE key.
	 *
	 * @param visible True if navigation bar is visible
	 */
	public void setNavigationBarVisible(boolean visible) {
		putExtra(NAVIGATION_BAR_VISIBLE, visible);
	}

	/**
	 * Retrieve extended data from the intent using the key of NAVIGATION_BAR_VISIBLE.
	 *
	 * @return boolean value whether navigation bar is visible.
	 */
	public boolean isNavigationBarVisible() {
		// The navigation bar is shown unless the caller explicitly hides it.
		return getBooleanExtra(NAVIGATION_BAR_VISIBLE, true);
	}

	/**
	 * Add extended data to the intent using the SCREEN_ORIENTATION key.
	 *
	 * @param orientation screen orientation
	 */
    public void setScreenOrientation(int orientation) {
        putExtra(SCREEN_ORIENTATION, orientation);
    }

	/**
	 * Retrieve extended data from the intent using the key of SCREEN_ORIENTATION.
	 *
	 * @param defaultOrientation default screen orientation
	 * @return int screen orientation
	 */
    public int getScreenOrientation(int defaultOrientation) {
        return getIntExtra(SCREEN_ORIENTATION, defaultOrientation);
    }

	/**
	 * Add extended data to the intent using the BACK_BUTTON_VISIBLE key.
	 *
	 * @param visible True if back button is visible
	 */
	public void setBackButtonVisible(boolean visible) {
		putExtra(BACK_BUTTON_VISIBLE, visible);
	}

	/**
	 * Retrieve extended data from the intent using the key of BACK_BUTTON_VISIBLE.
	 *
	 * @param defaultValue default back button visibility
	 * @return Back button visibility.
	 */
	public boolean isBackButtonVisible(boolean defaultValue) {
		return getBooleanExtra(BACK_BUTTON_VISIBLE, defaultValue);
	}

	/**
	 * Add extended data to the intent using the BACK_BUTTON_IMAGE_RESOURCE key.
	 *
	 * @param resourceId resource id of back button image
	 */
	public void setBackButtonImageResource(int resourceId) {
		putExtra(BACK_BUTTON_IMAGE_RESOURCE, resourceId);
	}

	/**
	 * Retrieve extended data from the intent using the key of BACK_BUTTON_IMAGE_RESOURCE.
	 *
	 * @return resource id of back button image.
	 */
	public int getBackButtonImageResource() {
		// Falls back to the bundled back button drawable when no resource was set.
		return getIntExtra(BACK_BUTTON_IMAGE_RESOURCE, DEFAULT_BACK_BUTTON_IMAGE);
	}

	/**
	 * Add extended data to the intent using the CLOSE_BUTTON_IMAGE_RESOURCE key.
	 *
	 * @param resourceId resource id of close button image
	 */
	public void setCloseButtonImageResource(int resourceId) {
		putExtra(CLOSE_BUTTON_IMAGE_RESOURCE, resourceId);
	}

	/**
	 * Retrieve extended data from the intent using the key of CLOSE_BUTTON_IMAGE_RESOURCE.
	 *
	 * @return resource id of close button image
	 */
	public int getCloseButtonImageResource() {
		// Falls back to the bundled close button drawable when no resource was set.
		return getIntExtra(CLOSE_BUTTON_IMAGE_RESOURCE, DEFAULT_CLOSE_BUTTON_IMAGE);
	}

    /**
     * Add extended data to the intent using the LAYOUT_RESOURCE_ID key.
     *
     * @param resourceId resource id of browser layout
     */
    public void setLayoutResourceId(int resourceId) {
        putExtra(LAYOUT_RESOURCE_ID, resourceId);
    }

    /**
     * Retrieve extended data from the intent using the key of LAYOUT_RESOURCE_ID.
     *
     * @param defaultLayoutId default layout id
     * @return resource id of browser layout
     */
    public int getLayoutResourceId(int defaultLayoutId) {
        return getIntExtra(LAYOUT_RESOURCE_ID, defaultLayoutId);
    }
    
    public void setGamebaseDebugMode(boolean isDebugMode) {
    	putExtra(GAMEBASE_DEBUG_MODE, isDebugMode);
    }
    
    public boolean isGamebaseDebugMode() {
    	return getBooleanExtra(GAMEBASE_DEBUG_MODE, false);
    }
    
    public void setHtmlString(String htmlString) {
        putExtra(HTML_STRING, htmlString);
    }
    
    public String getHtmlString() {
        return getStringExtra(HTML_STRING);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(PAGE_TYPE_CODE, pageTypeCode);
    }

    public String getPageTypeCode() {
        String pageTypeCode = getStringExtra(PAGE_TYPE_CODE);
        // A null extra, whether unset or set to null, is reported as "DEFAULT" so callers never
        // see null.
        return pageTypeCode != null ? pageTypeCode : DEFAULT_PAGE_TYPE;
    }

    public void setAutoCloseByCustomScheme(boolean closeByCustomScheme) {
        putExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, closeByCustomScheme);
    }

    public boolean isAutoCloseByCustomScheme() {
        // Defaults to true: the page closes on a custom scheme unless the caller opts out.
        return getBooleanExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, true);
    }

    @Deprecated
    public void setWebProtocols(WebProtocol webProtocol) {
        putExtra(WEB_PROTOCOLS, webProtocol);
    }

    @Deprecated
    public WebProtocol getWebProtocols() {
        // The cast fails if the extra under this key holds a Parcelable of another type.
        return (WebProtocol) getParcelableExtra(WEB_PROTOCOLS);
    }

    public void setBackKeyAction(BackPressAction backPressAction) {
        // A null action throws here, since getValue() is called on it.
        putExtra(BACK_KEY_ACTION, backPressAction.getValue());
    }

    public BackPressAction getBackKeyAction() {
        // The default is expressed through getValue() while the lookup below indexes values(); the
        // two must agree, i.e. each getValue() must equal its ordinal.
        final int defaultAction = BackPressAction.GO_BACK_OR_CLOSE.getValue();
        final int ord = getIntExtra(BACK_KEY_ACTION, defaultAction);
        // An out-of-range stored int throws ArrayIndexOutOfBoundsException instead of falling back
        // to the default.
        return BackPressAction.values()[ord];
    }

    public void setRenderOutsideSafeArea(boolean isRenderOutsideSafeArea) {
        putExtra(RENDER_OUTSIDE_SAFE_AREA, isRenderOutsideSafeArea);
    }

    public boolean isRenderOutsideSafeArea() {
        return getBooleanExtra(RENDER_OUTSIDE_SAFE_AREA, false);
    }

}
