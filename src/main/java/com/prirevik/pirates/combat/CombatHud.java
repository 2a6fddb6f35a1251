/*
 * Turns touches into a steering direction and cannon fire, and draws the touch controls. Touches
 * left of 300*scale set an input vector from the pad centre, and taps further right fire cannons
 * through the player given by setPlayer. update eases a smoothed vector toward the input and
 * derives the steer vector that getSteerVector hands out. draw shows the pad base, fire buttons
 * and optional instruction overlays in window pixels, and the rotating pad top in world space
 * using the camera's view edges. load must follow CombatBase.init.
 */
package com.prirevik.pirates.combat;

import android.content.Context;

import com.prirevik.grunt.translate.Direction2;
import com.prirevik.grunt.translate.GlesFactory;
import com.prirevik.grunt.translate.HealthBar;
import com.prirevik.grunt.translate.Point;
import com.prirevik.pirates.R;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class CombatHud extends CombatBase {

    /**
     * Alpha for the pad and fire buttons; the instruction overlays are drawn opaque.
     */
    private static final float HUD_ALPHA = 0.6f;
    
    /**
     * Each frame adds the input scaled by elapsed/100, so a 16 ms frame adds 0.16 of it.
     */
    private static final float SMOOTHING_MILLIS = 100;

    private boolean instructionsEnabled;
    private HealthBar player;
    /**
     * draw reads this camera's view edges, so setupProjection must run earlier in the same frame.
     */
    private final CombatCamera camera;

    /**
     * Unit direction from the last touch, or zero when that touch fell outside the usable ring.
     */
    private final Direction2 inputVector;
    private final Direction2 steerVector;
    private final Direction2 smoothedVector;

    /**
     * Centre of the pad in pixels, half of size on both axes.
     */
    private final Point pivot;

    private int size;
    private FloatBuffer vertexBuffer;
    private FloatBuffer padTexCoordBuffer;
    private int vertexBufferObject;
    private int texCoordBufferObject;

    private int directionalTopTexture;
    private int directionalBottomTexture;

    private int firePortTexture;
    private int fireStarboardTexture;

    private int elapsedTime;

    private int steeringOverlayTexture;
    private int cannonsOverlayTexture;
    private int healthOverlayTexture;
    private int livesOverlayTexture;

    public CombatHud(boolean instructionsEnabled, CombatCamera camera) {
        this.instructionsEnabled = instructionsEnabled;
        this.camera = camera;
        inputVector = new Direction2();
        steerVector = new Direction2();
        smoothedVector = new Direction2();
        pivot = new Point();
        elapsedTime = 0;
    }

    @Override
    public void load(Context context, GL10 gl) {
        // Depends on scale, so CombatBase.init must already have run.
        size = (int) (256 * scale);

        pivot.x = size / 2;
        pivot.y = pivot.x;

        directionalBottomTexture = GlesFactory.createTexture(context, gl, R.drawable.directional_bottom);
        directionalTopTexture = GlesFactory.createTexture(context, gl, R.drawable.directional_top);

        firePortTexture = GlesFactory.createTexture(context, gl, R.drawable.fire_port);
        fireStarboardTexture = GlesFactory.createTexture(context, gl, R.drawable.fire_starboard);

        // Overlay textures are loaded only when they will be shown; otherwise their ids stay 0.
        if (instructionsEnabled) {
            steeringOverlayTexture = GlesFactory.createTexture(context, gl, R.drawable.instruction_overlay_steering);
            cannonsOverlayTexture = GlesFactory.createTexture(context, gl, R.drawable.instruction_overlay_cannons);
            healthOverlayTexture = GlesFactory.createTexture(context, gl, R.drawable.instruction_overlay_health);
            livesOverlayTexture = GlesFactory.createTexture(context, gl, R.drawable.instruction_overlay_lives);
        }

        // Corners in the order bottom-left, bottom-right, top-left, top-right, matching the shared
        // index buffer from CombatBase.
        float vertices[] = {
                0.0f, 0.0f, 0.0f,
                size, 0.0f, 0.0f,
                0.0f, size, 0.0f,
                size, size, 0.0f
        };
        vertexBuffer = GlesFactory.createFloatBuffer(vertices);

        float padTexCoords[] = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };
        padTexCoordBuffer = GlesFactory.createFloatBuffer(padTexCoords);

        // Only the pad top uses this geometry; the other HUD pieces are drawn with draw_texture
        // and need none.
        if (vboSupported) {
            vertexBufferObject = GlesFactory.createVertexBuffer(gl, vertexBuffer);
            texCoordBufferObject = GlesFactory.createVertexBuffer(gl, padTexCoordBuffer);
        }
    }

    @Override
    public void update(int elapsedMilliseconds) {

        // setPlayer must be called before the first update, since the player's heading is read
        // every frame.
        elapsedTime += elapsedMilliseconds;

        smoothedVector.addScaled(inputVector, elapsedMilliseconds / SMOOTHING_MILLIS);

        // input more than 90 degrees off the heading: steer towards the nearer side
        if (Math.abs(Math.IEEEremainder(player.heading.angleDegrees + 180 - (inputVector.angleDegrees + 180), 360)) > 90) {
            // The two headings perpendicular to the ship, wrapped back into -180..180; e.g. a
            // heading of 150 gives left 60 and right 240, which wraps to -120.
            float angleLeft = player.heading.angleDegrees - 90;
            float angleRight = player.heading.angleDegrees + 90;

            if (angleLeft < -180) {
                angleLeft = angleLeft + 180 + 180;
            }
            if (angleRight < -180) {
                angleRight = angleRight + 180 + 180;
            }
            if (angleLeft > 180) {
                angleLeft = angleLeft - 180 - 180;
            }
            if (angleRight > 180) {
                angleRight = angleRight - 180 - 180;
            }

            // Whichever perpendicular lies nearer the smoothed input wins, so the ship is steered
            // toward that side.
            float deltaLeft = Math.abs(smoothedVector.angleDegrees - angleLeft);
            float deltaRight = Math.abs(smoothedVector.angleDegrees - angleRight);

            if (deltaLeft < -180) {
                deltaLeft = deltaLeft + 180 + 180;
            }
            if (deltaRight < -180) {
                deltaRight = deltaRight + 180 + 180;
            }
            if (deltaLeft > 180) {
                deltaLeft = deltaLeft - 180 - 180;
            }
            if (deltaRight > 180) {
                deltaRight = deltaRight - 180 - 180;
            }

            if (Math.abs(deltaLeft) < Math.abs(deltaRight)) {
                steerVector.setPerpendicularTo(player.heading, true);
            }
            else {
                steerVector.setPerpendicularTo(player.heading, false);
            }
        }
        else {
            steerVector.x = smoothedVector.x;
            steerVector.y = smoothedVector.y;
            steerVector.angleDegrees = smoothedVector.angleDegrees;
        }
    }

    @Override
    public void draw(GL10 gl) {
        gl.glColor4f(1, 1, 1, HUD_ALPHA);

        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        // The pad base and buttons use draw_texture, which places images in window pixels with the
        // origin at the bottom-left, independent of the projection.
        GL11Ext gl11Ext = (GL11Ext) gl;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.directionalBottomTexture);
        gl11Ext.glDrawTexiOES(0, 0, 0, size, size);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, firePortTexture);
        // The fire buttons are two 128*scale squares in the bottom-right corner, port inside and
        // starboard at the edge; handleTap tests the same columns.
        gl11Ext.glDrawTexiOES(CombatBase.screenWidth - (int) (128 * scale) * 2, 0, 0, (int) (128 * scale),
                (int) (128 * scale));

        gl.glBindTexture(GL10.GL_TEXTURE_2D, fireStarboardTexture);
        gl11Ext.glDrawTexiOES(CombatBase.screenWidth - (int) (128 * scale), 0, 0, (int) (128 * scale),
                (int) (128 * scale));

        gl.glColor4f(1, 1, 1, 1);
        
        if (instructionsEnabled) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, steeringOverlayTexture);
            gl11Ext.glDrawTexiOES( 0, 0, 0, (int) (256 * scale), (int) (256 * scale));

            gl.glBindTexture(GL10.GL_TEXTURE_2D, cannonsOverlayTexture);
            gl11Ext.glDrawTexiOES(CombatBase.screenWidth - (int) (312 * scale), -(int) (6 * scale), 0, (int) (256 * scale), (int) (256 * scale));

            gl.glBindTexture(GL10.GL_TEXTURE_2D, healthOverlayTexture);
            gl11Ext.glDrawTexiOES(-(int) (34 * scale), CombatBase.screenHeight - (int) (224 * scale), 0, (int) (256 * scale), (int) (256 * scale));

            gl.glBindTexture(GL10.GL_TEXTURE_2D, livesOverlayTexture);
            gl11Ext.glDrawTexiOES(CombatBase.screenWidth - (int) (236 * scale), CombatBase.screenHeight - (int) (244 * scale), 0, (int) (256 * scale), (int) (256 * scale));
        }

        // The pad top goes through the projection, so it is moved to the view's bottom-left to
        // land on the same screen spot as the base, then rotated about the pad centre by the
        // smoothed angle.
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, directionalTopTexture);
        gl.glTranslatef(camera.viewLeft, camera.viewBottom, 0);
        gl.glTranslatef(pivot.x, pivot.y, 0);
        gl.glRotatef(-smoothedVector.angleDegrees, 0, 0, 1);
        gl.glTranslatef(-pivot.x, -pivot.y, 0);
        if (vboSupported) {
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferObject);
            gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferObject);
            gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
            // Unbinding makes later pointer calls use client arrays again, since while a buffer is
            // bound their last argument is read as an offset into it.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
        else {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, padTexCoordBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        gl.glPopMatrix();

        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
    }

    /**
     * Input is zeroed inside a dead zone of radius 20*scale around the pad centre, beyond
     * 180*scale, or at exactly (0,0); otherwise it becomes the unit vector from the centre. E.g.
     * scale 1, pivot (128,128), touch (200,128): offset (72,0), squared distance 5184 lies between
     * 400 and 32400, so input becomes (1,0).
     */
    private void updateTarget(int touch_x, int touch_y) {
        float x = touch_x - pivot.x;
        float y = touch_y - pivot.y;

        float dist_squared = x * x + y * y;

        if (dist_squared < 20 * 20 * scale * scale) {
            inputVector.x = 0;
            inputVector.y = 0;
        }
        else if (touch_x == 0 && touch_y == 0) {
            inputVector.x = 0;
            inputVector.y = 0;
        }
        else if (dist_squared > 180 * 180 * scale * scale) {
            inputVector.x = 0;
            inputVector.y = 0;
        }
        else {
            inputVector.x = touch_x - pivot.x;
            inputVector.y = touch_y - pivot.y;
            inputVector.normalize();
        }
    }

    private void handleTap(int touch_x, int touch_y) {
        if (player != null) {
            // A tap in the rightmost 256*scale pixels with y at most 128*scale fires; e.g. width
            // 800, scale 1: x from 544 to 671 fires the left cannons, 672 and above the right
            // ones.
            if (touch_x >= CombatBase.screenWidth - 2 * 128 * scale && touch_y <= 128 * scale) {
                if (touch_x >= CombatBase.screenWidth - 1 * 128 * scale) {
                    player.fireRightCannons();
                }
                else {
                    player.fireLeftCannons();
                }
            }
        }
    }

    public void onTouchStart(int touch_x, int touch_y) {
        // A touch start far right only fires; moves and ends always go to updateTarget, so
        // dragging out of the fire area still steers.
        if (touch_x > 300 * scale) {
            handleTap(touch_x, touch_y);
        }
        else {
            updateTarget(touch_x, touch_y);
        }
    }

    public void onTouchMove(int touch_x, int touch_y) {
        updateTarget(touch_x, touch_y);
    }

    /**
     * A release inside the dead zone or outside the ring zeros the input; any other release keeps
     * the direction it points to.
     */
    public void onTouchEnd(int touch_x, int touch_y) {
        updateTarget(touch_x, touch_y);
    }

    public void setPlayer(HealthBar player) {
        this.player = player;
    }

    public Direction2 getSteerVector() {
        return steerVector;
    }

    /**
     * Sets all three vectors at once so smoothing starts from this direction instead of easing in;
     * the stored angle is the negated argument.
     */
    public void setPose(float x, float y, float angle) {
        smoothedVector.x = inputVector.x = steerVector.x = x;
        smoothedVector.y = inputVector.y = steerVector.y = y;
        smoothedVector.angleDegrees = inputVector.angleDegrees = -angle;
        steerVector.angleDegrees = -angle;
    }
}
