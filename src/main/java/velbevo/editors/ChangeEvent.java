package velbevo.editors;

/**
 * One edit in VelbeVo, passed to Changes.fireChange.
 */
public class ChangeEvent {
	public final int type;

	public ChangeEvent(int type) {
		this.type = type;
	}
}
