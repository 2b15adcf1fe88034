/*
 * Drives SubViewFragment's overlays on the activity's layout: web views, loading dialogs, labels
 * and edit fields, a camera preview, a custom tab and cookies. Each test starts the game, then
 * marks the engine log so Engine.lines holds only the calls the test causes. Views are made
 * through the fragment's engine-facing methods and found again by id, or by type through child.
 * Removals are checked after Game.idle.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import tw.wonderplanet.valkyrieanatomia.R;

@RunWith(RobolectricTestRunner.class)
public class SubViewTest {
	private ActivityGroupActivity activity;
	private SubViewFragment sub;
	private FrameLayout overlay;

	@Before
	public void start() {
		activity = Game.start();
		sub = SubViewFragment.getInstance();
		overlay = activity.findViewById(R.id.layout);
		// Marked last so the start-up calls stay out of Engine.lines.
		Engine.mark();
	}

	private <T extends View> T child(Class<T> type) {
		// Scans from the last child down, so the most recently added view of the type is returned;
		// null if there is none.
		for (int i = overlay.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(overlay.getChildAt(i))) {
				return type.cast(overlay.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void webViewsLoadUrlsAssetsAndInlinePages() {
		// Headers arrive as one string joined by #,#: A, 1, B gives the pair A=1 and leaves B
		// unpaired.
		sub.CreateWebView(1, "https://example.com/page", 10, 20, 200, 100, "A#,#1#,#B", true);
		WebView web = child(WebView.class);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://example.com/page", shadow.getLastLoadedUrl());
		// Names and values go in pairs; an unpaired name is dropped.
		assertEquals(Collections.singletonMap("A", "1"), shadow.getLastAdditionalHttpHeaders());

		// The loading dialog, with a cancel button that tells the engine.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		((ProgressDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		// Cancel reports OnWebViewCancel to the engine.
		assertEquals(Arrays.asList("OnWebViewCancel"), Engine.lines());
		shadow.getWebViewClient().onPageFinished(web, "https://example.com/page");

		// A link the engine does not claim loads in the view, behind the dialog; Back goes back.
		Engine.mark();
		// The engine is told WebViewSelectLink with the URL, and false lets the WebView load the
		// page itself.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next"));
		assertEquals(Arrays.asList("WebViewSelectLink https://example.com/next true"), Engine.lines());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadow.getWebViewClient().onPageFinished(web, "https://example.com/next");
		// The dialog hides once the new page finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		sub.MoveWebView(1, 0, 0, 50, 60);
		ViewData data = ((SubViewFragment.MyWebView) web).myData;
		// MoveWebView takes x, y, width and height: 0, 0, 50, 60 gives the rect from 0,0 to 50,60
		// in the view's data.
		assertEquals(new Rect(0, 0, 50, 60), new Rect(data.x, data.y, data.x + data.width, data.y + data.height));
		shadow.setCanGoBack(true);
		// The key listener is read from View's private listener info; Back on a view that can go
		// back is consumed and calls goBack once.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		sub.RemoveWebView(1);
		Game.idle();
		assertNull(web.getParent());

		// A name is looked up under the assets' Data/ folder, else under the local data.
		sub.CreateWebView(2, "sample.txt", 0, 0, 10, 10, "", false);
		// sample.txt resolves to the asset URL, while news.html, not found there, resolves to the
		// local data folder; both reuse id 2.
		assertEquals("file:///android_asset/Data/sample.txt", shadowOf(child(WebView.class)).getLastLoadedUrl());
		sub.CreateWebView(2, "news.html", 0, 0, 10, 10, "", false);
		assertEquals(MainFragment.LocalData_Path + "/_Data/news.html", shadowOf(child(WebView.class)).getLastLoadedUrl());

		sub.CreateWebView_Data(3, "<p>hi</p>", 0, 0, 10, 10, null);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(child(WebView.class)).getLastLoadDataWithBaseURL();
		assertEquals("<p>hi</p>", page.data);
		assertEquals("file://" + MainFragment.LocalDocuments_Path, page.baseUrl);
	}

	@Test
	public void oneLoadingDialogAtATime() {
		sub.CreateLoadingDialog();
		sub.CreateLoadingDialog();
		// The second call while one dialog shows adds none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		sub.HideLoadingDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Without cancel there is no cancel button.
		assertEquals(View.GONE, ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	private EditText field(int id, int type, int limit) {
		// Bounds 10, 20, 200, 50 give the rect from 10,20 to 210,70 checked later. The 0 before
		// GRAY is the font size, so the text takes 60% of the height of 50, which is 30.
		sub.CreateTextView(id, type, 0, 1, 10, 20, 200, 50, "", "hint", "", limit, Color.RED, 0, Color.GRAY, true);
		return overlay.findViewById(id);
	}

	private static String typed(TextView view, String text) {
		// Cleared then appended, so the field's input filters see the whole string as one
		// insertion.
		view.setText("");
		view.append(text);
		return view.getText().toString();
	}

	@Test
	public void textViewsAndEditFieldsTalkToTheEngine() {
		sub.CreateTextView(4, 0, 1, 2, 0, 0, 100, 40, "label", "", "", 0, Color.BLUE, 12, Color.GRAY, false);
		TextView label = overlay.findViewById(4);
		assertEquals("label", label.getText().toString());
		assertEquals(12f, label.getTextSize(), 0);
		assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, label.getGravity());
		// The label's background is transparent, while an edit field's is white.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) label.getBackground()).getColor());
		// A tap on a plain label, or outside it, leaves it as it is.
		label.performClick();
		SubViewFragment.OutAreaTouch();

		EditText edit = field(5, 0, 0);
		assertTrue(edit instanceof EditText);
		assertEquals(Color.WHITE, ((ColorDrawable) edit.getBackground()).getColor());
		// No font size: 60% of the height.
		assertEquals(30f, edit.getTextSize(), 0.01);
		edit.setText("hello");
		// Setting text reports TextViewEdit with the id, the text and true.
		assertEquals(Arrays.asList("TextViewEdit 5 hello true"), Engine.lines());
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Enter down and up together add just one more of the same line.
		assertEquals(Arrays.asList("TextViewEdit 5 hello true", "TextViewEdit 5 hello true"), Engine.lines());

		sub.SetTextViewString(5, "set");
		assertEquals("set", sub.GetTextViewString(5));
		// An unknown id writes every text view and is what unknown ids read.
		sub.SetTextViewString(99, "all");
		assertEquals("all", label.getText().toString());
		assertEquals("all", sub.GetTextViewString(98));

		field(6, 0, 0);
		// RemoveTextView with no id removes what is left, so field 6 is gone after the idle.
		sub.RemoveTextView(5);
		Game.idle();
		assertNull(edit.getParent());
		sub.RemoveTextView(4);
		sub.RemoveTextView();
		Game.idle();
		assertNull(overlay.findViewById(6));
	}

	@Test
	public void inputTypesFilterWhatIsTyped() {
		EditText sign = field(7, 2, 4);
		// Type 2 with limit 4 gets two filters: abc is dropped whole, digits pass, and 123456 is
		// cut to its first 4 characters.
		assertEquals(2, sign.getFilters().length);
		assertEquals("", typed(sign, "abc"));
		assertEquals("12", typed(sign, "12"));
		assertEquals("1234", typed(sign, "123456"));
		EditText url = field(8, 3, 0);
		assertEquals("http://a.b/c", typed(url, "http://a.b/c"));
		// For type 3 a space makes the whole typed string be rejected.
		assertEquals("", typed(url, "a b"));
		EditText mail = field(9, 4, 0);
		assertEquals("a_b@c.d", typed(mail, "a_b@c.d"));
		// Type 4 takes underscore, @ and dots but rejects a colon.
		assertEquals("", typed(mail, "a:b"));
		assertTrue(mail.getFilters()[0] instanceof InputFilter);
	}

	@Test
	public void focusedFieldExpandsAndBackRestoresIt() {
		EditText edit = field(10, 0, 0);
		sub.CreateTextView(11, 0, 0, 0, 0, 0, 50, 20, "other", "", "", 0, Color.BLACK, 10, Color.GRAY, false);
		View other = overlay.findViewById(11);
		Rect visible = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
		// The keyboard is up: the window shows less than the renderer's height.
		GLRenderer.mWidth = visible.width();
		// The renderer is 200 taller than the visible frame, as when the keyboard covers part of
		// the window.
		GLRenderer.mHeight = visible.height() + 200;

		edit.getOnFocusChangeListener().onFocusChange(edit, true);
		Game.idle();
		// Focus enlarges the field to the whole renderer rect, hides other views and adds a Close
		// button with id 301.
		assertEquals(new Rect(0, 0, GLRenderer.mWidth, GLRenderer.mHeight), Game.bounds(edit));
		assertEquals(View.INVISIBLE, other.getVisibility());
		Button close = overlay.findViewById(301);
		assertEquals("Close", close.getText().toString());

		close.performClick();
		// The keyboard closes.
		GLRenderer.mHeight = visible.height();
		// The restore is read after 100 ms of main-looper time; by then the field is back at 10,20
		// to 210,70 and the Close button is gone.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(new Rect(10, 20, 210, 70), Game.bounds(edit));
		assertEquals(View.VISIBLE, other.getVisibility());
		assertNull(overlay.findViewById(301));
	}

	@Test
	public void alphaVisibilityAndLayoutReset() {
		EditText edit = field(12, 0, 0);
		sub.SetViewAlpha(12, 0.5f);
		assertEquals(0.5f, edit.getAlpha(), 0);
		sub.SetVisible(12, false);
		assertEquals(View.INVISIBLE, edit.getVisibility());
		// Id -1 addresses the overlay layout itself.
		sub.SetVisible(-1, false);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		sub.SetVisible(-1, true);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		edit.layout(0, 0, 1, 1);
		// The field was squeezed to 1 by 1 by hand; ViewLayoutReset puts back the bounds it was
		// created with.
		sub.ViewLayoutReset();
		assertEquals(new Rect(10, 20, 210, 70), Game.bounds(edit));
	}

	@Test
	public void cameraViewPreviewsUntilRemoved() {
		// x 5, y 6, width 100 and height 80 give the rect from 5,6 to 105,86.
		sub.CreateCameraView(13, 5, 6, 100, 80);
		Game.idle();
		CameraView view = child(CameraView.class);
		// The camera comes from the private field mCam; preview starts only once the surface
		// exists.
		Camera camera = ReflectionHelpers.getField(view, "mCam");
		Game.createSurface(view);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(new Rect(5, 6, 105, 86), Game.bounds(view));
		sub.StopCameraView(13);
		assertFalse(shadowOf(camera).isPreviewing());
		sub.StartCameraView(13);
		assertTrue(shadowOf(camera).isPreviewing());
		// Backgrounded, the surface goes and the camera is released; a surface that comes back
		// finds no camera.
		shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceDestroyed(null);
		assertTrue(shadowOf(camera).isReleased());
		Game.createSurface(view);
		sub.RemoveCameraView(13);
		Game.idle();
		assertNull(view.getParent());
	}

	@Test
	public void customTabAndCookies() {
		sub.OpenChromeCustomTab("https://example.com/help");
		Intent tab = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tab.getAction());
		assertEquals(Uri.parse("https://example.com/help"), tab.getData());
		// The tab intent carries the custom tabs toolbar colour, blue, and an exit animation
		// bundle.
		assertEquals(Color.BLUE, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
		assertNotNull(tab.getBundleExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE"));

		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://example.com", "a=1");
		assertTrue(cookies.hasCookies());
		sub.RemoveAllCookies();
		// RemoveAllCookies clears what was set through the shared CookieManager.
		assertFalse(cookies.hasCookies());
	}
}
