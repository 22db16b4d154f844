// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a loaded model or image plane.
package com.metaio.sdk.jni;

public class IGeometry {
	private final String file;
	private String name = "";
	private String texture;
	private float scale = 1;
	private Rotation rotation;
	private Vector3d translation = new Vector3d(0, 0, 0);
	private boolean pickingEnabled;

	IGeometry(String file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTexture() {
		return texture;
	}

	public void setTexture(String texture) {
		this.texture = texture;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public Rotation getRotation() {
		return rotation;
	}

	public void setRotation(Rotation rotation) {
		this.rotation = rotation;
	}

	public Vector3d getTranslation() {
		return translation;
	}

	public void setTranslation(Vector3d translation) {
		this.translation = translation;
	}

	public boolean isPickingEnabled() {
		return pickingEnabled;
	}

	public void setPickingEnabled(boolean pickingEnabled) {
		this.pickingEnabled = pickingEnabled;
	}

	public boolean getIsRendered() {
		return false;
	}

	/** A unit box, grown by the scale. */
	public BoundingBox getBoundingBox2D() {
		return new BoundingBox(new Vector3d(scale, scale, scale));
	}
}
