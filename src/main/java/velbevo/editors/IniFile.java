package velbevo.editors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ini file held in memory: [Section] lines followed by key=value lines. Lines starting with ';'
 * are comments. Sections and keys keep the order they have in the file, and writeFile keeps it too.
 */
public class IniFile {
	private String fileName;
	private Map<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	/**
	 * Reads the file when it exists; otherwise the ini starts empty and is written there on save.
	 */
	public IniFile(String fileName) {
		this.fileName = fileName;
		File f = new File(fileName);
		if(!f.exists()) return;
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			String section = null;
			String line;
			while((line = in.readLine()) != null) {
				line = line.trim();
				if(line.length() == 0 || line.startsWith(";")) continue;
				if(line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1);
					if(!sectionExists(section)) addSection(section);
				}
				else if(section != null && line.indexOf('=') > 0) {
					// Split at the first '=', so a value may hold '=' itself.
					int x = line.indexOf('=');
					addValuePair(section, line.substring(0, x), line.substring(x + 1));
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object[] getSectionNames() {
		return sections.keySet().toArray();
	}

	public boolean sectionExists(String section) {
		return sections.containsKey(section);
	}

	/**
	 * @return the keys in file order, or null when the section is missing
	 */
	public Object[] getSectionKeys(String section) {
		if(!sectionExists(section)) return null;
		return sections.get(section).keySet().toArray();
	}

	public boolean keyExists(String section, Object key) {
		return sectionExists(section) && sections.get(section).containsKey(key);
	}

	/**
	 * @return the value, or null when the section or key is missing
	 */
	public String getSectionValueAsString(Object section, Object key) {
		Map<String, String> values = sections.get(section);
		if(values == null) return null;
		return values.get(key);
	}

	public boolean getSectionValueAsBoolean(Object section, String key) {
		return "true".equals(getSectionValueAsString(section, key));
	}

	public void addSection(String section) {
		sections.put(section, new LinkedHashMap<String, String>());
	}

	/**
	 * Adds the section when it is missing, then sets the value.
	 */
	public void addSection(String section, String key, String value) {
		if(!sectionExists(section)) addSection(section);
		addValuePair(section, key, value);
	}

	/**
	 * A new key goes last in its section; an existing key keeps its place.
	 */
	public void addValuePair(String section, String key, String value) {
		sections.get(section).put(key, value);
	}

	public void removeValuePair(String section, String key) {
		if(sectionExists(section)) sections.get(section).remove(key);
	}

	public void removeSection(String section) {
		sections.remove(section);
	}

	public void moveUpValuePair(String section, String key) {
		moveValuePair(section, key, -1);
	}

	public void moveDownValuePair(String section, String key) {
		moveValuePair(section, key, 1);
	}

	public void moveToTopValuePair(String section, String key) {
		moveValuePair(section, key, Integer.MIN_VALUE);
	}

	public void moveToBottomValuePair(String section, String key) {
		moveValuePair(section, key, Integer.MAX_VALUE);
	}

	/**
	 * Moves the key by the given number of places, stopping at either end of its section.
	 */
	private void moveValuePair(String section, String key, int by) {
		if(!keyExists(section, key)) return;
		LinkedHashMap<String, String> values = sections.get(section);
		List<String> keys = new ArrayList<String>(values.keySet());
		int x = keys.indexOf(key);
		keys.remove(x);
		keys.add((int)Math.max(0, Math.min(keys.size(), (long)x + by)), key);
		LinkedHashMap<String, String> moved = new LinkedHashMap<String, String>();
		for(String k : keys) moved.put(k, values.get(k));
		sections.put(section, moved);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Writes the header, then every section and its key=value lines in order, to the current file
	 * name.
	 */
	public void writeFile(String header) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
			out.write(header + "\n");
			for(Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
				out.write("\n[" + section.getKey() + "]\n");
				for(Map.Entry<String, String> value : section.getValue().entrySet()) {
					out.write(value.getKey() + "=" + value.getValue() + "\n");
				}
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
