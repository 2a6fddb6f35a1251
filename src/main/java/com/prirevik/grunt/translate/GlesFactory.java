/*
 * Builds OpenGL ES 1.x resources from app data: textures decoded from raw resources, direct
 * native-order buffers from Java arrays, and GPU buffer objects filled from those buffers. The
 * shorter createTexture overloads fill in defaults and pass them to the nine-argument form, which
 * generates, binds, configures and uploads a texture and returns its id. createFloatBuffer and
 * createShortBuffer produce the buffers that createVertexBuffer and createIndexBuffer copy into
 * GPU memory, so the array helpers run first. Every method except the two array helpers issues GL
 * calls and so needs a current GL context on the calling thread.
 */
package com.prirevik.grunt.translate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import com.prirevik.pirates.NetworkConfig;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GlesFactory
{
    /**
     * Shared by every bitmap decode. ARGB_4444 stores 16 bits per pixel, half of ARGB_8888.
     * inScaled false keeps the resource's own pixel size instead of scaling it to screen density,
     * so the crop offsets map to source pixels.
     */
    private static final BitmapFactory.Options decodeOptions;
    
    static {
        decodeOptions = new BitmapFactory.Options();
        GlesFactory.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        GlesFactory.decodeOptions.inScaled = false;
    }
    
    /**
     * Holds only static helpers and is never instantiated.
     */
    private GlesFactory() {
    }
    
    public static int createTexture(final Context context, final GL10 gl, final int resourceId) {
        // GL_LINEAR, applied to both minification and magnification.
        return createTexture(context, gl, resourceId, GL10.GL_LINEAR, false);
    }
    
    /**
     * Zero offsets and sizes make the crop cover the whole bitmap; the crop trace below shows the
     * numbers.
     */
    public static int createTexture(final Context context, final GL10 gl, final int resourceId, final float filter) {
        return createTexture(context, gl, resourceId, filter, false, 0, 0, 0, 0);
    }
    
    public static int createTexture(final Context context, final GL10 gl, final int resourceId, final float filter, final boolean etc1) {
        return createTexture(context, gl, resourceId, filter, etc1, 0, 0, 0, 0);
    }
    
    /**
     * The texture is clamped at its edges and modulated with the current color. With etc1 true the
     * raw resource is uploaded as ETC1 data and no crop rect is set. Otherwise the resource is
     * decoded to a bitmap and uploaded, and a crop rect derived from the offsets is attached. The
     * GL11 cast on that path means the context must implement GL11.
     */
    public static int createTexture(final Context context, final GL10 gl, final int resourceId, final float filter, final boolean etc1, final int textureOffsetX, final int textureWidth, final int textureOffsetY, final int textureHeight) {
        final int[] textures = new int[1];
        int textureId = 0;
        final int[] crop = new int[4];
        gl.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // The new texture is still bound when this method returns.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        if (etc1) {
            // The support flag is only logged and does not choose a path. ETC1Util.loadTexture
            // falls back to decoding into the given RGB format when ETC1 is unsupported.
            Log.i("GLESFACTORY", "OpenGL ES context supports ETC1: " + ETC1Util.isETC1Supported());
            final InputStream raw = context.getResources().openRawResource(resourceId);
            try {
                // On failure the error is only logged, and the id is still returned with no image
                // and no crop set.
                ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, 0, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, raw);
            }
            catch (Exception e) {
                Log.w("GLESFACTORY", "Could not load texture: " + e);
            }
            finally {
                try {
                    // Errors from closing are ignored so they cannot replace the load result.
                    raw.close();
                }
                catch (Exception ex) {}
            }
        }
        else {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, GlesFactory.decodeOptions);
            // Uploads level 0 in the bitmap's own format. This must happen before recycle, which
            // frees the pixels.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // Crop rectangle for glDrawTex, flipped vertically
            crop[0] = textureOffsetX;
            // Trace for a 256x128 bitmap with all offsets and sizes zero: crop is {0, 128, 256,
            // -128}, so it starts at the top row and steps down the full height. With
            // textureOffsetX 16 and textureWidth 32 the width becomes 256 - 48 = 208, ending at
            // 224. So textureWidth trims pixels from the right rather than setting the width.
            crop[1] = bitmap.getHeight() - textureOffsetY;
            crop[2] = bitmap.getWidth() - (textureOffsetX + textureWidth);
            crop[3] = -bitmap.getHeight() + textureOffsetY + textureHeight;
            // Both dimensions were already read, and the crop upload below needs only the int
            // array, so recycling here is fine.
            bitmap.recycle();
            ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
        }
        // The check runs only when NetworkConfig.DEBUG is set. An error is logged, and the id is
        // returned regardless, so callers get no failure signal.
        if (NetworkConfig.DEBUG) {
            final int error = gl.glGetError();
            if (error != 0) {
                Log.e("GlesFactory", "createTexture GLError: " + error + ", " + GLU.gluErrorString(error));
            }
        }
        return textureId;
    }
    
    public static FloatBuffer createFloatBuffer(final float[] data) {
        // Allocates 4 bytes per float. The buffer is direct and in native order so GL can read it
        // in place.
        final ByteBuffer vertexBuf = ByteBuffer.allocateDirect(data.length * 4);
        vertexBuf.order(ByteOrder.nativeOrder());
        final FloatBuffer vertexBuffer = vertexBuf.asFloatBuffer();
        vertexBuffer.put(data);
        ((Buffer)vertexBuffer).position(0);
        return vertexBuffer;
    }
    
    public static ShortBuffer createShortBuffer(final short[] data) {
        // Allocates 2 bytes per short and is direct and native-order, like createFloatBuffer.
        final ByteBuffer vertexBuf = ByteBuffer.allocateDirect(data.length * 2);
        vertexBuf.order(ByteOrder.nativeOrder());
        final ShortBuffer vertexBuffer = vertexBuf.asShortBuffer();
        vertexBuffer.put(data);
        ((Buffer)vertexBuffer).position(0);
        return vertexBuffer;
    }
    
    /**
     * Copies the whole buffer into a new GL_STATIC_DRAW buffer object and returns its name. The
     * size comes from capacity rather than remaining, so the buffer's position is ignored. The
     * cast requires a GL11 context.
     */
    public static int createVertexBuffer(final GL10 gl, final FloatBuffer vertexBuffer) {
        final GL11 gl11 = (GL11)gl;
        final int[] tmp = new int[1];
        gl11.glGenBuffers(1, tmp, 0);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, tmp[0]);
        // The size is in bytes, e.g. 12 floats give 48. Binding 0 afterwards leaves no buffer
        // bound for later client-array draws.
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, 4 * vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        if (NetworkConfig.DEBUG) {
            final int error = gl.glGetError();
            if (error != 0) {
                Log.e("GlesFactory", "createBufferIndex GLError: " + error + ", " + GLU.gluErrorString(error));
            }
        }
        return tmp[0];
    }
    
    public static int createIndexBuffer(final GL10 gl, final ShortBuffer indexBuffer) {
        final GL11 gl11 = (GL11)gl;
        final int[] tmp = new int[1];
        gl11.glGenBuffers(1, tmp, 0);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, tmp[0]);
        // Size is 2 bytes per element of capacity; for example, 6 shorts upload 12 bytes.
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, 2 * indexBuffer.capacity(), indexBuffer, GL11.GL_STATIC_DRAW);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        if (NetworkConfig.DEBUG) {
            final int error = gl.glGetError();
            if (error != 0) {
                Log.e("GlesFactory", "createBufferIndex GLError: " + error + ", " + GLU.gluErrorString(error));
            }
        }
        return tmp[0];
    }
}
