package velbevo.editors;

/**
 * One resource as ResourceWin returns it: its ID, its type, and a file path or the typed text.
 */
public class ResourceData {
	public String resId;
	public String resType;
	public String resource;
	public boolean discardable;
}
