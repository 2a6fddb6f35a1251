/*
 * Holds the static state every combat component reads: the screen size and its scale, the GL
 * capability flags, one shared quad index buffer and texture-coordinate buffer, the vibrator and
 * the game settings. init must run on a live GL context before any subclass load, because those
 * loads read scale and vboSupported. loadPreferences fills the settings that vibrate, sound
 * playback and the lives-saving code rely on.
 */
package com.prirevik.pirates.combat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;

import com.prirevik.grunt.translate.GlesFactory;
import com.prirevik.pirates.NetworkProvider;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public abstract class CombatBase {
	
	public static final String PLAYER_SHIP_PREFS = "com.prirevik.pirates.PlayerShipPrefsFile";
	public static final String GAME_SETTINGS_PREFS = "com.prirevik.pirates.GameSettingsPrefsFile";
	
	public static SharedPreferences prefs;
	
	private static Vibrator vibrator;
	
	public static boolean drawTextureSupported = false;
	public static boolean vboSupported = false;

	public static int screenHeight;
	public static int screenWidth;
	public static float scale;

	public static FloatBuffer texCoordBuffer;

	public static ShortBuffer indexBuffer;
	public static int indexBufferId;
	public static int texCoordBufferId;
	
	public static boolean canVibrate;
	public static boolean playAudio;
	public static boolean showInstructions;
	
	public static final Random random = new Random();
	
	/**
	 * Order matters: the screen size must be set before checkCapabilities passes the resolution
	 * on, and vboSupported must be decided before createBuffers chooses whether to upload buffer
	 * objects.
	 */
	public static void init(Context context, GL10 gl, int screen_width, int screen_height) {
		setScreenSize(screen_width, screen_height);
		checkCapabilities(gl);
		createBuffers(gl);
		
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void loadPreferences(Context context) {
		prefs = context.getSharedPreferences(GAME_SETTINGS_PREFS, Context.MODE_PRIVATE);
		// Each setting defaults to true when its key has never been stored.
		canVibrate = prefs.getBoolean("com.prirevik.pirates.canVibrate", true);
		playAudio = prefs.getBoolean("com.prirevik.pirates.playAudio", true);
		showInstructions = prefs.getBoolean("com.prirevik.pirates.showInstructions", true);
	}
	
	/**
	 * Needs init to have fetched the vibrator; canVibrate stays false until loadPreferences runs.
	 */
	public static void vibrate(long milliseconds) {
		if (canVibrate) {
			vibrator.vibrate(milliseconds);
		}
	}
	
	private static void checkCapabilities(GL10 gl) {

	    String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
	    String version = gl.glGetString(GL10.GL_VERSION);
	    String model = gl.glGetString(GL10.GL_RENDERER);
	    
	    NetworkProvider.getInstance().authenticate(extensions, model, version, screenWidth + "x" + screenHeight);

		boolean isSoftwareRenderer = model.contains("PixelFlinger");
		boolean isOpenGLES_1_0 = version.contains("1.0");

		if (extensions.contains("draw_texture")) {
			drawTextureSupported = true;
		}

		// A software renderer never gets VBOs, an OpenGL ES 1.0 version gets them only with the
		// vertex_buffer_object extension, and any other version gets them.
		vboSupported = isSoftwareRenderer ? false : isOpenGLES_1_0 ? extensions.contains("vertex_buffer_object") : true;
		
		// Devices whose product string contains this name have VBOs turned off whatever the GL
		// strings report.
		if (Build.PRODUCT.contains("morrison")) {
		    vboSupported = false;
		}
	}

    private static void createBuffers(GL10 gl) {

        // Two triangles, 2-0-1 and 2-1-3, cover a four-vertex quad; with the texture coordinates
        // below, v is 1 on the first two vertices and 0 on the last two.
        short index[] = {2, 0, 1, 2, 1, 3};
        indexBuffer = GlesFactory.createShortBuffer(index);

        float texCoords[] = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        texCoordBuffer = GlesFactory.createFloatBuffer(texCoords);

        if (vboSupported) {
            indexBufferId = GlesFactory.createIndexBuffer(gl, indexBuffer);
            texCoordBufferId = GlesFactory.createVertexBuffer(gl, texCoordBuffer);
        }
    }
    
	private static void setScreenSize(int screen_width, int screen_height) {
		screenWidth = screen_width;
		screenHeight = screen_height;
		
		// Heights of 480 or more give 1 and smaller ones shrink proportionally, e.g. a height of
		// 320 gives 320/480, about 0.667.
		scale = screenHeight >= 480 ? 1f : (float) screenHeight / 480f; 
	}

	public abstract void load(Context context, GL10 gl);

	public abstract void draw(GL10 gl);

	public abstract void update(int elapsedMilliseconds);
}
