/*
 * Checks how PostFragment hands text and images to other apps, mail and web pages by starting
 * activities. Robolectric's package manager decides whether an app counts as installed. Each case
 * is checked once without the app, where a web or store page opens, and once after install(),
 * where the app's own URI scheme is used. Results are fed back through the shadow activity to
 * check the tweet state. Screenshots are written to the app's external files folder and read back
 * to check their size and type.
 */
package jp.daldabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
	private ActivityGroupActivity activity;
	private PostFragment post;

	@Before
	public void start() {
		activity = Game.start();
		// The fragment is looked up by the tag the activity added it under, so it is the one
		// attached to this launch's activity.
		post = (PostFragment) activity.getFragmentManager().findFragmentByTag("LT_PostFragment");
	}

	/**
	 * A package that has only its name set is enough for the fragment to treat the app as
	 * installed, as the assertions after each call show.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Each call takes the next intent off the shadow's queue, so repeated calls return successive
	 * intents.
	 */
	private Uri started() {
		return shadowOf(activity).getNextStartedActivity().getData();
	}

	@Test
	public void tweetsOpenTheAppOrTheWebForAResultThatSetsTheTweetState() {
		// The text is form-encoded into the query: the space becomes + and & becomes %26.
		post.callTwitter("hello world&more");
		ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PostFragment.TWEET_RESULT_CODE, web.requestCode);
		assertEquals(Uri.parse("http://twitter.com/intent/tweet?text=hello+world%26more"), web.intent.getData());
		// Starting the request leaves the state at WAIT until a result comes back.
		assertEquals(PostFragment.TWEET_STETE_WAIT, post.getTweetState());

		install("com.twitter.android");
		post.callTwitter("hi");
		ShadowActivity.IntentForResult app = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Uri.parse("twitter://post?message=hi"), app.intent.getData());
		// receiveResult passes the result through the activity's onActivityResult, which sets the
		// fragment's tweet state.
		shadowOf(activity).receiveResult(app.intent, Activity.RESULT_OK, null);
		assertEquals(PostFragment.TWEET_STETE_OK, post.getTweetState());
		post.callTwitter("again");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(PostFragment.TWEET_STETE_CANCEL, post.getTweetState());
	}

	@Test
	public void imageTweetsGoToTheTwitterShareActivityOrItsStorePage() throws Exception {
		// Without the twitter app installed, the image tweet opens the app's store page instead.
		post.callTwitter2("look", "shot.png");
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android&hl=ja"),
				shadowOf(activity).getNextStartedActivityForResult().intent.getData());

		install("com.twitter.android");
		// The share intent resolves to a single-task composer activity, and that launch mode
		// governs how its cancelled result is read later.
		ResolveInfo composer = new ResolveInfo();
		composer.activityInfo = new ActivityInfo();
		composer.activityInfo.packageName = "com.twitter.android";
		composer.activityInfo.name = "com.twitter.Composer";
		composer.activityInfo.launchMode = ActivityInfo.LAUNCH_SINGLE_TASK;
		composer.activityInfo.applicationInfo = new ApplicationInfo();
		composer.activityInfo.applicationInfo.packageName = "com.twitter.android";
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/*");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, composer);

		post.callTwitter2("look", "shot.png");
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.Composer"), sent.intent.getComponent());
		assertEquals("look", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
		// The image goes as a content URI that the twitter app may read.
		Files.write(new File(activity.getExternalFilesDir(null), "shot.png").toPath(), png(2, 2));
		Uri image = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", image.getScheme());
		assertTrue((sent.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = activity.getContentResolver().openInputStream(image)) {
			assertArrayEquals(png(2, 2), in.readAllBytes());
		}
		// A single-task share activity answers cancelled even after a tweet: the state says OK.
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		assertEquals(PostFragment.TWEET_STETE_OK, post.getTweetState());
	}

	@Test
	public void facebookLineMailAndLobi() {
		post.callFacebook("x");
		assertEquals(Uri.parse("https://ja-jp.facebook.com/"), started());
		post.callLine("a b");
		assertEquals(Uri.parse("http://line.me/R/msg/text/?a+b"), started());
		install("com.facebook.katana");
		install("jp.naver.line.android");
		post.callFacebook("x");
		assertEquals(Uri.parse("facebook://facebook.com/inbox"), started());
		post.callLine("a b");
		assertEquals(Uri.parse("line://msg/text/a+b"), started());
		post.callLine2("a b", "shot.png");
		// The image path follows the scheme directly: the external files path, then /shot.png.
		assertEquals(Uri.parse("line://msg/image" + activity.getExternalFilesDir(null).getPath() + "/shot.png"), started());

		post.callMailer("help@example.com", "Subject", "Body");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:"), mail.getData());
		// The address goes in as a one-element EXTRA_EMAIL array, while the mailto: data itself
		// carries no address.
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The community address is opened exactly as given.
		post.openLobiCommunity("https://lobi.example/community");
		assertEquals(Uri.parse("https://lobi.example/community"), started());
	}

	/**
	 * Encodes a blank ARGB bitmap of the given size as PNG bytes; PNG is lossless, so the quality
	 * argument of 100 has no effect.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * inJustDecodeBounds fills outWidth, outHeight and outMimeType from the file's header without
	 * decoding its pixels.
	 */
	private BitmapFactory.Options saved(String name) {
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), name).getPath(), size);
		return size;
	}

	@Test
	public void screenshotsAreSavedAtMost1024WideWithStoragePermission() {
		// Without the WRITE_EXTERNAL_STORAGE permission granted, the save returns 0.
		assertEquals(0, post.SaveScreenShot("shot.jpg", png(2048, 1536), 0));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Wider images are scaled down with their aspect kept, so 2048x1536 becomes 1024x768. The
		// last argument picks the format: 0 saves JPEG and 1 saves PNG.
		assertEquals(1, post.SaveScreenShot("shot.jpg", png(2048, 1536), 0));
		BitmapFactory.Options jpeg = saved("shot.jpg");
		assertEquals("image/jpeg", jpeg.outMimeType);
		assertEquals(1024, jpeg.outWidth);
		assertEquals(768, jpeg.outHeight);
		// An image 300 wide is already under the limit and keeps its width.
		assertEquals(1, post.SaveScreenShot("small.png", png(300, 200), 1));
		assertEquals(300, saved("small.png").outWidth);
		// Bytes that do not decode as an image return 0.
		assertEquals(0, post.SaveScreenShot("bad.png", new byte[] {1, 2, 3}, 1));

		// CaptureScreenShot takes its size from GLRenderer's static width and height, so 2048x100
		// is halved to 1024x50.
		GLRenderer.mWidth = 2048;
		GLRenderer.mHeight = 100;
		assertEquals(1, post.CaptureScreenShot("capture.png", 1));
		BitmapFactory.Options capture = saved("capture.png");
		assertEquals("image/png", capture.outMimeType);
		assertEquals(1024, capture.outWidth);
		assertEquals(50, capture.outHeight);
		// The captured file must also be non-empty.
		assertTrue(new File(activity.getExternalFilesDir(null), "capture.png").length() > 0);
	}
}
