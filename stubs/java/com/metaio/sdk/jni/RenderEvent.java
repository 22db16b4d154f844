// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a renderer event.
package com.metaio.sdk.jni;

public class RenderEvent {
}
