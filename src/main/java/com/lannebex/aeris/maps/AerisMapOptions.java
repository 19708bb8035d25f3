/*
 * Holds map display settings (tile, AMP layers, point and polygon data, opacity, map type, and
 * animation speed, interval and offsets) and persists them in the private "map_preferences"
 * SharedPreferences file. The AerisAmp reference is static, so every instance shares one AMP and
 * its active layers. saveMapPreferences clears and rewrites the per-layer keys before writing the
 * rest. getMapPreferences restores values, using engine-based defaults for missing keys.
 * setDefaultMapPreferences resets the fields in memory without writing anything.
 */
package com.lannebex.aeris.maps;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisAmpLayer;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.tiles.AerisPolygonData;
import com.lannebex.aeris.tiles.AerisTile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class AerisMapOptions
{
	/**
	 * Static, so setAerisAMP on any instance changes it for all of them; setDefaultAmpLayers
	 * dereferences it, so it must be set first.
	 */
	private static AerisAmp m_amp;
	private float m_animationSpeed;
	private int m_animationIntervalInSeconds;
	private AerisTile m_tile;
	private AerisPointData m_pointData;
	private AerisPolygonData m_polygonData;
	private int m_opacity;
	private int m_googleMapType;
	private int m_animationStartOffsetInSeconds;
	private int m_animationStopOffsetInSeconds;
	private boolean m_ampLayersChanged = false;

	public boolean getAmpLayersChanged()
	{
		return m_ampLayersChanged;
	}

	public void setAmpLayersChanged(boolean value)
	{
		m_ampLayersChanged = value;
	}
	
	public AerisMapOptions setTile(AerisTile tile)
	{
		m_tile = tile;
		return this;
	}
	
	public void setAerisAMP(AerisAmp amp)
	{
		m_amp = amp;
	}
	
	public AerisAmp getAerisAMP()
	{
		return m_amp;
	}
	
	public void setDefaultAmpLayers()
	{
		m_amp.setDefaultLayers();
	}
	
	public AerisMapOptions setPointData(AerisPointData pointData)
	{
		m_pointData = pointData;
		return this;
	}
	
	public AerisPointData getPointData()
	{
		return m_pointData;
	}
	
	public AerisMapOptions setPolygonData(AerisPolygonData polygonData)
	{
		m_polygonData = polygonData;
		return this;
	}
	
	public AerisPolygonData getPolygonData()
	{
		return m_polygonData;
	}
	
	public AerisMapOptions setAnimationSpeed(float speed)
	{
		m_animationSpeed = speed;
		return this;
	}
	
	public float getAnimationSpeed()
	{
		return m_animationSpeed;
	}
	
	public void setAnimationInterval(int seconds)
	{
		m_animationIntervalInSeconds = seconds;
	}
	
	public int getAnimationInterval() { return m_animationIntervalInSeconds; }
	
	public AerisMapOptions setOpacity(int opacity)
	{
		m_opacity = opacity;
		return this;
	}
	
	public int getOpacity()
	{
		return m_opacity;
	}
	
	public AerisMapOptions setMapType(int type)
	{
		m_googleMapType = type;
		return this;
	}
	
	public int getMapType()
	{
		return m_googleMapType;
	}
	
	public static void clearPreferences(Context context)
	{
		// Clears every key in the file, including the per-layer AMP entries; apply writes in the
		// background.
		SharedPreferences.Editor editor = context.getSharedPreferences("map_preferences", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.apply();
	}

	public void setAnimationStartOffset(int startOffset)
    {
        m_animationStartOffsetInSeconds = startOffset;
    }
	
	public int getAnimationStartOffset()
    {
        return m_animationStartOffsetInSeconds;
    }
    
    public void setAnimationStopOffset(int stopOffset)
    {
        m_animationStopOffsetInSeconds = stopOffset;
    }
    
    public int getAnimationStopOffset()
    {
        return m_animationStopOffsetInSeconds;
    }
    
    public void saveMapPreferences(Context context)
	{	
		SharedPreferences sharedPreferences = context.getSharedPreferences("map_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// AMP layers are written first through the same editor; that method also returns false
		// without touching anything when no AMP is set.
		saveAmpPreferences(sharedPreferences, editor);
		
		if (m_polygonData != null)
		{
			editor.putString("polygon_string_key", m_polygonData.getName());
		}
		if (m_pointData != null)
		{
			editor.putString("point_data_string_key", m_pointData.getName());
		}
		
		//save offsets, interval
        editor.putInt("animation_start_offset", m_animationStartOffsetInSeconds);
        // The key is spelled "animtion_stop_offset" and getMapPreferences reads the same spelling,
        // so changing one alone loses the saved value.
        editor.putInt("animtion_stop_offset", m_animationStopOffsetInSeconds);
        editor.putInt("animation_interval", m_animationIntervalInSeconds);
		
		editor.putFloat("animation_key", m_animationSpeed);
		
        editor.putInt("map_type", m_googleMapType);
		editor.putInt("opacity_key", m_opacity);
		
		editor.putBoolean("using_options_key", true);
				
		editor.putBoolean("amp_layers_changed", m_ampLayersChanged);
		editor.apply();
	}
	
	/**
	 * Layer entries are keyed by layer id: the id itself, its opacity as a string, and one
	 * selected modifier option stored as "label,optionId".
	 */
	private boolean saveAmpPreferences(SharedPreferences sharedPreferences, SharedPreferences.Editor editor)
	{
		boolean success = false;
		if (m_amp != null)
		{
			// The map from getAll is a snapshot taken before any removal, so the three loops can
			// remove keys while iterating it.
			Map<String,?> allSharedPreferencesMap = sharedPreferences.getAll();
			
			//delete all the old saved amp layers
			for (Map.Entry<String, ?> entry : allSharedPreferencesMap.entrySet()) {
				// Matches by substring, so any key containing the prefix is removed.
				if (entry.getKey().contains("amplayer_string_key_")) {
					editor.remove(entry.getKey());
				}
			}
			
			//remove all old amp opacity 
			for (Map.Entry<String, ?> entry : allSharedPreferencesMap.entrySet()) {
				if (entry.getKey().contains("amplayer_opacity_string_key_")) {
					editor.remove(entry.getKey());
				}
			}
			
			//remove all old amp modifiers
			for (Map.Entry<String, ?> entry : allSharedPreferencesMap.entrySet()) {
				if (entry.getKey().contains("amplayer_modifieroption_string_key_")) {
					editor.remove(entry.getKey());
				}
			}
			
			editor.apply();
            // so now we have clean amp preferences
			
			ArrayList<AerisAmpLayer> layers = m_amp.getActiveMapLayers();
			if (layers != null)
			{
				for (AerisAmpLayer layer : layers)
				{
					String layerId = layer.getLayerId();
					editor.putString("amplayer_string_key_" + layerId, layerId);
					
					int currAmpOpacity = layer.getLayerOpacity();
					// Opacity is stored as a string and turned back into an int with
					// Integer.parseInt when read.
					editor.putString("amplayer_opacity_string_key_" + layerId, Integer.toString(currAmpOpacity));
					
					List<AerisAmpLayer.Modifier> currentModifierList = layer.getLayerModifiers();
					if (currentModifierList != null)
					{
						for (AerisAmpLayer.Modifier currModifier : currentModifierList)
						{
							List<AerisAmpLayer.ModifierOption> allModifierOptions = currModifier.getModifierOptions();
							for (AerisAmpLayer.ModifierOption currOption : allModifierOptions)
							{
								if (currOption.getSelected())
								{
									String optionName = currOption.id;
									String modifierLabel = currModifier.getLabel();
									// There is one modifier key per layer, so if options are
									// selected in several modifiers, the last one written is the
									// one kept.
									editor.putString("amplayer_modifieroption_string_key_" + layerId, modifierLabel + "," + optionName);								
								}
							}
						}
					}
				}			
			}
			editor.apply();
			success = true;
		}
		return success;
	}
	
	/**
	 * For each saved layer id, a return of 0 from setLayerFromId is treated as success; the active
	 * layer is then fetched and given its saved opacity and modifier option from the keys built
	 * from that id.
	 */
	private static void getAmpPreferences(SharedPreferences sharedPreferences)
	{	
		
		if (m_amp != null)
		{
			Map<String,?> allSharedPreferencesMap = sharedPreferences.getAll();
			
			for (Map.Entry<String, ?> entry : allSharedPreferencesMap.entrySet()) {
				  if (entry.getKey().contains("amplayer_string_key_")) {
					  String ampLayerName = entry.getValue().toString();
					  if (m_amp.setLayerFromId(ampLayerName) == 0) {
						  AerisAmpLayer newAmpLayer = m_amp.getActiveLayer(ampLayerName);
						  if (newAmpLayer != null) {
							  //get new amp's opacity						  
							  for (Map.Entry<String, ?> opacityEntry : allSharedPreferencesMap.entrySet())
							  {
								  if (opacityEntry.getKey().contains("amplayer_opacity_string_key_" + ampLayerName))
								  {
									  int opacityValue = Integer.parseInt((String) opacityEntry.getValue());
									  newAmpLayer.setLayerOpacity(opacityValue);
								  }
								  // set modifiers/options
								  if (opacityEntry.getKey().contains("amplayer_modifieroption_string_key_" + ampLayerName))
								  {
									  // Splits the stored "label,optionId" pair at commas, so a
									  // label containing a comma would shift the pieces.
									  String modifierLabel = ((String) opacityEntry.getValue()).split(",")[0];
									  String modifierOptionId = ((String) opacityEntry.getValue()).split(",")[1];
									  
									  newAmpLayer.setLayerModifierOption(modifierLabel, modifierOptionId, true);									  									  
								  }
							  }
						  }
					  }
				  } 

			}
			
		}
	}
	
	public boolean getMapPreferences(Context context)
	{
		boolean success = false;
		// Any exception while reading, such as a stored value of the wrong type, is swallowed and
		// reported as false, and fields set before it keep their new values.
		try
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("map_preferences", Context.MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				AerisMapsEngine engine = AerisMapsEngine.getInstance(context);
				// The tile is read from "tile_string_key" and falls back to AerisTile.NONE when
				// absent.
				setTile(AerisTile.getTileFromName(sharedPreferences.getString("tile_string_key", AerisTile.NONE.getName())));
				
				getAmpPreferences(sharedPreferences);

				setPointData(AerisPointData.getPointDataFromName(sharedPreferences.getString("point_data_string_key", AerisPointData.NONE.getName())));
				setPolygonData(AerisPolygonData.getPolygonDataFromName(sharedPreferences.getString("polygon_string_key", AerisPolygonData.NONE.getName())));
				// Default opacity scales the engine's fraction to 0 to 255; for example, 0.8 gives
				// 204.
				setOpacity(sharedPreferences.getInt("opacity_key", (int)(engine.getDefaultTileOpacity()*255)));
				setMapType(sharedPreferences.getInt("map_type", 1));
				float maxAnimationSpeed = engine.getMaxAnimationSpeed();
				float minAnimationSpeed = engine.getMinAnimationSpeed();
				// Default speed maps the engine default onto an inverted 0 to 100 scale: with min
				// 0.5, max 2.0 and default 1.0, (1.0 - 0.5) / 1.5 × 100 is about 33.3, giving
				// about 66.7.
				setAnimationSpeed(sharedPreferences.getFloat("animation_key", 100-((engine.getDefaultAnimationSpeed()-minAnimationSpeed)/(maxAnimationSpeed-minAnimationSpeed))*100));
                //get offsets, interval
				setAnimationStartOffset(sharedPreferences.getInt("animation_start_offset", 7200));
				setAnimationStopOffset(sharedPreferences.getInt("animtion_stop_offset", 7200));
				setAnimationInterval(sharedPreferences.getInt("animation_interval", 900));
				setAmpLayersChanged(sharedPreferences.getBoolean("amp_layers_changed", false));
				success = true;
			}
		} catch (Exception e)
		{
			
		}
		return success;
	}
	
	public void setDefaultMapPreferences(Context context)
	{
		// Requires the shared AMP to be set; tile and map type are left unchanged.
		setDefaultAmpLayers();
		setPointData(AerisPointData.NONE);
		setPolygonData(AerisPolygonData.NONE);
		
        //animation settings
		AerisMapsEngine engine = AerisMapsEngine.getInstance(context);
        // The engine's default speed is stored here as given, not converted to the 0 to 100 scale
        // used by getMapPreferences.
        setAnimationSpeed(engine.getDefaultAnimationSpeed());
        setAnimationStartOffset(7200);
        setAnimationStopOffset(7200);
		setAnimationInterval(900);
		
		//transparency settings
		setOpacity((int)(engine.getDefaultTileOpacity()*255));		
	}
}
