/*
 * Plain data holder with no methods, which Gson fills from a profile JSON object. A field whose
 * key is absent stays null, or false for the four boolean flags.
 */
package com.lannebex.aeris.model;

import java.util.List;

public class Profile {
    public String id;
    public Number typeCode;
    public String type;
    public String typeENG;
    public String wmoid;
    
    // for stations
    public String name;
    public String tz;
    public boolean isDST;
    public Number tzoffset;
    public String tzname;
    public Number elevFT;
    public Number elevM;
    
    // for places
    public String local;
    public Number pop;
    
    public String iata;
    public String capital;
    /**
     * Gson fills both the arrays here and the Lists elsewhere in this class from JSON arrays. A
     * missing key leaves either kind null, not empty.
     */
    public String[] basins;
    public String basin;
    public double[] boundingBox;
    public boolean isActive;
    public boolean hasImpacts;
    public boolean testStorm;
    
    public String waterbody;
    public RiverCrests crests;
    public RiversImpacts[] impacts;
    
    public Number areaKM;
    public Number areaMI;
    public RiversCats cats;
    
    public ProfileFlag flags;
    
    public List<String> neighbors;
    public List<String> stations;
    public List<Object> sources;
    public Number event;
    public Number year;
    public String maxStormType;
    public String maxStormCat;
    public TropicalCycloneLifespan lifespan;
    public TropicalCycloneWindspeed windSpeed;
    public TropicalCyclonePressure pressure;
    public LowWaterRecord[] lowWaterRecords;
    
}
