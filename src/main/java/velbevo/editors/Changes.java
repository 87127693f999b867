package velbevo.editors;

/**
 * Receives every edit made in VelbeVo; the editor that hosts it implements this.
 */
public interface Changes {
	public void fireChange(ChangeEvent event);
}
