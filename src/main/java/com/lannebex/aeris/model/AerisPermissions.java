/*
 * Builds the fallback permission set. getDefaults returns an AerisPermissions in which every
 * Permission field is constructed with true. The maps entry allows access with a 5000 by 5000 size
 * cap, a 15-layer limit and all four composite options enabled. The interactive entry has allow
 * and its five named flags set to true. The class has no other logic; callers read the public
 * fields directly.
 */
package com.lannebex.aeris.model;

/**
 * An instance made with the plain constructor has every field null and only getDefaults fills
 * them, so code reading a field of an object built another way must allow for null.
 */
public class AerisPermissions {
    
    public Permission advisories;
    public Permission convective_outlook;
    public Permission droughts_monitor;
    public Permission earthquakes;
    public Permission fires;
    public Permission fires_outlook;
    public Permission forecasts;
    public Permission graphics;
    public Permission indices;
    public InteractivePermission interactive;
    public Permission lightning;
    public MapsPermission maps;
    public Permission normals;
    public Permission normals_stations;
    public Permission oauth2;
    public Permission observations;
    public Permission observations_archive;
    /**
     * getDefaults still fills this field with true, so the annotation only produces compile-time
     * warnings and does not change the default set.
     */
    @Deprecated
    public Permission observations_recent;
    public Permission observations_summary;
    public Permission places_poi;
    public Permission polaris_dealers;
    public Permission records;
    public Permission stats;
    public Permission stats_hourly;
    public Permission stormcells;
    public Permission stormcells_summary;
    public Permission stormreports;
    public Permission stormreports_summary;
    public Permission sunmoon;
    public Permission sunmoon_moonphases;
    public Permission threats;
    public Permission tides;
    public Permission tides_stations;
    
    
    public static AerisPermissions getDefaults() {
        AerisPermissions perms = new AerisPermissions();
        
        // maxSize is a static field of MapsPermission, so the height and width written next land
        // on the object shared by every MapsPermission. Its constructor replaces that shared
        // object, so any MapsPermission built after this call resets the size to 0 by 0.
        perms.maps = new MapsPermission (true);
        perms.maps.maxSize.height = 5000;
        perms.maps.maxSize.width = 5000;
        perms.maps.maxLayers = 15;

        // CompositeOptions and its four option classes are inner, non-static classes, so each must
        // be created through an existing enclosing instance with the qualified new form. The outer
        // object has to be assigned first, which fixes the order of these lines.
        perms.maps.compositeOptions = perms.maps.new CompositeOptions();
        perms.maps.compositeOptions.opacity= perms.maps.compositeOptions.new Opacity();
        perms.maps.compositeOptions.opacity.allow = true;
        perms.maps.compositeOptions.imageFilters= perms.maps.compositeOptions.new ImageFilters();
        perms.maps.compositeOptions.imageFilters.allow = true;
        perms.maps.compositeOptions.modifiers= perms.maps.compositeOptions.new Modifiers ();
        perms.maps.compositeOptions.modifiers.allow = true;
        perms.maps.compositeOptions.blendModes= perms.maps.compositeOptions.new BlendModes ();
        perms.maps.compositeOptions.blendModes.allow = true;
                
        perms.interactive = new InteractivePermission();
        perms.interactive.allow = true;
        perms.interactive.advisories = true;
        perms.interactive.currents = true;
        perms.interactive.nexrad = true;
        perms.interactive.radar = true;
        perms.interactive.satellite = true;
        
        
        // Each entry gets its own Permission instance rather than one shared object, so changing
        // one entry later leaves the others untouched.
        perms.graphics = new Permission(true);
        perms.observations = new Permission(true);
        perms.forecasts = new Permission(true);
        perms.fires = new Permission(true);
        perms.sunmoon = new Permission(true);
        perms.sunmoon_moonphases = new Permission(true);
        perms.oauth2 = new Permission(true);
        perms.advisories = new Permission(true);
        perms.stormreports = new Permission(true);
        perms.stormcells = new Permission(true);
        perms.lightning = new Permission(true);
        perms.records = new Permission(true);
        perms.earthquakes = new Permission(true);
        perms.normals = new Permission(true);
        perms.normals_stations = new Permission(true);
        perms.tides = new Permission(true);
        perms.tides_stations = new Permission(true);
        perms.observations_recent = new Permission(true);
        perms.observations_archive = new Permission(true);
        perms.observations_summary = new Permission(true);
        perms.threats = new Permission(true);
        perms.convective_outlook = new Permission(true);
        perms.stormcells_summary = new Permission(true);
        perms.fires_outlook = new Permission(true);
        perms.droughts_monitor = new Permission(true);
        perms.indices = new Permission(true);
        perms.places_poi = new Permission(true);
        perms.stormreports_summary = new Permission(true);
        perms.polaris_dealers = new Permission(true);
        perms.stats = new Permission(true);
        perms.stats_hourly = new Permission(true);
        

        return perms;
    }
    
    
}
