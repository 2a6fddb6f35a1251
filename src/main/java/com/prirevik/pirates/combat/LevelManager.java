/*
 * Loads one level from the levels XML resource and draws its sea. load walks the whole resource
 * with a pull parser and uses only the tags inside the level tag whose id matches levelId. From
 * their attributes it fills the start fields, the path polygon, the enemy list and the obstacle
 * list, then builds a textured square over the 1024-unit map. draw renders that square from vertex
 * buffer objects when vboSupported is set, and from client arrays otherwise, using the inherited
 * index and texture coordinate buffers. load must run before draw, because background is only
 * created in load.
 */
package com.prirevik.pirates.combat;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.prirevik.grunt.translate.CannonBallPool;
import com.prirevik.grunt.translate.CannonBallsManager;
import com.prirevik.grunt.translate.GlesFactory;
import com.prirevik.grunt.translate.MeshData;
import com.prirevik.grunt.translate.MuzzleFlashPool;
import com.prirevik.grunt.translate.Obstacle;
import com.prirevik.grunt.translate.Point;
import com.prirevik.grunt.translate.Polygon2;
import com.prirevik.grunt.translate.PursuingShip;
import com.prirevik.pirates.NetworkConfig;
import com.prirevik.pirates.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * One level of the battle, read from R.xml.levels by its id: the player's start, the path that
 * keeps the ships on the 1024 by 1024 map, the enemies and the obstacles. Draws the sea under the
 * rest.
 */
public final class LevelManager extends CombatBase {

    /**
     * Compared with each level tag's id attribute after that attribute is parsed as a float and
     * truncated to int, so "3" and "3.0" both match level 3.
     */
    public final int levelId;

    /**
     * The player's start, as HealthBar reads it.
     */
    public float startX;
    public float startY;
    public float startHeading;

    /**
     * The ships are pushed back inside this convex polygon.
     */
    public final Polygon2 path;

    /**
     * Filled in document order by load. getObstacles returns this same list, not a copy.
     */
    public final ArrayList obstacles;
    /**
     * Each enemy is a PursuingShip that gets this manager and the shared sounds, pools and
     * barrels, so ships built here share those objects with the rest of the battle.
     */
    private final ArrayList enemies;

    private final CombatSounds sounds;
    private final CannonBallPool cannonBalls;
    private final MuzzleFlashPool muzzleFlashes;
    private final CannonBallsManager barrels;

    /**
     * Null until load runs; draw reads it without a check.
     */
    private MeshData background;

    public LevelManager(int levelId, CombatSounds sounds, CannonBallPool cannonBalls, MuzzleFlashPool muzzleFlashes, CannonBallsManager barrels) {
        this.levelId = levelId;
        this.sounds = sounds;
        this.cannonBalls = cannonBalls;
        this.muzzleFlashes = muzzleFlashes;
        this.barrels = barrels;
        this.path = new Polygon2();
        this.obstacles = new ArrayList();
        this.enemies = new ArrayList();
    }

