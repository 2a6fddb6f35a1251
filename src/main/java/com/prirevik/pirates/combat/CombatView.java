package com.prirevik.pirates.combat;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirevik.pirates.MessageCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The battle's surface, and its own renderer: builds the CombatManager, runs and draws it each
 * frame, passes touches to its HUD and hands its result to the bound activity.
 */
public final class CombatView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private MessageCallback callback;
    private CombatManager manager;
    private boolean initialized;
    private long lastFrameTime;

    public CombatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindCampaign(MessageCallback activity, int level, int lives) {
        callback = activity;
        manager = new CombatManager(this, level, lives);
        setRenderer(this);
    }

    public void bindQuickPlay(MessageCallback activity, int difficulty) {
        callback = activity;
        manager = new CombatManager(this, difficulty);
        setRenderer(this);
    }

    /**
     * Sets GL up for alpha-blended textures.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0, 0, 0, 1);
    }

    /**
     * The first size the surface gets initializes the battle.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        if (!initialized) {
            manager.initialize(getContext(), gl, width, height);
            initialized = true;
            lastFrameTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Updates the battle by the milliseconds since the last frame, then draws it.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (initialized) {
            long now = SystemClock.uptimeMillis();
            manager.update((int) (now - lastFrameTime));
            lastFrameTime = now;
            manager.draw(gl);
        }
    }

    /**
     * The HUD counts y from the bottom, as GL's window coordinates do.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = getHeight() - (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            manager.getHud().onTouchStart(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            manager.getHud().onTouchMove(x, y);
            break;
        case MotionEvent.ACTION_UP:
            manager.getHud().onTouchEnd(x, y);
            break;
        }
        return true;
    }

    public void deliverMessage(Message message) {
        callback.onMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        manager.getSounds().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        manager.getSounds().resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        manager.getSounds().release();
    }
}
