/*
 * Chooses the EGL config for the GL surface. It first counts configs with depth 24 and stencil 8,
 * then retries with depth 16 and then depth 8 when none match. If none match even then, or the GPU
 * name or device model is one of those listed, it scans up to 100 configs. That scan returns the
 * first config with depth between 1 and 23 and a stencil buffer, else the last one seen with any
 * stencil, else the first config. Otherwise it returns the first config matching the spec.
 */
package jp.daldabex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainChooser implements GLSurfaceView.EGLConfigChooser {
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // Try depth 24 / stencil 8 first, then fall back to smaller depth sizes.
        int[] configSpec = {
        		EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_NONE
        };

        int[] num_config = new int[1];
        // With a null config array, this call only fills num_config with the match count.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
        if (num_config[0] < 1) {
        	DebugLog.w("OpenGL", "Depth Size 24 No Hit");
        	// Index 1 holds the depth value that follows EGL_DEPTH_SIZE.
        	configSpec[1] = 16;
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);
            if (num_config[0] < 1) {
            	DebugLog.w("OpenGL", "Depth Size 16 No Hit");
            	configSpec[1] = 8;
                egl.eglChooseConfig(display, configSpec, null, 0, num_config);
            }
        }

        // Stored by GLRenderer.onSurfaceCreated; the checks below allow it to be null.
        String gpu_name = MainFragment.mGpuName;
        DebugLog.d("OpenGL", "GPU: " + gpu_name);
        if ((num_config[0] < 1) ||
        		(gpu_name != null && gpu_name.equalsIgnoreCase("PowerVR SGX 540")) ||
        		(gpu_name != null && gpu_name.equalsIgnoreCase("PowerVR SGX 544MP")) ||
        		(gpu_name != null && gpu_name.equalsIgnoreCase("PowerVR Rogue Hood")) ||
        		(gpu_name != null && gpu_name.equalsIgnoreCase("PowerVR GE8320")) ||
                MainFragment.mModelName.equalsIgnoreCase("Redmi 6") ||
                MainFragment.mModelName.equalsIgnoreCase("Huawei Y6 Pro")) {
        	// Scan all configs for one with a stencil buffer.
        	EGLConfig[] configs = new EGLConfig[100];
        	int[] num = new int[100];
            egl.eglGetConfigs(display, configs, 100, num);
            boolean hit = false;
            int save_idx = -1;
            for (int i = 0; i < configs.length; ++i) {
            	int[] value = new int[1];
                // Slots beyond the configs actually returned stay null, which ends the scan.
                if (configs[i] == null) break;
                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, value);
                configSpec[1] = value[0];
                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, value);
                configSpec[3] = value[0];
                if (configSpec[3] > 0) save_idx = i;
            	DebugLog.w("OpenGL", "Config[" + i + "]:DEPTH=" + configSpec[1] + ":STENCIL=" + configSpec[3]);
                // Example: depth 16 with stencil 8 is returned at once, while depth 24 with
                // stencil 8 is only remembered in save_idx.
                if ((configSpec[1] > 0) && (configSpec[1] < 24) &&
                		(configSpec[3] > 0)) {
                    return configs[i];
                }
            }
        	if (!hit && save_idx >= 0) {
        		DebugLog.w("OpenGL", "Use [" + save_idx + "]");
        		return configs[save_idx];
        	}
        	DebugLog.w("OpenGL", "STENCIL Can not Use");
        	return configs[0];
        }

        // Sized to the counted matches, so the second call fills every slot.
        EGLConfig[] configs = new EGLConfig[num_config[0]];
        egl.eglChooseConfig(display, configSpec, configs, configs.length, num_config);
    	DebugLog.d("OpenGL", "Config[0]:DEPTH=" + configSpec[1] + ":STENCIL=" + configSpec[3]);
        return configs[0];
    }
}
