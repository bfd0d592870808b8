/*
 * Checks the playlist screen through the canvas's commands and keys and MainCl's forms, in the
 * emulator that Emulator.reset clears before each test. It covers adding items, scrolling the
 * current row into view, removing items, shuffling, saving and reopening playlists in record
 * storage, and storing a setting. paint is called on an offscreen Image so that the scrolling in
 * paint runs without a real display. names and sorted turn the list into text to compare orders
 * and contents.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import VideoPlayer.MainCl;

public class PlaylistScreenTest {
	MainCl midlet;
	VideoCanvas canvas;

	@Before
	public void setUp() throws Exception {
		midlet=Emulator.reset();
		canvas=midlet.player;
	}

	@Test
	public void startShowsTheEmptyPlaylist() {
		assertSame(canvas,midlet.display.getCurrent());
		assertEquals("playlist",canvas.screen);
		assertEquals(0,canvas.playlistSize);
		canvas.paint(Image.createImage(canvas.getWidth(),canvas.getHeight()).getGraphics());
	}

	@Test
	public void addAppendsAndMakesCurrent() throws Exception {
		Emulator.add("file:///c/media/first.wav");
		Emulator.add("file:///c/media/second.mp4");
		assertSame(canvas,midlet.display.getCurrent());
		assertEquals(2,canvas.playlistSize);
		// Each add makes the new item current.
		assertEquals(1,canvas.currentIndex);
		// The shown name is the part of the path after the last '/'.
		assertEquals("second.mp4",canvas.playlist[1].name);
		assertEquals("file:///c/media/second.mp4",canvas.playlist[1].path);
	}

	@Test
	public void keysMoveAndTheCurrentRowStaysInView() throws Exception {
		for(int i=0;i<30;i++) Emulator.add("file:///c/f"+i+".wav");
		// After 30 adds the last item is current, so DOWN does not move it.
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(29,canvas.currentIndex);
		canvas.paint(Image.createImage(canvas.getWidth(),canvas.getHeight()).getGraphics());
		// Painting scrolls the list because the canvas has fewer rows than 30 items.
		assertTrue(canvas.firstRow>0);
		// The 40 presses exceed the 29 steps up so that the test also checks UP stops at the first
		// item.
		for(int i=0;i<40;i++) canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertEquals(0,canvas.currentIndex);
		canvas.paint(Image.createImage(canvas.getWidth(),canvas.getHeight()).getGraphics());
		assertEquals(0,canvas.firstRow);
	}

	@Test
	public void removeRemoveAllAndRandomOrder() throws Exception {
		for(int i=0;i<6;i++) Emulator.add("file:///c/f"+i+".wav");
		canvas.currentIndex=5;
		canvas.commandAction(canvas.removeCommand,canvas);
		assertEquals(5,canvas.playlistSize);
		// Removing the last item moves the selection back one, and removing index 1 moves f2 up
		// into it.
		assertEquals(4,canvas.currentIndex);
		canvas.currentIndex=1;
		canvas.commandAction(canvas.removeCommand,canvas);
		assertEquals("f2.wav",canvas.playlist[1].name);
		String before=names();
		// A shuffle can produce the same order, so it is repeated up to 20 times until the order
		// changes.
		for(int i=0;i<20 && names().equals(before);i++) canvas.commandAction(canvas.randomCommand,canvas);
		assertNotEquals(before,names());
		// Sorting both lists shows that shuffling changed only the order, not the items.
		assertEquals(sorted(before),sorted(names()));
		canvas.commandAction(canvas.removeAllCommand,canvas);
		assertEquals(0,canvas.playlistSize);
	}

	@Test
	public void saveOpenAndDeletePlaylists() throws Exception {
		Emulator.add(Emulator.mp4("b.mp4",5));
		Emulator.add(Emulator.wav("a.wav",2));
		canvas.commandAction(canvas.saveCommand,canvas);
		Emulator.settle();
		assertSame(midlet.savePlaylistForm,midlet.display.getCurrent());
		midlet.playlistNameField.setString("evening");
		midlet.commandAction(midlet.saveOkCommand,midlet.savePlaylistForm);
		canvas.commandAction(canvas.removeAllCommand,canvas);

		canvas.commandAction(canvas.openCommand,canvas);
		Emulator.settle();
		assertSame(midlet.playlistList,midlet.display.getCurrent());
		assertEquals("evening",midlet.playlistList.getString(0));
		midlet.commandAction(List.SELECT_COMMAND,midlet.playlistList);
		Emulator.settle();
		assertSame(canvas,midlet.display.getCurrent());
		assertEquals(2,canvas.playlistSize);
		// Items come back in the order they were saved, with their full paths.
		assertEquals("file:///c/a.wav",canvas.playlist[1].path);
		// opening plays the first item
		assertEquals(0,canvas.currentIndex);
		assertEquals("video",canvas.screen);
		// The first item is the MP4, which has video, so its VideoControl exists.
		assertNotNull(canvas.videoControl);
		assertTrue(Emulator.started());
		// a playlist whose first file is gone gives the error on top of the playlist
		new File(Emulator.root,"b.mp4").delete();
		canvas.commandAction(canvas.openCommand,canvas);
		midlet.commandAction(List.SELECT_COMMAND,midlet.playlistList);
		Emulator.settle();
		assertSame(midlet.alert,midlet.display.getCurrent());
		assertEquals("playlist",canvas.screen);

		canvas.commandAction(canvas.openCommand,canvas);
		// Removes the only saved playlist, so the list is empty and the alert says so.
		midlet.commandAction(midlet.removeCommand,midlet.playlistList);
		Emulator.settle();
		assertSame(midlet.alert,midlet.display.getCurrent());
		assertEquals("There are not any saved playlists.",midlet.alert.getString());
		midlet.commandAction(midlet.alertOkCommand,midlet.alert);
		Emulator.settle();
		assertSame(canvas,midlet.display.getCurrent());
	}

	@Test
	public void settingsAreStoredAndLoaded() throws Exception {
		canvas.commandAction(canvas.settingsCommand,canvas);
		Emulator.settle();
		assertSame(midlet.menuList,midlet.display.getCurrent());
		midlet.menuList.setSelectedIndex(2,true);
		midlet.commandAction(List.SELECT_COMMAND,midlet.menuList);
		midlet.optionGroup.setSelectedIndex(2,true);
		midlet.commandAction(midlet.settingsOkCommand,midlet.settingsForm);
		Emulator.settle();
		assertSame(midlet.menuList,midlet.display.getCurrent());
		// initSettings resets the values in memory, so the 2 read afterwards must come from
		// storage through loadSettings.
		midlet.initSettings();
		midlet.loadSettings();
		assertEquals(2,midlet.getIntSetting("poradie"));
	}

	/**
	 * Names joined with a space after each one, in playlist order.
	 */
	String names() {
		StringBuffer all=new StringBuffer();
		for(int i=0;i<canvas.playlistSize;i++) all.append(canvas.playlist[i].name).append(' ');
		return all.toString();
	}

	static String sorted(String names) {
		String[] parts=names.trim().split(" ");
		java.util.Arrays.sort(parts);
		return String.join(" ",parts);
	}
}
