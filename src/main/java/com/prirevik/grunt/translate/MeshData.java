/*
 * Holds a mesh's vertex and texture-coordinate buffers together with their GL buffer ids, texture
 * id and size.
 */
package com.prirevik.grunt.translate;

import java.nio.FloatBuffer;

public final class MeshData
{
    public FloatBuffer vertices;
    public FloatBuffer texCoords;
    public int vertexBufferId;
    public int texCoordBufferId;
    public int textureId;
    public int flags;
    public int width;
    public int height;
    public int handle;
}
