/*
 * Builds Google Maps info windows by asking each registered AerisMarkerWindow whether it holds
 * data for a marker; a matching window supplies and fills the view, and clicks are routed the same
 * way.
 */
package com.lannebex.aeris.maps;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

@SuppressWarnings({ "SameParameterValue", "unused" })
public class AerisGoogleInfoAdapter implements GoogleMap.InfoWindowAdapter
{
	private List<AerisMarkerWindow> aerisAdapters;

	public void infoAdapterClicked(Marker marker)
	{
		if (aerisAdapters == null) return;

		for (AerisMarkerWindow win : aerisAdapters)
		{
  			Object data = win.getData(marker);
  			if (data != null)
  			{
  				win.onInfoWindowPressed(marker);
  			}
  		}
	}
	
	@Override
	public View getInfoContents(Marker arg0)
	{		
		// Returning null here leaves content to the map's default behavior when getInfoWindow also
		// returns null.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		View view = null;
  		if (aerisAdapters == null) return null;

  		// When several windows match, each fills its view but only the last match's view is
  		// returned.
  		for (AerisMarkerWindow win : aerisAdapters)
  		{
  			Object data = win.getData(marker);
  			if (data != null)
  			{
  				view = win.getView();
  				win.fillView(view, marker);
  			}
  		}  		
		return view;
	}
}
