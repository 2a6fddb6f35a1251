/*
 * Builds each frame's orthographic projection centred on the focused position, scaled by
 * CombatBase.scale and clamped so the view never leaves a world 1024 units square (times scale).
 * setFocus must be called before setupProjection. The resulting view edges stay public so the HUD
 * can pin itself to the screen.
 */
package com.prirevik.pirates.combat;

import com.prirevik.grunt.translate.HealthBar;
import com.prirevik.grunt.translate.Point;

import javax.microedition.khronos.opengles.GL10;

public final class CombatCamera {

    public int viewLeft;
    public int viewRight;
    public int viewBottom;
    public int viewTop;
    
    private Point focus;
    
    public void setupProjection(GL10 gl) {

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // E.g. a screen 800 wide, scale 1, focus.x 100: viewLeft comes out as -300, so the clamp
        // below moves the view to 0..800.
        viewLeft = (int) (focus.x * CombatBase.scale - CombatBase.screenWidth / 2);
        viewRight = (int) (focus.x * CombatBase.scale + CombatBase.screenWidth / 2);
        viewBottom = (int) (focus.y * CombatBase.scale - CombatBase.screenHeight / 2);
        viewTop = (int) (focus.y * CombatBase.scale + CombatBase.screenHeight / 2);
        
        if (viewLeft < 0) {
            viewLeft = 0;
            viewRight = CombatBase.screenWidth;
        }
        else if (viewRight > 1024 * CombatBase.scale) {
            viewLeft = (int) (1024 * CombatBase.scale - CombatBase.screenWidth);
            viewRight = (int) (1024 * CombatBase.scale);
        }
        if (viewBottom < 0) {
            viewBottom = 0;
            viewTop = CombatBase.screenHeight;
        }
        else if (viewTop > 1024 * CombatBase.scale) {
            viewBottom = (int) (1024 * CombatBase.scale - CombatBase.screenHeight);
            viewTop = (int) (1024 * CombatBase.scale);
        }
        gl.glOrthof(viewLeft, viewRight, viewBottom, viewTop, 1, -1);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Clearing here makes this call the start of every frame's drawing.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public void setFocus(HealthBar healthBar) {
        focus = healthBar.getPosition();
    }
}
