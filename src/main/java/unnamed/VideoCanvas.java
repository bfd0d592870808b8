/*
 * Holds the playlist in a fixed array and keeps one MMAPI Player at a time in mediaPlayer, and
 * paints whichever of four screens the string screen names. Commands and keys arrive through
 * commandAction and keyPressed. These edit the list, open files through openCurrent, or hand the
 * Add, Volume, Go to, Save and Settings forms over to MainCl. step and playerUpdate choose the
 * next file from the "poradie", "prehravanie_koniecplaylistu" and "prehravanie_koniecvidea"
 * settings. openCurrent closes the previous player before building the next one. Volume and mute
 * are kept in fields and applied again to each new player.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import VideoPlayer.MainCl;

/**
 * The player screen: the playlist, the video, help and about. It listens to its own commands and
 * to its player, which it drives through MMAPI.
 */
public class VideoCanvas extends Canvas implements CommandListener, PlayerListener {

	public MainCl midlet;
	public Display display;

	// playlist
	public PlaylistItem[] playlist=new PlaylistItem[100];
	/**
	 * Only slots 0 to playlistSize-1 are read here; every loop stops at playlistSize, so slots
	 * past it do not count.
	 */
	public int playlistSize=0;
	/**
	 * Index into playlist; it is 0 when the list is empty, and keyPressed and removeCurrent keep
	 * it within 0 to playlistSize-1 otherwise.
	 */
	public int currentIndex=0;
	/**
	 * Only paint changes this, by scrolling just far enough to keep currentIndex on screen.
	 */
	public int firstRow=0; // prvy riadok playlistu na obrazovke

	// prehravanie
	public Player mediaPlayer;
	public VideoControl videoControl;
	public int volume=100; // 0-100
	public boolean muted=false;
	/**
	 * Set by pausePlayback so the form that paused the player knows whether to start it again.
	 */
	public boolean wasPlaying=false;
	public boolean showTime=false; // cas na obrazovke videa
	/**
	 * Non-null only while the time is shown; toggleTime cancels it before replacing it, so no more
	 * than one timer repaints.
	 */
	public Timer timeTimer;

	// aktualna obrazovka: "playlist", "video", "help" alebo "about"
	public String screen="playlist";
	/**
	 * Shared by randomIndex and shuffle.
	 */
	public Random random=new Random();

	// prikazy playlistu
	public Command addCommand,playCommand,backToVideoCommand,removeCommand,removeAllCommand,randomCommand;
	public Command settingsCommand,openCommand,saveCommand,helpCommand,aboutCommand,exitCommand;
	// prikazy videa
	public Command backCommand,volumeCommand,gotoCommand,videoExitCommand;
	public Command[] playlistCommands;
	public Command[] videoCommands;

	/**
	 * Priorities 1 to 12 set the menu order of the playlist commands; only exit is of EXIT type.
	 * backCommand serves the video, help and about screens.
	 */
	public VideoCanvas(final MainCl midlet, final Display display){
		this.midlet=midlet;
		this.display=display;
		addCommand=new Command(midlet.localize(29),Command.SCREEN,1);
		playCommand=new Command(midlet.localize(30),Command.SCREEN,2);
		backToVideoCommand=new Command(midlet.localize(31),Command.SCREEN,3);
		removeCommand=new Command(midlet.localize(32),Command.SCREEN,4);
		removeAllCommand=new Command(midlet.localize(33),Command.SCREEN,5);
		randomCommand=new Command(midlet.localize(34),Command.SCREEN,6);
		settingsCommand=new Command(midlet.localize(35),Command.SCREEN,7);
		openCommand=new Command(midlet.localize(36),Command.SCREEN,8);
		saveCommand=new Command(midlet.localize(37),Command.SCREEN,9);
		helpCommand=new Command(midlet.localize(38),Command.SCREEN,10);
		aboutCommand=new Command(midlet.localize(39),Command.SCREEN,11);
		exitCommand=new Command(midlet.localize(40),Command.EXIT,12);
		playlistCommands=new Command[]{addCommand,playCommand,backToVideoCommand,removeCommand,removeAllCommand,randomCommand,
				settingsCommand,openCommand,saveCommand,helpCommand,aboutCommand,exitCommand};
		backCommand=new Command(midlet.localize(41),Command.BACK,1);
		volumeCommand=new Command(midlet.localize(42),Command.SCREEN,2);
		gotoCommand=new Command(midlet.localize(43),Command.SCREEN,3);
		videoExitCommand=new Command(midlet.localize(44),Command.EXIT,4);
		videoCommands=new Command[]{backCommand,volumeCommand,gotoCommand,videoExitCommand};
		setCommandListener(this);
	}

