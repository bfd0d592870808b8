package unnamed;

/**
 * One file of the playlist: its path (a file:/// URL) and the name that the playlist shows.
 */
public class PlaylistItem {
	public String path;
	public String name;

	public PlaylistItem(final String path, final VideoCanvas canvas){
		this.path=path;
		name=path.substring(path.lastIndexOf('/')+1);
	}
}