    @Override
    public void load(Context context, GL10 gl) {
        XmlResourceParser xrp = context.getResources().getXml(R.xml.levels);
        try {
            // True only between the start and end tags of the matching level, so tags of other
            // levels are skipped. A level tag with a different id also resets it to false.
            boolean inLevel = false;
            // The obstacle being built, so that the vertex tags after an obstacle tag add their
            // points to it. A vertex tag is expected to follow an obstacle tag inside the level.
            Obstacle obstacle = null;
            for (int event = xrp.next(); event != XmlPullParser.END_DOCUMENT; event = xrp.next()) {
                // End tags are checked before the START_TAG filter below, which would otherwise
                // skip them and leave inLevel set for the rest of the document.
                if (event == XmlPullParser.END_TAG && xrp.getName().equals("level")) {
                    inLevel = false;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xrp.getName();
                if (name.equals("level")) {
                    // A missing id attribute makes attribute throw, which ends the whole parse
                    // through the catch below.
                    inLevel = (int) attribute(xrp, "id") == levelId;
                    if (inLevel) {
                        startX = attribute(xrp, "x");
                        startY = attribute(xrp, "y");
                        startHeading = attribute(xrp, "heading");
                    }
                }
                else if (!inLevel) {
                    continue;
                }
                else if (name.equals("path")) {
                    // Path vertices are added in document order, so their order in the XML decides
                    // the polygon's shape.
                    path.addVertex(new Point(attribute(xrp, "x"), attribute(xrp, "y")));
                }
                else if (name.equals("enemy")) {
                    // Type, x and y are truncated to int here, while heading stays a float; an x
                    // of 120.7 places the enemy at 120.
                    enemies.add(new PursuingShip((int) attribute(xrp, "type"), (int) attribute(xrp, "x"), (int) attribute(xrp, "y"),
                            attribute(xrp, "heading"), sounds, this, cannonBalls, muzzleFlashes, barrels));
                }
                else if (name.equals("obstacle")) {
                    obstacle = new Obstacle((int) attribute(xrp, "type"), sounds);
                    // Obstacle.draw takes its position and angle from its heading.
                    obstacle.heading.x = attribute(xrp, "x");
                    obstacle.heading.y = attribute(xrp, "y");
                    obstacle.heading.angleDegrees = attribute(xrp, "angle");
                    // parseBoolean gives true only for "true" in any case and gives false when the
                    // attribute is absent, so halfHealth is optional in the XML.
                    obstacle.halfHealth = Boolean.parseBoolean(xrp.getAttributeValue(null, "halfHealth"));
                    obstacles.add(obstacle);
                }
                else if (name.equals("vertex")) {
                    obstacle.addVertex(new Point(attribute(xrp, "x"), attribute(xrp, "y")));
                }
            }
        }
        catch (Exception e) {
            // Any failure stops reading at that tag, and everything parsed so far stays in the
            // lists. The error is logged only in debug builds.
            if (NetworkConfig.DEBUG)
                Log.e("LEVEL", "xml load error: " + e.getMessage());
        }
        // Runs after the try, so the parser is closed whether or not the parse failed.
        xrp.close();

        // The sea: one quad over the whole map.
        background = new MeshData();
        background.handle = GlesFactory.createTexture(context, gl, R.drawable.level_background);
        // Scaled map size; with scale 1.5 the quad's side is 1536.
        float side = 1024 * scale;
        // Corners in the order (0,0), (side,0), (0,side), (side,side) at z 0, which the shared
        // six-entry index buffer joins into two triangles.
        background.vertices = GlesFactory.createFloatBuffer(new float[] {
                0, 0, 0,
                side, 0, 0,
                0, side, 0,
                side, side, 0
        });
        // Every full-screen quad can share the inherited texture coordinates, so only the vertices
        // are created for the sea.
        background.texCoords = texCoordBuffer;
        if (vboSupported) {
            background.vertexBufferId = GlesFactory.createVertexBuffer(gl, background.vertices);
            background.texCoordBufferId = texCoordBufferId;
        }
    }

    /**
     * Reads a named attribute as a float. A missing attribute gives null, and
     * Float.parseFloat(null) throws NullPointerException, which the catch in load handles.
     */
    private static float attribute(XmlResourceParser xrp, String name) {
        return Float.parseFloat(xrp.getAttributeValue(null, name));
    }

    /**
     * The sea and the level data do not change over time, so a frame has nothing to update here.
     */
    @Override
    public void update(int elapsedMilliseconds) {
    }

    @Override
    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, background.handle);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (vboSupported) {
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, background.vertexBufferId);
            // With a buffer bound, the last argument is a byte offset into it rather than a client
            // array.
            gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, background.texCoordBufferId);
            gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
            // Unbinding both buffers lets later client-array draws read their own arrays instead
            // of offsets into these buffers.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
        else {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, background.vertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, background.texCoords);
            gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        // Both client states are switched off again after drawing, so later draws must enable the
        // states they need themselves.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public ArrayList getEnemies() {
        return enemies;
    }

    public ArrayList getObstacles() {
        return obstacles;
    }
}