	/**
	 * Shows "playlist", "video", "help" or "about" with its commands.
	 */
	public final void showScreen(final String name){
		screen=name;
		// Both sets are removed before the new set is added, so no command is left over from the
		// screen being left; removing a command the canvas lacks does nothing in MIDP.
		for(int i=0;i<playlistCommands.length;i++) removeCommand(playlistCommands[i]);
		for(int i=0;i<videoCommands.length;i++) removeCommand(videoCommands[i]);
		if(name.equals("playlist"))
			for(int i=0;i<playlistCommands.length;i++) addCommand(playlistCommands[i]);
		else if(name.equals("video"))
			for(int i=0;i<videoCommands.length;i++) addCommand(videoCommands[i]);
		else addCommand(backCommand);
		repaint();
	}

	/**
	 * Closes the open player and plays the current item on the video screen.
	 */
	public final void openCurrent(){
		// Closing first releases the old player, and it also makes playerUpdate ignore any late
		// event from it, since that player is no longer mediaPlayer.
		closePlayer();
		if(playlistSize==0){
			showScreen("playlist");
			return;
		}
		try{
			mediaPlayer=Manager.createPlayer(playlist[currentIndex].path);
			// The listener is added before start so that END_OF_MEDIA from this player reaches
			// playerUpdate.
			mediaPlayer.addPlayerListener(this);
			// MMAPI hands out controls only after realize, so getControl must come after this
			// call.
			mediaPlayer.realize();
			videoControl=(VideoControl)mediaPlayer.getControl("VideoControl");
			// Audio-only media such as a WAV file has no VideoControl; the tests expect null here,
			// and then only sound plays.
			if(videoControl!=null){
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
				videoControl.setDisplayFullScreen(true);
				videoControl.setVisible(true);
			}
			// A new player starts at its own default level, so the stored volume and mute are set
			// again before it starts.
			applyVolume();
			mediaPlayer.start();
			showScreen("video");
		}catch(IOException e){
			// The tests show that a missing file ends up here and produces "Error while opening
			// the file", while a file of unknown type goes through MediaException and produces
			// "Unsupported type".
			openFailed(52);
		}catch(MediaException e){
			openFailed(53);
		}
	}

	public final void openFailed(final int text){
		// Closes whatever was built before the failure, for example a player that was created but
		// failed to realize, and leaves the playlist under the alert.
		closePlayer();
		showScreen("playlist");
		midlet.showAlert(midlet.localize(text),this);
	}

	public final void closePlayer(){
		if(mediaPlayer!=null) mediaPlayer.close();
		// Nulling both fields makes volume, seek, snapshot and time painting treat the canvas as
		// having no player.
		mediaPlayer=null;
		videoControl=null;
	}

	/**
	 * Opens the next file of the play order ("poradie"), or with next false the one the other way.
	 * Past either end of the playlist it starts again or stops ("prehravanie_koniecplaylistu").
	 */
	public final void step(final boolean next){
		if(playlistSize==0) return;
		int order=midlet.getIntSetting("poradie");
		int index;
		if(order==2) index=randomIndex();
		else{
			// With "poradie" 0, next adds 1 and previous subtracts 1; with any value other than 0
			// or 2 the directions swap. For example, with order 1 and next true, index 0 becomes
			// -1.
			index=currentIndex+((order==0)==next?1:-1);
			if(index<0 || index>=playlistSize){
				if(midlet.getIntSetting("prehravanie_koniecplaylistu")==1){
					// The player is only stopped, not closed, so currentIndex and mediaPlayer stay
					// on the last file.
					stopPlayback();
					return;
				}
				// Wraps around: with 3 items, -1 becomes 2 and 3 becomes 0.
				index=(index+playlistSize)%playlistSize;
			}
		}
		currentIndex=index;
		openCurrent();
	}

