package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;

/**
 * The settings the server gives the application's version: which screens and buttons it shows,
 * which features it enables, and its marker and video.
 */
public class Version implements Serializable {
    public String displayedMarkerUrl;
    public String markerUrl;
    public String videoUrl;
    public boolean displayAdvancedSettings;
    public boolean displayCart;
    public boolean displayMainCategories;
    public boolean displayPoic;
    public boolean displayPoii;
    public boolean displayPrimaryButton;
    public boolean displayProjects;
    public boolean displaySecondaryButton;
    public boolean displayWebLinkIn3d;
    public boolean displayWip;
    public boolean enableArOnRooms;
    public boolean enableDefaultShadeCategory;
    public boolean enableI3dbVersion;
    public boolean enableInteractiveMenu;
    public boolean enableMultimeuble;
    public boolean enableMultimeubleWithoutRoom;
    public boolean enablePoiHiding;
    public boolean enableProApp;
    public boolean enableUserCaptures;
}
