/*
 * Declares an empty public class in the maps package with no members.
 */
package com.melrovia.apps.maps;

public class DELETE_MapPathDrawer {}
