package com.prirevik.grunt.translate;

import java.nio.FloatBuffer;

/**
 * Plain field holder with no behaviour. Every field starts at null or zero.
 */
public final class MeshData
{
    public FloatBuffer vertices;
    public FloatBuffer indices;
    public int vertexBufferId;
    public int indexBufferId;
    public int textureId;
    public int flags;
    public int width;
    public int height;
    public int handle;
}