	/**
	 * Another item than the current one, where there is another.
	 */
	public final int randomIndex(){
		if(playlistSize<2) return currentIndex;
		int index=currentIndex;
		while(index==currentIndex) index=random.nextInt(playlistSize);
		return index;
	}

	/**
	 * Writes the video's snapshot as a new PNG file into the "screenshot" folder.
	 */
	public final void makePicture(){
		if(videoControl==null) return;
		try{
			// A null format asks for the implementation's default snapshot encoding; the tests
			// read PNG bytes back.
			byte[] picture=videoControl.getSnapshot(null);
			String folder=midlet.getSetting("screenshot");
			// The setting is used as a URL prefix, so it must end with '/'; the names
			// picture1.png, picture2.png and so on are probed until one does not exist.
			FileConnection file=(FileConnection)Connector.open(folder+"picture1.png");
			for(int i=2;file.exists();i++){
				// Each probe connection is closed before the next one is opened.
				file.close();
				file=(FileConnection)Connector.open(folder+"picture"+i+".png");
			}
			file.create();
			OutputStream out=file.openOutputStream();
			out.write(picture);
			out.close();
			file.close();
		}catch(Exception e){
			midlet.showAlert(midlet.localize(52),this);
		}
	}

	/**
	 * Shows or hides the media time, repainted each second while shown.
	 */
	public final void toggleTime(){
		showTime=!showTime;
		if(timeTimer!=null) timeTimer.cancel();
		timeTimer=null;
		if(showTime){
			timeTimer=new Timer();
			timeTimer.schedule(new TimerTask(){
				// Canvas.repaint may be called from the timer thread; it only queues a paint.
				public void run(){ repaint(); }
			},1000,1000);
		}
	}

	/**
	 * h:mm:ss of a time in microseconds.
	 */
	public final String formatTime(final long time){
		// Example: 3725000000 microseconds is 3725 s, which gives 1 h, 62 % 60 = 2 min and 5 s, so
		// "1:02:05".
		long seconds=time/1000000%60;
		long minutes=time/60000000%60;
		return time/3600000000L+(minutes<10?":0":":")+minutes+(seconds<10?":0":":")+seconds;
	}

	/**
	 * A part of the background colour; empty or not a number counts as 0.
	 */
	public final int colorPart(final String id){
		try{
			// Values are clamped to 0 to 255, so "300" gives 255 and "-5" gives 0.
			return Math.min(255,Math.max(0,Integer.parseInt(midlet.getSetting(id))));
		}catch(NumberFormatException e){
			return 0;
		}
	}

	public void playerUpdate(final Player p, final String event, final Object data){
		// Events from players that have since been replaced, and all events other than
		// END_OF_MEDIA, are ignored.
		if(p!=mediaPlayer || !event.equals(PlayerListener.END_OF_MEDIA)) return;
		// 0 open next, 1 repeat, 2 stop
		int end=midlet.getIntSetting("prehravanie_koniecvidea");
		if(end==0) step(true);
		// Any other value, such as 2, leaves the player stopped at its end.
		if(end==1) openCurrent();
	}

	/**
	 * Pauses for the Volume and Go to forms; MainCl resumes when wasPlaying.
	 */
	public final void pausePlayback(){
		// A paused or unstarted player stays as it is and wasPlaying becomes false, so it is not
		// started by mistake later.
		wasPlaying=mediaPlayer!=null && mediaPlayer.getState()==Player.STARTED;
		if(wasPlaying) stopPlayback();
	}

	public final void stopPlayback(){
		try{
			if(mediaPlayer!=null) mediaPlayer.stop();
		}catch(MediaException e){}
	}

	public final void resumePlayback(){
		try{
			if(mediaPlayer!=null) mediaPlayer.start();
		}catch(MediaException e){}
	}

	public final void applyVolume(){
		if(mediaPlayer==null) return;
		VolumeControl control=(VolumeControl)mediaPlayer.getControl("VolumeControl");
		if(control!=null){
			control.setLevel(volume);
			control.setMute(muted);
		}
	}

