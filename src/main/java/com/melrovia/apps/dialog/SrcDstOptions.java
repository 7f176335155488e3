/*
 * Holds three flags for how a source or destination may be chosen; isEmpty is true when none of
 * them is set.
 */
package com.melrovia.apps.dialog;

public class SrcDstOptions {
	public boolean CurrentLocation;
	public boolean TypeAddr;
	public boolean PointOnMap;
	
	public SrcDstOptions() {
		CurrentLocation = false;
		TypeAddr = false;
		PointOnMap = false;
	}
	
	public boolean isEmpty() {
		return (CurrentLocation == false) && (TypeAddr == false) && (PointOnMap == false);
	}
}
