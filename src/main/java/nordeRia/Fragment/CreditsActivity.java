package nordeRia.Fragment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Credits screen, opened by the info button of the home screen.
 */
public class CreditsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is only this layout and has no logic of its own.
		setContentView(R.layout.credits_layout);
	}
}
