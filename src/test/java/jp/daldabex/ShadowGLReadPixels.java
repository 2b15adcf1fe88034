package jp.daldabex;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/** A framebuffer to read: its bottom GL row red, the others blue (RGBA bytes, little-endian ints). */
@Implements(GLES20.class)
public class ShadowGLReadPixels extends ShadowGLES20 {
	@Implementation
	protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		// Callers must pass an IntBuffer, or this cast throws.
		IntBuffer out = (IntBuffer) pixels;
		for (int i = 0; i < width * height; i++) {
			// Index 0 is GL's bottom row. As little-endian bytes, 0xFF0000FF reads as R=FF, G=0,
			// B=0, A=FF, which is red; 0xFFFF0000 reads as B=FF, A=FF, which is blue.
			out.put(i, i < width ? 0xFF0000FF : 0xFFFF0000);
		}
	}
}
