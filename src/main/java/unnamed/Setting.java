package unnamed;

/**
 * One stored setting: its key and its value as text.
 */
public class Setting {
	public String key;
	public String value;

	public Setting(final String key, final String value){
		this.key=key;
		this.value=value;
	}
}
