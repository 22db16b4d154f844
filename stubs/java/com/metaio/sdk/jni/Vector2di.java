// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a camera resolution.
package com.metaio.sdk.jni;

public class Vector2di {
}
