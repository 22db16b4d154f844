// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a list of geometries.
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class IGeometryVector extends ArrayList<IGeometry> {
}