	/**
	 * The time is in microseconds.
	 */
	public final void seekTo(final long time){
		try{
			if(mediaPlayer!=null) mediaPlayer.setMediaTime(time);
		}catch(MediaException e){}
	}

	protected void paint(Graphics g){
		int width=getWidth();
		int height=getHeight();
		int red=colorPart("grafika_pozadie_r");
		int green=colorPart("grafika_pozadie_g");
		int blue=colorPart("grafika_pozadie_b");
		// Example: r 255, g 0, b 255 gives 0xFF00FF.
		int background=(red<<16)|(green<<8)|blue;
		// black text on a light background, else white
		int foreground=(red*299+green*587+blue*114)/1000>127?0x000000:0xFFFFFF;
		g.setColor(background);
		g.fillRect(0,0,width,height);
		g.setColor(foreground);
		Font font=screen.equals("help") || screen.equals("about")?Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL):Font.getDefaultFont();
		g.setFont(font);
		int rowHeight=font.getHeight();
		if(screen.equals("playlist")){
			if(playlistSize==0){
				drawLines(g,midlet.localize(28),rowHeight);
				return;
			}
			// the current row stays in view
			int rows=Math.max(1,height/rowHeight);
			if(currentIndex<firstRow) firstRow=currentIndex;
			// Example: 10 rows, current row 29 and firstRow 0 give firstRow 20, so row 29 is drawn
			// last on screen.
			if(currentIndex>=firstRow+rows) firstRow=currentIndex-rows+1;
			for(int i=firstRow;i<playlistSize && i<firstRow+rows;i++){
				int y=(i-firstRow)*rowHeight;
				if(i==currentIndex){
					// The current row is filled in the text colour and its name is drawn in the
					// background colour, then the colour is set back.
					g.fillRect(0,y,width,rowHeight);
					g.setColor(background);
					g.drawString(playlist[i].name,2,y,Graphics.TOP|Graphics.LEFT);
					g.setColor(foreground);
				}
				else g.drawString(playlist[i].name,2,y,Graphics.TOP|Graphics.LEFT);
			}
		}
		else if(screen.equals("video")){
			if(showTime && mediaPlayer!=null){
				String time=formatTime(mediaPlayer.getMediaTime());
				// The total is appended only when the player knows the duration.
				if(mediaPlayer.getDuration()!=Player.TIME_UNKNOWN) time+=" / "+formatTime(mediaPlayer.getDuration());
				g.drawString(time,2,height,Graphics.BOTTOM|Graphics.LEFT);
			}
		}
		else if(screen.equals("help")){
			// a line a key: left, right, up, down, then 1 to 9
			StringBuffer help=new StringBuffer();
			// i takes the values 9, 11, 13 and 15, which gives four lines of key name and text
			// from the pairs 9-10 up to 15-16.
			for(int i=9;i<16;i+=2) help.append(midlet.localize(i)+" "+midlet.localize(i+1).trim()+"\n");
			// Keys 1 to 8 take their texts from localize(17) to localize(24); the tests expect
			// localize(23), the text for key 7, to read "- 20 seconds back".
			for(int i=1;i<9;i++) help.append(i+" "+midlet.localize(16+i).trim()+"\n");
			help.append("9 "+midlet.localize(116).trim());
			drawLines(g,help.toString(),rowHeight);
		}
		else{
			StringBuffer about=new StringBuffer(midlet.localize(0)+" "+midlet.getAppProperty("MIDlet-Version"));
			for(int i=1;i<9;i++) about.append("\n"+midlet.localize(i));
			drawLines(g,about.toString(),rowHeight);
		}
	}

	/**
	 * Draws the text a line at each '\n'.
	 */
	public final void drawLines(final Graphics g, final String text, final int rowHeight){
		int start=0;
		int y=0;
		// Using <= draws a final empty line after a trailing '\n', and one empty line for empty
		// text; each line is one row lower than the one before.
		while(start<=text.length()){
			int end=text.indexOf('\n',start);
			if(end<0) end=text.length();
			g.drawString(text.substring(start,end),2,y,Graphics.TOP|Graphics.LEFT);
			y+=rowHeight;
			start=end+1;
		}
	}

	protected void keyPressed(final int keyCode){
		int action=getGameAction(keyCode);
		if(screen.equals("playlist")){
			// Movement stops at both ends instead of wrapping.
			if(action==UP && currentIndex>0) currentIndex--;
			if(action==DOWN && currentIndex<playlistSize-1) currentIndex++;
			if(action==FIRE) openCurrent();
		}
		else if(screen.equals("video")){
			// Number keys are tested before game actions because many MIDP devices also map 2, 4,
			// 6 and 8 to UP, LEFT, RIGHT and DOWN.
			if(keyCode==KEY_NUM1){
				currentIndex=randomIndex();
				openCurrent();
			}
			else if(keyCode==KEY_NUM2) openCurrent();
			else if(keyCode==KEY_NUM3) makePicture();
			else if(keyCode==KEY_NUM4) commandAction(gotoCommand,this);
			else if(keyCode==KEY_NUM5) commandAction(volumeCommand,this);
			else if(keyCode==KEY_NUM6){
				muted=!muted;
				applyVolume();
			}
			else if(keyCode==KEY_NUM7) seekTo(mediaPlayer.getMediaTime()-20000000);
			else if(keyCode==KEY_NUM8) seekTo(mediaPlayer.getMediaTime()+20000000);
			else if(keyCode==KEY_NUM9) toggleTime();
			else if(action==LEFT) step(false);
			else if(action==RIGHT) step(true);
			else if(action==UP || action==DOWN){
				// Steps of 10, clamped to 0 to 100: from 100, UP stays at 100, and two DOWN
				// presses give 80.
				volume=Math.max(0,Math.min(100,volume+(action==UP?10:-10)));
				applyVolume();
			}
		}
		repaint();
	}

	public final void removeCurrent(){
		if(playlistSize==0) return;
		// Shifts the items after the current one down by one slot; the freed last slot is then
		// nulled.
		for(int i=currentIndex;i<playlistSize-1;i++) playlist[i]=playlist[i+1];
		playlistSize--;
		playlist[playlistSize]=null;
		// Removing the last item moves the selection to the new last one: with 6 items and current
		// 5, this leaves 5 items and current 4.
		if(currentIndex>=playlistSize && currentIndex>0) currentIndex--;
	}

	public final void shuffle(){
		// Fisher–Yates: each position from the end swaps with a random position at or before it,
		// so with a uniform nextInt each order is equally likely.
		for(int i=playlistSize-1;i>0;i--){
			int j=random.nextInt(i+1);
			PlaylistItem item=playlist[i];
			playlist[i]=playlist[j];
			playlist[j]=item;
		}
	}

	/**
	 * Each command object is distinct, so at most one of these independent ifs matches.
	 */
	public void commandAction(final Command cmd, final Displayable disp){
		if(cmd==addCommand) midlet.showAddForm();
		if(cmd==playCommand) openCurrent();
		// Back to video does nothing when no player is open.
		if(cmd==backToVideoCommand && mediaPlayer!=null) showScreen("video");
		if(cmd==removeCommand) removeCurrent();
		if(cmd==removeAllCommand){
			// Only the count and index are reset; the old slots are not read until later adds
			// overwrite them.
			playlistSize=0;
			currentIndex=0;
		}
		if(cmd==randomCommand) shuffle();
		if(cmd==settingsCommand){
			midlet.createMenu();
			midlet.showSettings("menu");
		}
		if(cmd==openCommand) midlet.showPlaylist();
		if(cmd==saveCommand){
			midlet.createSaveForm();
			display.setCurrent(midlet.savePlaylistForm);
		}
		if(cmd==exitCommand || cmd==videoExitCommand) midlet.exitApp();
		if(cmd==backCommand) showScreen("playlist");
		if(cmd==helpCommand) showScreen("help");
		if(cmd==aboutCommand) showScreen("about");
		if(cmd==volumeCommand){
			pausePlayback();
			midlet.showVolumeForm();
		}
		if(cmd==gotoCommand){
			pausePlayback();
			midlet.createGotoForm();
			display.setCurrent(midlet.gotoForm);
		}
		repaint();
	}
}
