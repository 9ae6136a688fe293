package unnamed;

import com.dream.buzzme2.Buzzme;

/**
 * shows the login form again when its dialog is closed
 */
public final class ReturnHandler implements CommandListener {
	public final void onDialogResult(DialogListener dialog, String command) {
		Buzzme.show(Buzzme.login);
	}
}
