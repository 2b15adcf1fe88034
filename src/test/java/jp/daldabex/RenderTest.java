/*
 * Exercises the GL renderer held by the main fragment's surface view. Each test first calls
 * Game.start, then takes the renderer or config chooser out by reflection and calls its surface,
 * frame, font and capture methods directly. The GL it gets is a proxy that only answers
 * glGetString. The tests check engine calls and frame pacing, glyph measuring and drawing, and
 * screenshot capture against the ShadowGLReadPixels framebuffer. They also cover the debug FPS
 * view and the EGL config chooser, fed configs by FakeEgl.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {

	/** A GL whose renderer is named as given; every other call does nothing. */
	private static GL10 gl(String renderer) {
		// Any call named glGetString returns the given name, whatever the string asked for.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getName().equals("glGetString") ? renderer : null);
	}

	private static GLRenderer renderer() {
		// GLSurfaceView keeps its renderer in the private field mRenderer, read here by
		// reflection.
		return ReflectionHelpers.getField(MainFragment.m_Instance.mGLSurfaceView, "mRenderer");
	}

	@Test
	public void framesInitialiseOnceThenRenderAtTheEnginesPace() {
		Game.start();
		GLRenderer renderer = renderer();
		GL10 gl = gl("Test GPU");
		renderer.onSurfaceCreated(gl, null);
		// onSurfaceCreated stores the GL renderer string in MainFragment.mGpuName, which the
		// config chooser test sets by hand.
		assertEquals("Test GPU", MainFragment.mGpuName);
		renderer.onSurfaceChanged(gl, 600, 1000);
		// The offset is set to 99 so that a frame resetting it is visible, and Engine.mark comes
		// last so Engine.lines holds only what the frames cause.
		ReflectionHelpers.setStaticField(SubViewFragment.class, "m_OffsetX", 99);
		Engine.mark();

		long start = System.nanoTime();
		// The first frame both initialises and renders; the second only renders.
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		long elapsed = System.nanoTime() - start;

		// Landscape, whatever the surface's orientation.
		assertEquals(Arrays.asList("mainInit 1000 600", "mainRend", "mainRend"), Engine.lines());
		// A 600 by 1000 surface is initialised as 1000 by 600, and the frames bring the offset
		// back to 0.
		assertEquals(0, (int) ReflectionHelpers.getStaticField(SubViewFragment.class, "m_OffsetX"));
		// At 60 frames a second each frame lasts about 90% of 16.7 ms (15 ms; 14 leaves room for rounding).
		assertTrue(elapsed >= 2 * 14_000_000L);
	}

	@Test
	public void fontGlyphsAreMeasuredAndDrawnIntoAClearedBitmap() {
		Game.start();
		GLRenderer renderer = renderer();
		renderer.onDrawFrame(gl(null));

		// The first element of GetFontInfo's result is compared as a width: a W at size 24 is
		// wider than an i, and both are positive.
		int wide = renderer.GetFontInfo(0, 24, 'W')[0];
		int narrow = renderer.GetFontInfo(1, 24, 'i')[0];
		assertTrue(wide > narrow && narrow > 0);

		byte[] glyph = renderer.RendFont(0, 24, 'W');
		// At size 24 a glyph comes back as a 32 by 32 buffer, 1024 bytes, one per pixel, which
		// count reads as alpha.
		assertEquals(32 * 32, glyph.length);
		assertTrue(count(glyph) > 0);
		// A space leaves every byte zero, so the buffer holds nothing from the W drawn before it.
		assertEquals(0, count(renderer.RendFont(2, 24, ' ')));
	}

	/**
	 * Counts the nonzero bytes, the pixels a glyph covered.
	 */
	private static int count(byte[] alpha) {
		int n = 0;
		for (byte b : alpha) {
			n += (b != 0) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void captureTurnsTheGlReadOutUpright() {
		Game.start();
		renderer().onDrawFrame(gl(null));
		Bitmap shot = GLRenderer.capture();
		// The capture is sized to the renderer's stored mWidth and mHeight.
		assertEquals(GLRenderer.mWidth, shot.getWidth());
		assertEquals(GLRenderer.mHeight, shot.getHeight());
		// The GL's first row is the screen's bottom one; its RGBA red becomes ARGB red.
		assertEquals(Color.RED, shot.getPixel(0, shot.getHeight() - 1));
		// Every other GL row is 0xFFFF0000, bytes 00 00 FF FF read as RGBA, which is opaque blue;
		// it lands on the screen's top row.
		assertEquals(Color.BLUE, shot.getPixel(0, 0));
	}

	@Test
	public void fpsCounterCountsEachFrameInDebugBuilds() {
		Game.start();
		DebugLog.isDebug = true;
		SubViewFragment.getInstance().CreateFPSTextView();
		// Game.idle is called before fps_view is read; the view hangs off the same root as the
		// activity's layout and starts empty.
		Game.idle();
		FPSTextView fps = SubViewFragment.fps_view;
		assertSame(ActivityGroupActivity.m_Layout.getRootView(), fps.getRootView());
		assertEquals("", fps.getText().toString());

		renderer().onDrawFrame(gl(null));
		Game.idle();
		// After one frame and an idle the counter shows 0.0.
		assertEquals("0.0", fps.getText().toString());
	}

	/**
	 * An EGL with the given configs, each {depth, stencil}; eglChooseConfig matches those of the
	 * asked depth. A class, not a proxy: a proxy would initialise EGL10, whose natives the JVM lacks.
	 */
	static class FakeEgl implements EGL10 {
		private final EGLConfig[] found;
		private final Map<EGLConfig, int[]> configs;

		FakeEgl(Map<EGLConfig, int[]> configs) {
			this.configs = configs;
			// found keeps the map's insertion order, which decides the chooser's fallbacks: the
			// last config with a stencil, else the first.
			found = configs.keySet().toArray(new EGLConfig[0]);
		}

		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] num) {
			// spec[1] is taken as the asked depth, the value after the first attribute name. num
			// counts every match even when out is null or full, so a size query followed by a fill
			// both work.
			num[0] = 0;
			for (EGLConfig config : found) {
				if (configs.get(config)[0] == spec[1]) {
					if (out != null && num[0] < out.length) out[num[0]] = config;
					num[0]++;
				}
			}
			return true;
		}

		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] out, int size, int[] num) {
			// Copies every config, so out must hold at least found.length entries.
			System.arraycopy(found, 0, out, 0, found.length);
			num[0] = found.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			// Depth reads index 0 of the pair, and any other attribute, stencil included, reads
			// index 1.
			value[0] = configs.get(config)[attribute == EGL10.EGL_DEPTH_SIZE ? 0 : 1];
			return true;
		}

		/**
		 * The remaining EGL calls go unused here and return false, null or 0.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int w) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	private static EGLConfig config() {
		// Each call makes a distinct anonymous object, so assertSame can tell configs apart.
		return new EGLConfig() {
		};
	}

	@Test
	public void configChooserPrefersDeepDepthAndFallsBackToAScan() {
		Game.start();
		// The chooser is GLSurfaceView's private field mEGLConfigChooser.
		GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(MainFragment.m_Instance.mGLSurfaceView, "mEGLConfigChooser");
		EGLDisplay display = new EGLDisplay() {
		};
		EGLConfig d16 = config(), d24 = config();
		Map<EGLConfig, int[]> configs = new LinkedHashMap<EGLConfig, int[]>();
		configs.put(d16, new int[] {16, 8});
		configs.put(d24, new int[] {24, 8});
		// With no GPU name and both depths available, the 24-bit depth config is picked.
		assertSame(d24, chooser.chooseConfig(new FakeEgl(configs), display));

		// A listed GPU scans for depth below 24 with a stencil.
		MainFragment.mGpuName = "PowerVR SGX 540";
		assertSame(d16, chooser.chooseConfig(new FakeEgl(configs), display));
		// Reset to null so the choices below take the default path.
		MainFragment.mGpuName = null;

		// No depth matches: the last config with a stencil, else the first.
		EGLConfig a = config(), b = config(), c = config();
		Map<EGLConfig, int[]> odd = new LinkedHashMap<EGLConfig, int[]>();
		odd.put(a, new int[] {32, 0});
		odd.put(b, new int[] {32, 4});
		odd.put(c, new int[] {0, 0});
		// b is the last config with a nonzero stencil, 4, so it wins over a.
		assertSame(b, chooser.chooseConfig(new FakeEgl(odd), display));
		odd.put(b, new int[] {32, 0});
		// With every stencil 0 the first config, a, is returned.
		assertSame(a, chooser.chooseConfig(new FakeEgl(odd), display));
	}
}
