/*
 * Runs the MIDlet lifecycle. The first startApp shows a start screen through VservManager, and
 * later startApp calls go to startMainApp. That either schedules a close and shows an end screen,
 * or creates the ScoreGame canvas once and afterwards only resumes it. pauseApp and destroyApp
 * forward to that canvas when it exists.
 */
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ToeJugglingMIDlet extends MIDlet {
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning = false;
	private BaseCanvas canvas;

	public void startMainApp() {
		try {
			byte retVal = AppLauncher.check(this);
			System.out.println("retVal======" + retVal);
			// A result of 1 from AppLauncher.check takes the end path; any other value starts or
			// resumes the game.
			if (retVal == 1) {
				scheduleCloseTimer();
				configHashTable = new Hashtable();
				configHashTable.put("showAt", "both");
				configHashTable.put("appId_end", "YOUR_APP_ID");
				configHashTable.put("categoryId", "30");
				configHashTable.put("viewMandatory_end", "true");
				new VservManager(this, configHashTable).showAtEnd();
			} else {
				if (canvas == null) {
					canvas = new ScoreGame(this);
					Display.getDisplay(this).setCurrent(canvas);
				} else {
					canvas.showNotify();
				}
			}
		} catch (Throwable t) {
			// Any Throwable from the launcher, the end screen or the canvas is printed and
			// swallowed, so startMainApp does not throw.
			System.out.println("Exception in here" + t);
		}
	}

	// called when the app starts
	protected void startApp() {
		// The static flag sends only the first startApp down the start-screen path.
		if (isStartInstanceRunning) {
			startMainApp();
		} else {
			isStartInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("showAt", "both");
			configHashTable.put("appId_start", "YOUR_APP_ID");
			configHashTable.put("categoryId", "30");
			configHashTable.put("viewMandatory_start", "true");
			new VservManager(this, configHashTable).showAtStart();
		}
	}

	// called when the app is exiting
	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.destroy(3);
		}
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	public void scheduleCloseTimer() {
		// A CloseTask for this MIDlet runs once, 500 ms later, on a new Timer thread.
		new Timer().schedule(new CloseTask(this), 500);
	}

	public void constructorMainApp() {
	}
}
