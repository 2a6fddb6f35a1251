/*
 * Stand-in for the device's OpenGL ES 1.1 renderer, which can't run here: a proxy for GL10, GL11
 * and GL11Ext that answers as a GL ES 1.1 renderer with the draw_texture and vertex_buffer_object
 * extensions, hands out fresh texture and buffer ids, and keeps the name of every call it gets
 * so that a run can see what was drawn. Nothing is rendered.
 */
package com.prirevik.pirates.combat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GlStandIn implements InvocationHandler {

    /**
     * The name of each call, in order.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The proxy to hand to the renderer's callbacks.
     */
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);

    private int nextId = 1;

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        calls.add(name);
        if (name.equals("glGetString")) {
            switch ((Integer) args[0]) {
            case GL10.GL_VERSION: return "OpenGL ES-CM 1.1";
            case GL10.GL_EXTENSIONS: return "GL_OES_draw_texture GL_OES_vertex_buffer_object";
            case GL10.GL_RENDERER: return "GL stand-in";
            default: return "stand-in";
            }
        }
        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            int[] ids = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                ids[(Integer) args[2] + i] = nextId++;
            }
        }
        if (name.equals("toString")) {
            return "GlStandIn";
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        return null;
    }
}
