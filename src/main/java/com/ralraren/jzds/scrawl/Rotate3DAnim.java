/*
 * An Animation that interpolates an angle linearly and applies it as a Camera 3D rotation. It also
 * pushes the view back along Z by a distance that shrinks to zero as the animation ends. The flag
 * picks the rotation: 1 turns about X with the angle negated, 0 applies none, and any other value
 * turns about Y. Flags 3 and 4 then rotate the whole result 45° around a √2-scaled pivot, while
 * other flags pivot on the given centre. The Camera only exists after initialize, which the
 * framework calls before applyTransformation.
 */
package com.ralraren.jzds.scrawl;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnim extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final int mFlag;
	private Camera mCamera;
	private static final float mSqrtToTwo = (float) Math.sqrt(2);

	public Rotate3DAnim(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, int flag) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mFlag = flag;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = mFromDegrees;
		// With fromDegrees 0, toDegrees 90 and interpolatedTime 0.5, this gives 45.
		float degrees = fromDegrees
				+ ((mToDegrees - fromDegrees) * interpolatedTime);
		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Camera camera = mCamera;
		final Matrix matrix = t.getMatrix();

		camera.save();
		// With depthZ 300, z is 300 at the start, 150 halfway through and 0 at the end.
		camera.translate(0, 0, mDepthZ * (1.0f - interpolatedTime));
		// 1 绕X轴翻转，0 不翻转，其余绕Y轴翻转
		if (mFlag == 1) {
			camera.rotateX(-degrees);
		} else if (mFlag != 0) {
			camera.rotateY(degrees);
		}
		camera.getMatrix(matrix);
		// The save/restore pair keeps this frame's translate and rotate from piling onto the
		// camera for later frames.
		camera.restore();

		if (mFlag == 3) { // right_top_this
			// With centerX 100, the pivot sits at about 141.4. The result is then turned +45° and
			// shifted by (centerX, -centerY).
			matrix.preTranslate(-centerX * mSqrtToTwo, -centerY * mSqrtToTwo);
			matrix.postTranslate(centerX * mSqrtToTwo, centerY * mSqrtToTwo);
			matrix.postRotate(45);
			matrix.postTranslate(centerX, -centerY);
		} else if (mFlag == 4) { // left_top_this
			matrix.preTranslate(-centerX * mSqrtToTwo, -centerY * mSqrtToTwo);
			matrix.postTranslate(centerX * mSqrtToTwo, centerY * mSqrtToTwo);
			matrix.postRotate(-45);
			matrix.postTranslate(-centerX, centerY);
		} else {
			// Shifting the centre to the origin before the camera matrix and back after it makes
			// the rotation pivot on (centerX, centerY) instead of the view's top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}

	}
}
