/*
 * Plain holder for a type code, a count, a TrackerConfig and one Tracker;
 * TrackerDB.TrackerRepostList returns lists of these.
 */
package br.com.quavirex.library.classes;

public class TrackerReport {
	
	public String _type;
	public int _count;
	public TrackerConfig _config;
	public Tracker _lasttracker;

	public TrackerReport() {
		
	}

}
