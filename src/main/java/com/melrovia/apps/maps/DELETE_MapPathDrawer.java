package com.melrovia.apps.maps;

/**
 * Class with no fields or methods.
 */
public class DELETE_MapPathDrawer {}
