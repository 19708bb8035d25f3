/*
 * Holds map permissions and answers per-layer questions from the layers value, which Gson leaves
 * as nested maps and lists. hasLayerAccess reads a layer's allow flag, and hasModifierOptionAccess
 * reads its modifiers list. Both methods grant access when the lookup throws.
 */
package com.lannebex.aeris.model;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class MapsPermission {
	public boolean allow;
	/**
	 * This field is static, so all instances share one size object. Each constructor call replaces
	 * it with a new one whose height and width start at 0.
	 */
	public static maxSize maxSize;
	public int maxLayers;
	public Object layers;  //{'satellite-global-light':{'allow':true, 'modifiers': ['brighness', 'contrast', 'saturation']}, 'temperatures-global-temperatures-f' : {'allow':true, 'modifiers': ['opacity', 'brighness', 'contrast', 'saturation', 'sharpen', 'blur']}}
	public CompositeOptions compositeOptions;
	

	public MapsPermission (boolean allow) {
		this.allow = allow;
		maxSize = new maxSize();
	}
	
	public boolean hasLayerAccess(String layerName) {
        @SuppressWarnings("unchecked")
        Boolean allowLayerAccess = false;
        try {
            LinkedTreeMap<String, Object> layerList = (LinkedTreeMap<String, Object>)this.layers;
            LinkedTreeMap<Object, Object> layerPermissionItem = (LinkedTreeMap<Object, Object>)layerList.get(layerName);
            // Only an entry whose allow is false yields false. A layers value that is null or not
            // a LinkedTreeMap fails a step inside the try and yields true.
            if ((Boolean)layerPermissionItem.get("allow")) {
                allowLayerAccess = true;
            }
        } catch (Exception e) {
            //a missing or malformed layer entry grants access
            allowLayerAccess = true;
        }

        return allowLayerAccess;
        
    }
	public boolean hasModifierOptionAccess(String layerName, String option) {
	    @SuppressWarnings("unchecked")
        Boolean allowModifierOption = false;
	    try {
	        LinkedTreeMap<String, Object> layerList = (LinkedTreeMap<String, Object>)this.layers;
	        LinkedTreeMap<String, Object> layerPermissionItem = (LinkedTreeMap<String, Object>)layerList.get(layerName);
	        ArrayList<String> modifierOptions = (ArrayList<String>)layerPermissionItem.get("modifiers");
    	    
    	    // A "*" entry allows every option. Otherwise the option must appear in the list and
    	    // the list must also contain the string "true". For example, ['contrast','true']
    	    // allows contrast, while ['brighness','contrast'] returns false.
    	    for (int i=0; i< modifierOptions.size(); i++) {
    	        if ( (modifierOptions.get(i)).equals("*") ) {
    	           allowModifierOption = true;
    	           break;
    	        }
    	    }
    	    if (!allowModifierOption) {
    	        for (int i=0; i< modifierOptions.size(); i++) {
        	        if ( (modifierOptions.get(i)).equals(option) ) {
        	           for (int j=0; j< modifierOptions.size(); j++) {
        	               if ( (modifierOptions.get(j)).equals("true") ) {
                	           allowModifierOption = true;
                	           break;
                	        }
        	           }
        	        }
        	    } 
    	    }
	    } catch (Exception e) {
	        //a missing or malformed layer entry grants access
	        allowModifierOption = true;
	    }
	    return allowModifierOption;
	}
	
	public class maxSize {
		public int height;
		public int width;
	}
	
	public class CompositeOptions {
		public Opacity opacity;
		public ImageFilters imageFilters;
		public Modifiers modifiers;
		public BlendModes blendModes;
		
		public class Opacity {
			public boolean allow;
		}
		public class ImageFilters {
			public boolean allow;
		}
		public class Modifiers {
			public boolean allow;
		}
		public class BlendModes {
			public boolean allow;
		}
	}
}
