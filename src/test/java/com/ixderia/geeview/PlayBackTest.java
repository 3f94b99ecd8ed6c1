package com.ixderia.geeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.RandomAccessFile;

/** Recording list, playback and saving, from live view's Search, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
	static final int FRONT = 0xffc82828, REAR = 0xff28a03c; // channel 0 and 1 pictures of the stand-in

	@Before
	public void up() throws Exception { AppRun.startStandIns(); }

	@After
	public void down() {
		AppRun.stopStandIns();
		// DataManager is reached through getInstance, so notify mode set by notified() is switched
		// off here, and a later test does not start in it.
		if (DataManager.getInstance() != null) DataManager.getInstance().setNotifyMode(false);
	}

	/**
	 * A press at time 0 and a release at time 9, at (1,1) inside the view, for controls that act
	 * on touch events rather than on performClick.
	 */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Waits for from to start to, brings it up and stops from, as Android does. */
	static <T extends Activity> ActivityController<T> go(ActivityController<?> from, Class<T> to) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled, since a lambda cannot
		// assign a local.
		AppRun.until(() -> (next[0] = shadowOf(from.get()).getNextStartedActivity()) != null, 30000);
		assertEquals(to.getName(), next[0].getComponent().getClassName());
		// The old screen pauses, the new one is set up, and only then does the old one stop, as on
		// a device when one activity starts another.
		from.pause();
		ActivityController<T> c = Robolectric.buildActivity(to, next[0]).setup();
		from.stop();
		return c;
	}

	/** A registered, selected camera: home, Connect, live view, Search. */
	static ActivityController<PlayerActivity> search() {
		// Clears the registered cameras so the one registered next is the only camera on the list.
		DataManager.getInstance(RuntimeEnvironment.getApplication()).getBbLists().clear();
		AppRun.register(AppRun.camera.get("ssid"), "tibet", "", 1, 2, 0);
		ActivityController<GeeView> home = Robolectric.buildActivity(GeeView.class).setup();
		home.get().findViewById(R.id.geeview_connect).performClick();
		// Connect starts InitActivity, which starts PlayerActivity once it joins the camera, so
		// two hops are awaited.
		ActivityController<PlayerActivity> player = go(go(home, InitActivity.class), PlayerActivity.class);
		AppRun.run(1000);
		// The Search layout answers touch events, hence tap rather than performClick.
		tap(player.get().findViewById(R.id.Layout_Search));
		return player;
	}

	static ActivityController<PlayBackActivity> play(ActivityController<PlayBackListActivity> list, int row) {
		AppRun.run(1000);
		GridView grid = list.get().findViewById(R.id.playbacklist);
		// The row is passed as the clicked child, the position and the id.
		grid.performItemClick(grid.getChildAt(row), row, row);
		return go(list, PlayBackActivity.class);
	}

	/** A notified event picked (NotifyActivity): the camera joined and its recordings searched for the event. */
	static ActivityController<PlayBackListActivity> notified(String event) {
		DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
		dm.getBbLists().clear();
		AppRun.register(AppRun.camera.get("ssid"), "tibet", "", 1, 2, 0);
		dm.setEventString(event);
		dm.setNotifyMode(true);
		return go(Robolectric.buildActivity(InitActivity.class).setup(), PlayBackListActivity.class);
	}

	static void more(ActivityController<PlayBackListActivity> list) {
		GridView grid = list.get().findViewById(R.id.playbacklist);
		// Scrolls row 100 into view. getChildAt counts from the first visible row, so with row 90
		// first the clicked child is index 10.
		grid.setSelection(100);
		AppRun.run(100);
		grid.performItemClick(grid.getChildAt(100 - grid.getFirstVisiblePosition()), 100, 100);
		AppRun.run(1500);
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static int shown() {
		DataManagerStructure.DrawImageInfo image = DataManager.getInstance().getBeforeImage();
		// Gives 0 until a frame has been drawn, so the until() checks keep polling instead of
		// failing on null.
		return image == null ? 0 : image.getImage().getPixel(1, 1);
	}

	@Test
	public void listOfChosenStorageAndFolderWithDatesLabelsAndMore() {
		AppRun.camera.set("event_folder", "1").set("multi_storage", "SD,SSD");
		// Recordings 2000 to 2100, four per day from Feb 1 to Feb 26, with event codes 1 to 3.
		// Recordings without a storage field count as SD, the first of multi_storage, so choosing
		// SSD keeps them off this list.
		for (int i = 0; i < 101; i++)
			AppRun.camera.set("rec." + (2000 + i), String.format("2024-02-%02d 23:59:58,event,%d,SSD", 1 + i / 4, 1 + i % 3));
		ActivityController<PlayerActivity> player = search();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // SSD
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // event recordings
		ActivityController<PlayBackListActivity> list = go(player, PlayBackListActivity.class);
		AppRun.run(1500);
		GridView grid = list.get().findViewById(R.id.playbacklist);
		// The first page holds 100 recordings, i = 100 down to 1, plus the "More..." row.
		assertEquals(101, grid.getCount());
		View first = grid.getChildAt(0);
		assertEquals("2024/02/26 23:59:58", ((TextView) first.findViewById(R.id.pbtext_datetime)).getText().toString());
		assertEquals("Impact", ((TextView) first.findViewById(R.id.pbtext_event)).getText().toString());
		assertEquals("More...", list.get().arbbList.get(100).Info_datetime);
		more(list);
		// One recording is left, i = 0 (fid 2000, code 1). It replaces "More..." at row 100, so
		// the count stays 101.
		assertEquals(101, grid.getCount());
		assertEquals("2024/02/01 23:59:58", list.get().arbbList.get(100).Info_datetime);
		assertEquals("Emergency", list.get().arbbList.get(100).Info_eventname);
	}

	@Test
	public void playbackShowsFramesAndAnswersTheControls() {
		// 900 frames, so the seek to 50 below means frame 450.
		AppRun.camera.set("frames", "900");
		ActivityController<PlayBackActivity> c = play(go(search(), PlayBackListActivity.class), 1);
		PlayBackActivity pb = c.get();
		assertEquals("2024-03-16_08-05-12-Emergency", text(pb, R.id.playback_title));
		AppRun.until(() -> shown() == FRONT, 10000);
		tap(pb.findViewById(R.id.Layout_Play));
		AppRun.run(1000);
		int paused = AppRun.camera.playbackFrames();
		AppRun.run(1000);
		assertEquals(paused, AppRun.camera.playbackFrames());
		tap(pb.findViewById(R.id.Layout_Play));
		AppRun.until(() -> AppRun.camera.playbackFrames() > paused + 10, 5000);
		tap(pb.findViewById(R.id.Layout_Cam));
		// Channel 1 is now streamed, so its colour replaces channel 0's.
		AppRun.until(() -> shown() == REAR, 5000);
		assertEquals("Front", text(pb, R.id.Text_Cam));
		SeekBar bar = pb.findViewById(R.id.timeline);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		AppRun.until(() -> DataManager.getInstance().getManagerSocket().get_frame_index() >= 450, 5000);
		// Fast-forward moves to the next newer recording, row 0, the newest. Another one has
		// nowhere to go and closes the screen.
		tap(pb.findViewById(R.id.Layout_FF));
		assertEquals("2024-03-16_21-40-55-Parking", text(pb, R.id.playback_title));
		AppRun.run(1000);
		assertFalse(pb.isFinishing());
		tap(pb.findViewById(R.id.Layout_FF)); // the newest: the end of the list
		assertTrue(pb.isFinishing());
	}

	@Test
	public void saveWritesTheRecordingAsAvi() throws Exception {
		ActivityController<PlayBackActivity> c = play(go(search(), PlayBackListActivity.class), 2);
		AppRun.run(1000);
		tap(c.get().findViewById(R.id.Layout_Save));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_Button01).performClick(); // without sound
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof GeeviewDownloadDialog);
		// The progress dialog stays the latest until the save ends and the result dialog replaces
		// it.
		AppRun.until(() -> ShadowDialog.getLatestDialog() != progress, 20000);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(Globals.DCIM_GNET + "  The video was saved.", ((TextView) done.findViewById(R.id.custom_dialog_message)).getText().toString());
		done.findViewById(R.id.custom_dialog_Button01).performClick();
		assertTrue(c.get().isFinishing());
		try (RandomAccessFile avi = new RandomAccessFile(Globals.DCIM_GNET + "2024-03-15_10-22-37-Impact_Front.avi", "r")) {
			// Offset 48 is dwTotalFrames in the avih header, after RIFF, LIST/hdrl and the avih
			// tag and size. AVI is little-endian, so the big-endian readInt is byte-swapped.
			avi.seek(48);
			assertTrue(Integer.reverseBytes(avi.readInt()) >= 90); // avih total frames: the whole recording
		}
	}

	/** After the notified event's playback, "more" on the list reads the next page. */
	@Test
	public void moreAfterANotifiedEventReadsTheNextPage() {
		for (int i = 0; i < 101; i++)
			AppRun.camera.set("rec." + (2000 + i), String.format("2024-02-%02d 23:59:58,normal,0", 1 + i / 4));
		// The event's time matches the third-newest recording, so the list opens it at once.
		ActivityController<PlayBackListActivity> list = notified("2024-03-15 10:22:37");
		ActivityController<PlayBackActivity> c = go(list, PlayBackActivity.class);
		c.get().onBackPressed();
		// The playback screen is torn down and the list restarted, as Android does once Back ends
		// the screen above it.
		c.pause().stop().destroy();
		list.restart().resume();
		more(list);
		assertEquals(107, list.get().arbbList.size());
		assertEquals("2024/02/01 23:59:58", list.get().arbbList.get(106).Info_datetime);
	}

	/** A short list (no "more") whose last record is the event, a few seconds off: it is still found and played. */
	@Test
	public void notifiedEventNearTheEndOfAShortList() {
		// The only recording added, at 09:00:00. The event below is five seconds later.
		AppRun.camera.set("rec.999", "2024-03-14 09:00:00,event,2");
		go(notified("2024-03-14 09:00:05"), PlayBackActivity.class);
		// The selected entry must be fid 999, showing the match allows the few seconds' offset.
		assertEquals(999, DataManager.getInstance().getarbbList().get(DataManager.getInstance().getSelectList()).fid);
	}

	/** The newest recording played to its end (the list's end: the screen stays), saved, and Home pressed during the save: the poll ends with the save's dialog. */
	@Test
	public void leavingDuringASave() {
		AppRun.camera.set("frames", "900");
		ActivityController<PlayBackActivity> c = play(go(search(), PlayBackListActivity.class), 0);
		AppRun.run(1000);
		SeekBar bar = c.get().findViewById(R.id.timeline);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
		// The controls come back once playback stops at the end, and only then is Save tapped.
		AppRun.until(() -> c.get().findViewById(R.id.PlayBackButtons).getVisibility() == View.VISIBLE, 15000);
		tap(c.get().findViewById(R.id.Layout_Save));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_Button01).performClick();
		AppRun.run(3000);
		// Home pressed during the save: the screen pauses.
		c.pause();
		AppRun.run(1000);
		// No progress poll (message 0) may still be queued once the screen has paused.
		assertFalse(c.get().saveProgressHandler.hasMessages(0));
	}

	/** The save's progress dismissed with Back, then Back leaves the screen: the poll ends with it. */
	@Test
	public void leavingAfterDismissingTheSaveProgress() {
		AppRun.camera.set("frames", "900");
		ActivityController<PlayBackActivity> c = play(go(search(), PlayBackListActivity.class), 2);
		AppRun.run(1000);
		tap(c.get().findViewById(R.id.Layout_Save));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_Button01).performClick();
		AppRun.run(1000);
		// Backs out of the progress dialog only; the screen itself is left by the next line.
		ShadowDialog.getLatestDialog().cancel();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		AppRun.run(300);
		assertFalse(c.get().saveProgressHandler.hasMessages(0));
	}

	static Dialog prompt() {
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog, 10000);
		return ShadowDialog.getLatestDialog();
	}

	static void ok(Dialog prompt, String password) {
		((EditText) prompt.findViewById(R.id.password_dialog_PASSWORD_Text)).setText(password);
		prompt.findViewById(R.id.password_dialog_btn_ok).performClick();
	}

	@Test
	public void playbackPasswordEmptyWrongRight() {
		AppRun.camera.set("playback_password", "2580");
		ActivityController<PlayBackListActivity> list = go(search(), PlayBackListActivity.class);
		ActivityController<PlayBackActivity> c = play(list, 0);
		Dialog prompt = prompt();
		ok(prompt, "");
		// An empty entry is not sent, and the prompt stays open.
		assertTrue(prompt.isShowing());
		ok(prompt, "1111");
		// A wrong password closes the playback screen with a toast.
		AppRun.until(() -> c.get().isFinishing(), 5000);
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
		list.restart().resume();
		// The second attempt gets a new prompt; the right password lets frames through.
		ActivityController<PlayBackActivity> again = play(list, 0);
		ok(prompt(), "2580");
		AppRun.until(() -> shown() == FRONT, 10000);
		assertFalse(again.get().isFinishing());
	}
}
