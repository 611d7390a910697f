package nordeRia.Fragment;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a pair of views around the vertical axis through (centerX, centerY): the first view
 * turns away, and half way it is hidden and the second one shown. reverse() plays it back.
 */
public class FlipAnimator extends Animation {

	private final View fromView;
	private final View toView;
	private final float centerX;
	private final float centerY;
	private boolean forward = true;
	private Camera camera;

	public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(500);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		forward = false;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is made here because initialize always runs before applyTransformation.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At 0.25 the angle is 45°. At 0.75 it is 135 − 180 = −45°, so the second view comes in
		// edge-on and lies flat at 1.0.
		float degrees = (float) (180.0 * interpolatedTime);
		// From half way on, every frame sets the visibilities again.
		if (interpolatedTime >= 0.5f) {
			// a meta' giro si scambiano le viste
			degrees -= 180.f;
			fromView.setVisibility(forward ? View.GONE : View.VISIBLE);
			toView.setVisibility(forward ? View.VISIBLE : View.GONE);
		}
		// Going backwards the angles are mirrored, and the swap above shows the first view again.
		if (!forward)
			degrees = -degrees;

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The two translations move the pivot to (centerX, centerY). Without them the view would
		// turn around its left edge.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
