/*
 * Plays WAV and MP4 files that Emulator writes into the emulator's file system, drives the canvas
 * through its commands and keys, and checks screens, player state, durations and alerts.
 * END_OF_MEDIA is usually delivered by calling playerUpdate directly with the current player, so
 * that playback does not have to run to its end; one test waits for a real end instead. The tests
 * cover the Volume and Go to forms, repeat and stop at end of file, and both play orders at the
 * end of the playlist. Every test begins from Emulator.reset, with an empty playlist and the
 * default settings.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import VideoPlayer.MainCl;

public class PlaybackTest {
	MainCl midlet;
	VideoCanvas canvas;

	@Before
	public void setUp() throws Exception {
		midlet=Emulator.reset();
		canvas=midlet.player;
	}

	@Test
	public void playShowsTheVideoAndBackKeepsPlaying() throws Exception {
		Emulator.add(Emulator.wav("song.wav",2));
		Emulator.add(Emulator.mp4("clip.mp4",5));
		canvas.currentIndex=0;
		canvas.commandAction(canvas.playCommand,canvas);
		assertTrue(Emulator.started());
		assertEquals("video",canvas.screen);
		// A WAV file has no video, so openCurrent leaves videoControl null.
		assertNull(canvas.videoControl);
		// Two seconds of audio is 2000000 microseconds.
		assertEquals(2000000,canvas.mediaPlayer.getDuration());
		canvas.commandAction(canvas.backCommand,canvas);
		assertEquals("playlist",canvas.screen);
		assertTrue(Emulator.started());
		canvas.commandAction(canvas.backToVideoCommand,canvas);
		assertEquals("video",canvas.screen);

		canvas.showScreen("playlist");
		// DOWN selects index 1, the MP4, and FIRE opens it; its mvhd gives 5000 units at a
		// timescale of 1000, which is 5 s.
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals("video",canvas.screen);
		assertNotNull(canvas.videoControl);
		assertEquals(5000000,canvas.mediaPlayer.getDuration());
	}

	@Test
	public void missingFileAndUnknownTypeGiveTheirAlerts() throws Exception {
		Emulator.add("file:///c/missing.mp4");
		canvas.commandAction(canvas.playCommand,canvas);
		// The alert is set through the display, so the test waits for the event thread before
		// reading getCurrent.
		Emulator.settle();
		assertSame(midlet.alert,midlet.display.getCurrent());
		assertEquals("Error while opening the file",midlet.alert.getString());
		assertEquals("playlist",canvas.screen);
		assertNull(canvas.mediaPlayer);

		// An empty .txt file exists, so opening it does not fail on I/O but on its type.
		new FileOutputStream(new File(Emulator.root,"notes.txt")).close();
		Emulator.add("file:///c/notes.txt");
		canvas.commandAction(canvas.playCommand,canvas);
		Emulator.settle();
		assertEquals("Unsupported type",midlet.alert.getString());
		midlet.commandAction(midlet.alertOkCommand,midlet.alert);
		Emulator.settle();
		assertSame(canvas,midlet.display.getCurrent());
	}

	@Test
	public void volumeFormPausesSetsLevelAndMuteAndResumes() throws Exception {
		Emulator.add(Emulator.wav("song.wav",2));
		canvas.commandAction(canvas.playCommand,canvas);
		canvas.commandAction(canvas.volumeCommand,canvas);
		Emulator.settle();
		assertSame(midlet.volumeForm,midlet.display.getCurrent());
		assertTrue(canvas.wasPlaying);
		assertFalse(Emulator.started());
		// The test expects a gauge value of 3 to give level 30 and choice 0 of the sound group to
		// mute.
		midlet.volumeGauge.setValue(3);
		midlet.soundGroup.setSelectedIndex(0,true);
		midlet.commandAction(midlet.volumeOkCommand,midlet.volumeForm);
		VolumeControl control=(VolumeControl)canvas.mediaPlayer.getControl("VolumeControl");
		assertEquals(30,control.getLevel());
		assertTrue(control.isMuted());
		assertTrue(Emulator.started());
	}

	@Test
	public void goToMovesTheMediaTimeInItsThreeModes() throws Exception {
		Emulator.add(Emulator.mp4("clip.mp4",100));
		canvas.commandAction(canvas.playCommand,canvas);
		// Mode 0 jumps to 3 s, mode 1 then moves 10 s forward to 13 s, and mode 2 moves 5 s back
		// to 8 s. Going back a whole minute from 8 s is expected to stop at 0. The 0.3 s tolerance
		// allows for playback continuing meanwhile.
		goTo(0,"3",0);
		assertEquals(3000000,canvas.mediaPlayer.getMediaTime(),300000);
		goTo(1,"10",0);
		assertEquals(13000000,canvas.mediaPlayer.getMediaTime(),300000);
		goTo(2,"5",0);
		assertEquals(8000000,canvas.mediaPlayer.getMediaTime(),300000);
		goTo(2,"1",1);
		assertEquals(0,canvas.mediaPlayer.getMediaTime(),300000);
		assertTrue(Emulator.started());
	}

	void goTo(int mode, String seconds, int minutes) throws Exception {
		canvas.commandAction(canvas.gotoCommand,canvas);
		Emulator.settle();
		assertSame(midlet.gotoForm,midlet.display.getCurrent());
		midlet.secondsField.setString(seconds);
		midlet.minutesField.setString(""+minutes);
		midlet.timeModeGroup.setSelectedIndex(mode,true);
		midlet.commandAction(midlet.gotoOkCommand,midlet.gotoForm);
	}

	@Test
	public void endOfFileOpensTheNextRepeatsOrStops() throws Exception {
		Emulator.add(Emulator.wav("a.wav",0.3));
		Emulator.add(Emulator.wav("b.wav",2));
		canvas.currentIndex=0;
		canvas.commandAction(canvas.playCommand,canvas);
		// a.wav lasts 0.3 s, so its real END_OF_MEDIA opens b.wav; the loop polls for up to 50
		// times 50 ms.
		for(int i=0;i<50 && !(canvas.currentIndex==1 && Emulator.started());i++) Thread.sleep(50);
		assertEquals(1,canvas.currentIndex);
		assertTrue(Emulator.started());

		midlet.setIntSetting("prehravanie_koniecvidea",1);
		Player before=canvas.mediaPlayer;
		endOfMedia();
		assertEquals(1,canvas.currentIndex);
		assertNotSame(before,canvas.mediaPlayer);
		assertTrue(Emulator.started());

		midlet.setIntSetting("prehravanie_koniecvidea",2);
		before=canvas.mediaPlayer;
		// The player is stopped by hand so that started() can show that setting 2 neither reopens
		// nor restarts it.
		before.stop();
		endOfMedia();
		assertSame(before,canvas.mediaPlayer);
		assertFalse(Emulator.started());
	}

	@Test
	public void playOrderAndTheEndOfThePlaylist() throws Exception {
		for(int i=0;i<3;i++) Emulator.add(Emulator.wav("f"+i+".wav",2));
		canvas.currentIndex=2;
		canvas.openCurrent();
		// Order 0 from the last of 3 items: index 3 wraps to 0.
		endOfMedia();
		assertEquals(0,canvas.currentIndex);

		midlet.setIntSetting("poradie",1);
		// Order 1 moves backwards: from 0, -1 wraps to 2, then 2 becomes 1.
		endOfMedia();
		assertEquals(2,canvas.currentIndex);
		endOfMedia();
		assertEquals(1,canvas.currentIndex);

		midlet.setIntSetting("prehravanie_koniecplaylistu",1);
		canvas.currentIndex=0;
		canvas.openCurrent();
		Player last=canvas.mediaPlayer;
		// With the stop setting, stepping back from 0 stops the player and leaves both the index
		// and the player object unchanged.
		endOfMedia();
		assertEquals(0,canvas.currentIndex);
		assertSame(last,canvas.mediaPlayer);
		midlet.setIntSetting("poradie",0);
		canvas.currentIndex=2;
		canvas.openCurrent();
		// RIGHT at the last item goes past the end with order 0, so playback stops at index 2.
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(2,canvas.currentIndex);
		assertFalse(Emulator.started());

		midlet.setIntSetting("poradie",2);
		endOfMedia();
		// Order 2 picks randomly, and randomIndex never returns the current index when there are 3
		// items.
		assertNotEquals(2,canvas.currentIndex);
	}

	@Test
	public void leftAndRightOpenThePreviousAndTheNextFile() throws Exception {
		for(int i=0;i<3;i++) Emulator.add(Emulator.wav("f"+i+".wav",2));
		canvas.currentIndex=1;
		canvas.openCurrent();
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(2,canvas.currentIndex);
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(0,canvas.currentIndex);
		midlet.setIntSetting("poradie",1);
		// With order 1, LEFT moves forwards: from 0, it goes to 1.
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(1,canvas.currentIndex);
		assertTrue(Emulator.started());
	}

	@Test
	public void resumeAfterAPauseKeepsThePlaylistAndPlayback() throws Exception {
		Emulator.add(Emulator.mp4("clip.mp4",5));
		canvas.commandAction(canvas.playCommand,canvas);
		MIDletAccess access=MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		access.startApp();
		Emulator.settle();
		assertSame(canvas,midlet.player);
		assertEquals(1,canvas.playlistSize);
		assertEquals("video",canvas.screen);
		assertTrue(Emulator.started());
	}

	/**
	 * Passing the current player satisfies the p==mediaPlayer check in playerUpdate.
	 */
	void endOfMedia() {
		canvas.playerUpdate(canvas.mediaPlayer,PlayerListener.END_OF_MEDIA,null);
	}
}
