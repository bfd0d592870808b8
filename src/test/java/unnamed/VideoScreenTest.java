/*
 * Drives the video screen's keys on files from Emulator and checks volume and mute on the player's
 * VolumeControl, seeking, random and repeated opening, the Go to and Volume forms, snapshots and
 * the time display. It also checks the help and about screens. Screens are compared pixel by pixel
 * through painted, which paints the canvas into an offscreen Image. setUp restores volume and mute
 * because Emulator.reset leaves those fields as the previous test left them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;

import VideoPlayer.MainCl;

public class VideoScreenTest {
	MainCl midlet;
	VideoCanvas canvas;

	@Before
	public void setUp() throws Exception {
		midlet=Emulator.reset();
		canvas=midlet.player;
		canvas.volume=100;
		canvas.muted=false;
	}

	void play(String url) throws Exception {
		Emulator.add(url);
		// Adding makes the new item current, so this opens it.
		canvas.openCurrent();
	}

	void key(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	VolumeControl volumeControl() {
		return (VolumeControl)canvas.mediaPlayer.getControl("VolumeControl");
	}

	@Test
	public void upAndDownSetTheVolumeAndSixMutes() throws Exception {
		play(Emulator.wav("song.wav",2));
		key(canvas.getKeyCode(Canvas.UP));
		key(canvas.getKeyCode(Canvas.DOWN));
		key(canvas.getKeyCode(Canvas.DOWN));
		// From 100, UP stays at 100, and two DOWN presses give 90 and then 80.
		assertEquals(80,volumeControl().getLevel());
		for(int i=0;i<12;i++) key(canvas.getKeyCode(Canvas.DOWN));
		// Twelve more steps of 10 from 80 are clamped at 0.
		assertEquals(0,canvas.volume);
		key(Canvas.KEY_NUM6);
		assertTrue(volumeControl().isMuted());
		key(Canvas.KEY_NUM6);
		assertFalse(volumeControl().isMuted());
	}

	@Test
	public void sevenAndEightMoveTwentySeconds() throws Exception {
		play(Emulator.mp4("clip.mp4",100));
		canvas.seekTo(50000000);
		key(Canvas.KEY_NUM8);
		// Starting from 50 s, KEY_NUM8 gives 70 s, and two KEY_NUM7 presses give 30 s.
		assertEquals(70000000,canvas.mediaPlayer.getMediaTime(),300000);
		key(Canvas.KEY_NUM7);
		key(Canvas.KEY_NUM7);
		assertEquals(30000000,canvas.mediaPlayer.getMediaTime(),300000);
	}

	@Test
	public void oneOpensARandomFileAndTwoOpensItAgain() throws Exception {
		Emulator.add(Emulator.wav("a.wav",2));
		Emulator.add(Emulator.wav("b.wav",2));
		play(Emulator.wav("c.wav",2));
		key(Canvas.KEY_NUM1);
		// Three items with c at index 2; KEY_NUM1 must choose another one.
		assertNotEquals(2,canvas.currentIndex);
		Player before=canvas.mediaPlayer;
		int index=canvas.currentIndex;
		key(Canvas.KEY_NUM2);
		assertEquals(index,canvas.currentIndex);
		// KEY_NUM2 opens the same index again with a new player.
		assertNotSame(before,canvas.mediaPlayer);
		assertTrue(Emulator.started());
	}

	@Test
	public void fourAndFiveOpenGoToAndVolume() throws Exception {
		play(Emulator.wav("song.wav",2));
		key(Canvas.KEY_NUM4);
		Emulator.settle();
		assertSame(midlet.gotoForm,midlet.display.getCurrent());
		// Opening the form pauses playback and records that it was playing.
		assertTrue(canvas.wasPlaying);
		midlet.commandAction(midlet.gotoBackCommand,midlet.gotoForm);
		key(Canvas.KEY_NUM5);
		Emulator.settle();
		assertSame(midlet.volumeForm,midlet.display.getCurrent());
	}

	@Test
	public void threeWritesPicturesOrGivesTheAlert() throws Exception {
		File folder=new File(Emulator.root,"pictures");
		folder.mkdir();
		midlet.setSetting("screenshot","file:///c/pictures/");
		play(Emulator.mp4("clip.mp4",5));
		key(Canvas.KEY_NUM3);
		key(Canvas.KEY_NUM3);
		String[] names=folder.list();
		Arrays.sort(names);
		// Two snapshots give picture1.png and then picture2.png, the first name that did not exist
		// yet.
		assertArrayEquals(new String[]{"picture1.png","picture2.png"},names);
		byte[] png=Files.readAllBytes(new File(folder,"picture2.png").toPath());
		// Bytes 1 to 3 of a PNG file's signature read "PNG".
		assertEquals("PNG",new String(png,1,3,"ISO-8859-1"));

		// With an empty folder setting the URL has no folder, so opening it fails and shows the
		// alert.
		midlet.setSetting("screenshot","");
		key(Canvas.KEY_NUM3);
		Emulator.settle();
		assertSame(midlet.alert,midlet.display.getCurrent());
		assertEquals("Error while opening the file",midlet.alert.getString());
	}

	@Test
	public void nineShowsAndHidesTheTime() throws Exception {
		play(Emulator.mp4("clip.mp4",5));
		int[] without=painted();
		key(Canvas.KEY_NUM9);
		assertTrue(canvas.showTime);
		// Drawing the time changes the pixels; hiding it again restores the same image.
		assertFalse(Arrays.equals(without,painted()));
		key(Canvas.KEY_NUM9);
		assertArrayEquals(without,painted());
		assertEquals("1:02:05",canvas.formatTime(3725000000L));
	}

	@Test
	public void graphicsSettingsColourTheBackground() throws Exception {
		midlet.setSetting("grafika_pozadie_r","255");
		midlet.setSetting("grafika_pozadie_g","");
		midlet.setSetting("grafika_pozadie_b","300");
		int[] pixels=painted();
		// The bottom-right pixel: red "255", green "" counted as 0 and blue "300" clamped to 255
		// give 0xFF00FF.
		assertEquals(0xFF00FF,pixels[pixels.length-1]&0xFFFFFF);
	}

	@Test
	public void helpAndAboutOpenAndBackReturns() throws Exception {
		canvas.commandAction(canvas.helpCommand,canvas);
		assertEquals("help",canvas.screen);
		painted();
		// This is the help text for key 7, localize(16+7).
		assertEquals("- 20 seconds back",midlet.localize(23));
		canvas.commandAction(canvas.backCommand,canvas);
		assertEquals("playlist",canvas.screen);
		canvas.commandAction(canvas.aboutCommand,canvas);
		assertEquals("about",canvas.screen);
		painted();
		assertEquals("1.0.0",midlet.getAppProperty("MIDlet-Version"));
		canvas.commandAction(canvas.backCommand,canvas);
		assertEquals("playlist",canvas.screen);
	}

	int[] painted() {
		Image image=Image.createImage(canvas.getWidth(),canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] pixels=new int[canvas.getWidth()*canvas.getHeight()];
		image.getRGB(pixels,0,canvas.getWidth(),0,0,canvas.getWidth(),canvas.getHeight());
		return pixels;
	}
}
